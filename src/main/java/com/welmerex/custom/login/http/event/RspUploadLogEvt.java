/*
 * Response to a log upload. It reads code from the JSON body and returns false only when the body
 * is not a JSON object.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

import org.json.JSONObject;

/**
 * 上传日志应答，code 为 "0" 表示成功
 */
public class RspUploadLogEvt extends RspCustomLoginEvent {
	public String code;

	public RspUploadLogEvt() {
		super(RSP_GET_CUSTOM_UPLOADLOG_EVENT);
	}

	/**
	 * 应答为 JSON：code；不是 JSON 时返回 false
	 */
	@Override
	public boolean parserResponse(String jsonstr) {
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			// When the key is missing, code stays null, and the method still returns true.
			if (jsonObject.has("code"))
				this.code = jsonObject.getString("code");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
