/*
 * Parses the flexible submit reply: "status" is required, msg defaults to "", and text that is not
 * valid JSON returns false.
 */
package com.wellavan.lightapp.kaoqin.http;

import org.json.JSONObject;

/**
 * 弹性考勤打卡提交应答（cmdType 5）：{"status":"1","msg":""}，status 为 "1" 表示保存成功
 */
public class KQRspTgResultSaveEvt extends KQRspEvent {
	public String status;
	public String msg;

	public KQRspTgResultSaveEvt() {
	}

	@Override
	public boolean parserResponse(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (!json.has("status")) {
				return false;
			}
			status = json.getString("status");
			msg = json.optString("msg", "");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
