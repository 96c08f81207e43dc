/*
 * Flexible punch submission. The caller's map must be non-null and becomes the form body.
 */
package com.wellavan.lightapp.kaoqin.http;

import java.util.HashMap;

/**
 * 提交一次弹性考勤打卡（cmdType 5）
 */
public class KQReqTgResultSaveEvt extends KQReqEvent {

	public KQReqTgResultSaveEvt(String auth_code, HashMap<String, String> hashMap) {
		super(KQ_REQ_TG_SAVE);
		cmdAction = "/app/attendance/client/tgsave.action";
		setHeads(auth_code);
		cmdHashMap.putAll(hashMap);
	}
}
