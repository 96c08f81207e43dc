/*
 * Request for the flexible attendance settings; it sends headers only and no form fields.
 */
package com.wellavan.lightapp.kaoqin.http;

/**
 * 取弹性考勤设置及当天打卡记录（cmdType 4）
 */
public class KQReqTgParamEvt extends KQReqEvent {

	public KQReqTgParamEvt(String auth_code) {
		super(KQ_REQ_TG_PARAM);
		cmdAction = "/app/attendance/client/tgparam.action";
		setHeads(auth_code);
	}
}
