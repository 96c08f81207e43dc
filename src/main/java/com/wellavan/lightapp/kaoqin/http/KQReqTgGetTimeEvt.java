/*
 * Server-time request; it carries only headers and no form fields.
 */
package com.wellavan.lightapp.kaoqin.http;

/**
 * 取服务器时间（cmdType 6，弹性考勤打卡时间以服务器时间为准）
 */
public class KQReqTgGetTimeEvt extends KQReqEvent {

	public KQReqTgGetTimeEvt(String auth_code) {
		super(KQ_REQ_TG_TIME);
		cmdAction = "/app/attendance/client/time.action";
		setHeads(auth_code);
	}
}
