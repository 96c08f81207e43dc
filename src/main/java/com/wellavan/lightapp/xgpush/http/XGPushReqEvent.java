/*
 * Carries one push request: a command type fixed at construction, an action appended to the server
 * URL (empty unless a subclass sets it), body parameters, extra headers, a file map and a caller
 * tag. The getters return the live maps, so callers fill them by putting entries in before the
 * request is sent. The tag is copied onto the response, so the originator can recognise its own
 * reply.
 */
package com.wellavan.lightapp.xgpush.http;

import java.util.HashMap;

/**
 * 信鸽推送接口请求参数
 * @类名:XGPushReqEvent
 */
public class XGPushReqEvent {

	public static final int XGPUSH_REQ_UPDATEMESSAGESTATUS = 1;// 更新消息状态

	protected int cmdType; // 请求事件的类型
	protected String cmdAction; // 客户端通信的servlet名称
	/**
	 * Keys and values here become the form-encoded POST body, with a null value sent as empty.
	 */
	protected HashMap<String, String> cmdHashMap = new HashMap<String, String>(); // 请求参数
	protected HashMap<String, String> headHashMap = new HashMap<String, String>();
	protected HashMap<String, String> fileHashMap = new HashMap<String, String>();
	protected int cmdTag;

	/**
	 * @param reqType 每个请求事件携带一个请求类型，用来区分不同的业务请求
	 */
	public XGPushReqEvent(int reqType) {
		this.cmdType = reqType;
		this.cmdAction = "";
	}

	/**
	 * 携带请求头参数
	 */
	public HashMap<String, String> getHeadHashMap() {
		return headHashMap;
	}

	/**
	 * 传递文件的参数
	 */
	public HashMap<String, String> getFileHashMap() {
		return fileHashMap;
	}

	/**
	 * @return 返回请求类型
	 */
	public int getCmdType() {
		return cmdType;
	}

	/**
	 * @return 返回请求servlet名称
	 */
	public String getCmdAction() {
		return cmdAction;
	}

	/**
	 * @return 返回请求参数
	 */
	public HashMap<String, String> getCmdHashMap() {
		return cmdHashMap;
	}


	/**
	 * @param cmdTag_ 发起请求的类标识，通信类在线程通信结束后可以识别发起方，从而根据cmdTag值判断走哪个响应方法
	 */
	public void setCmdTag(int cmdTag_) {
		this.cmdTag = cmdTag_;
	}

	/**
	 * @return 返回发起请求的类标识值
	 */
	public int getCmdTag() {
		return this.cmdTag;
	}

}
