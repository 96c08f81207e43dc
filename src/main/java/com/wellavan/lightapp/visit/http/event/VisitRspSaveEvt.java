/*
 * Parses the save reply into code and message. A reply without a code key, or one that is not
 * valid JSON, returns false.
 */
package com.wellavan.lightapp.visit.http.event;

import com.wellavan.lightapp.visit.http.VisitRspEvent;

import org.json.JSONObject;

/**
 * 保存拜访应答（cmdType 2）：{"code":"1","message":"..."}，code 为 "1" 表示成功
 */
public class VisitRspSaveEvt extends VisitRspEvent {
	public String code;
	public String message;

	public VisitRspSaveEvt() {
	}

	@Override
	public boolean parserResponse(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (!json.has("code")) {
				return false;
			}
			code = json.getString("code");
			message = json.optString("message", "");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
