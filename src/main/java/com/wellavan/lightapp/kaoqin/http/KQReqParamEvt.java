/*
 * Request for the attendance settings and today's punches; the caller's map, when given, is copied
 * into the form fields.
 */
package com.wellavan.lightapp.kaoqin.http;

import java.util.HashMap;

/**
 * 取考勤设置及当天打卡结果（cmdType 1）
 */
public class KQReqParamEvt extends KQReqEvent {

	public KQReqParamEvt(String auth_code, HashMap<String, String> hashMap) {
		super(KQ_REQ_PARAM);
		cmdAction = "/app/attendance/client/param.action";
		setHeads(auth_code);
		// 调用方可不带参数（传 null）
		if (hashMap != null) {
			cmdHashMap.putAll(hashMap);
		}
	}
}
