/*
 * Punch submission request. hashMap must not be null, because putAll on null throws
 * NullPointerException.
 */
package com.wellavan.lightapp.kaoqin.http;

import java.util.HashMap;

/**
 * 提交一次打卡（cmdType 2），表单内容由 KaoQinUtil.tosubmit 组织
 */
public class KQReqResultSaveEvt extends KQReqEvent {

	public KQReqResultSaveEvt(String auth_code, HashMap<String, String> hashMap) {
		super(KQ_REQ_SAVE);
		cmdAction = "/app/attendance/client/save.action";
		setHeads(auth_code);
		cmdHashMap.putAll(hashMap);
	}
}
