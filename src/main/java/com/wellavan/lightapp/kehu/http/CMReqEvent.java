/*
 * Holds a request's command type, action path, form fields and extra headers; subclasses fill them
 * in their constructors. cmdType also serves as the message what in CMHttpThread.
 */
package com.wellavan.lightapp.kehu.http;

import java.util.HashMap;

/**
 * 客户管理请求基类：cmdAction 拼在登录服务器地址后，cmdHashMap 为表单，headHashMap 为附加请求头。
 */
public class CMReqEvent {
	protected int cmdType;
	protected String cmdAction;
	protected HashMap<String, String> cmdHashMap = new HashMap<String, String>();//请求Map
	protected HashMap<String, String> headHashMap = new HashMap<String, String>();
	/**
	 * Not set by the constructor, so it stays 0 unless setCmdTag is called.
	 */
	protected int cmdTag;

	public CMReqEvent(int cmd) {
		cmdType = cmd;
		// Empty until a subclass sets its action path.
		cmdAction = "";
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

	public void setCmdTag(int value) {
		cmdTag = value;
	}

	public int getCmdTag() {
		return cmdTag;
	}
}
