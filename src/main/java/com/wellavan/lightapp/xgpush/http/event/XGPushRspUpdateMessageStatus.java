/*
 * Parses the status update reply. The status key goes into code, and when status is not "1"
 * (case-insensitive) any message goes into errorMsg.
 */
package com.wellavan.lightapp.xgpush.http.event;

import com.wellavan.lightapp.xgpush.http.XGPushRspEvent;

import org.json.JSONObject;

/**
 * 更新推送消息状态的应答
 */
public class XGPushRspUpdateMessageStatus extends XGPushRspEvent {

	public String code = "";

	public String errorMsg = "";

	public XGPushRspUpdateMessageStatus() {
		super(XGPUSH_RSP_UPDATEMESSAGESTATUS);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			if (jsonObject.has("status")) {
				code = jsonObject.getString("status");
				if (!"1".equalsIgnoreCase(code) && jsonObject.has("message")) {
					errorMsg = jsonObject.getString("message");
				}
				// Any reply with a status key counts as parsed, even a failing one. Invalid JSON
				// or a missing status returns false and leaves both fields as empty strings.
				success = true;
			}
		} catch (Exception e) {
		}
		return success;
	}
}
