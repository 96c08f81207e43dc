/*
 * Base class for attendance requests. Each subclass sets its type, action path, headers and form
 * fields in its constructor, and the getters pass them to the HTTP layer.
 */
package com.wellavan.lightapp.kaoqin.http;

import java.util.HashMap;

/**
 * 考勤请求基类：cmdType 决定应答类（KQHttpManager.buildRspEvent），cmdAction 拼在登录服务器地址后，
 * cmdHashMap 为表单内容，headHashMap 为附加的 HTTP 头，cmdTag 原样带回应答。
 */
public class KQReqEvent {
	/**
	 * Request types; KQHttpThread also uses these values as Message.what.
	 */
	public static final int KQ_REQ_PARAM = 1;      // 考勤设置及当天打卡结果
	public static final int KQ_REQ_SAVE = 2;       // 提交打卡
	public static final int KQ_REQ_TG_PARAM = 4;   // 弹性考勤设置及当天记录
	public static final int KQ_REQ_TG_SAVE = 5;    // 弹性考勤提交打卡
	public static final int KQ_REQ_TG_TIME = 6;    // 服务器时间（弹性考勤）

	protected int cmdType = 0;
	protected String cmdAction;
	/**
	 * Form fields; subclasses fill this from the caller's map.
	 */
	protected HashMap<String, String> cmdHashMap = new HashMap<String, String>();
	protected HashMap<String, String> headHashMap = new HashMap<String, String>();
	protected int cmdTag;

	/**
	 * The action starts empty; each subclass sets its own path.
	 */
	public KQReqEvent(int type) {
		cmdType = type;
		cmdAction = "";
	}

	/**
	 * 设置表单头：Content-Type 与 auth-code
	 */
	protected void setHeads(String auth_code) {
		// Every subclass calls this, so each request is sent as a urlencoded form carrying the
		// caller's auth-code.
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		headHashMap.put("auth-code", auth_code);
	}

	public int getCmdType() {
		return cmdType;
	}

	public String getCmdAction() {
		return cmdAction;
	}

	public HashMap<String, String> getCmdHashMap() {
		return cmdHashMap;
	}

	public HashMap<String, String> getHeadHashMap() {
		return headHashMap;
	}

	/**
	 * Tag chosen by the caller.
	 */
	public void setCmdTag(int value) {
		cmdTag = value;
	}

	public int getCmdTag() {
		return cmdTag;
	}
}
