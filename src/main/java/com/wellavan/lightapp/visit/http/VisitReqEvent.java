/*
 * Base for visit requests. A subclass constructor passes its command type, sets cmdAction, calls
 * setHeads with the auth code and fills cmdHashMap with form fields. The getters hand out the maps
 * themselves, not copies, to whatever sends the request.
 */
package com.wellavan.lightapp.visit.http;

import java.util.HashMap;

/**
 * 客户拜访请求基类：cmdType 决定应答类（VisitHttpManager.buildRspEvent），cmdAction 拼在登录服务器地址后，
 * cmdHashMap 为表单内容，headHashMap 为附加的 HTTP 头，cmdTag 原样带回应答。
 */
public class VisitReqEvent {
	public static final int VISIT_REQ_PLANLIST = 1;       // 拜访计划列表
	public static final int VISIT_REQ_SAVE = 2;           // 保存拜访
	public static final int VISIT_REQ_CHECKSTATUS = 3;    // 客户今天是否已拜访
	public static final int VISIT_REQ_PHOTOPARAM = 4;     // 临时拜访的照片上传参数

	/**
	 * Stays 0 until a subclass passes one of the VISIT_REQ_* values.
	 */
	protected int cmdType = 0;
	protected String cmdAction;
	protected HashMap<String, String> cmdHashMap = new HashMap<String, String>();
	protected HashMap<String, String> headHashMap = new HashMap<String, String>();
	protected int cmdTag;

	public VisitReqEvent(int type) {
		cmdType = type;
		// Starts empty; each subclass overwrites it with its own action path.
		cmdAction = "";
	}

	/**
	 * 设置表单头：Content-Type 与 auth-code
	 */
	protected void setHeads(String auth_code) {
		// Both maps are created per instance, so the headers set here belong to this request only.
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

	public void setCmdTag(int value) {
		cmdTag = value;
	}

	public int getCmdTag() {
		return cmdTag;
	}
}
