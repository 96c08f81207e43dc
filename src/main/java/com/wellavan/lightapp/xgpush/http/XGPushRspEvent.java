package com.wellavan.lightapp.xgpush.http;

/**
 * 信鸽响应事件
 * 
 * @description: 负责解析服务器返回的报文
 * @类名:XGPushRspEvent
 */
public class XGPushRspEvent {

	public static final int XGPUSH_RSP_UPDATEMESSAGESTATUS = 101;

	/**
	 * doPostEvent always overwrites this value before returning.
	 */
	protected boolean isValid = true; // 通信结果是否返回正确的状态
	protected int cmdTag;
	/**
	 * Set only when the request failed with UnknownHostException.
	 */
	protected boolean isUnknownHost = false; // 是否未知主机，为true时重试将替换通信地址

	private int type;

	public XGPushRspEvent(int type_) {
		this.type = type_;
	}

	/**
	 * 解析服务器响应的报文
	 */
	public boolean parserResponse(String response) {
		// Base events never parse successfully, so a subclass must override this to be reported
		// valid.
		return false;
	}

	/**
	 * @return 返回通信结果是否返回正确的状态
	 */
	public boolean isValidResult() {
		return isValid;
	}

	/**
	 * @param isValid_ 设置通信结果是否返回正确的状态
	 */
	public void setisValid(boolean isValid_) {
		this.isValid = isValid_;
	}

	/**
	 * @return 返回响应事件类型
	 */
	public int getType() {
		return type;
	}

	/**
	 * @param cmdTag_
	 *            设置发送请求httpManager的类标识
	 */
	public void setCmdTag(int cmdTag_) {
		this.cmdTag = cmdTag_;
	}

	/**
	 * @return 返回报送请求httpManager的类标识
	 */
	public int getCmdTag() {
		return this.cmdTag;
	}
}
