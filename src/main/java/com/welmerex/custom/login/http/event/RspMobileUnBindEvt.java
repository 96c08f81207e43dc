/*
 * Parses the change-binding reply JSON into code and message, each filled only when its key
 * exists.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

import org.json.JSONObject;

/**
 * 更换绑定手机应答
 */
public class RspMobileUnBindEvt extends RspCustomLoginEvent {
	public String code;
	public String message;

	public RspMobileUnBindEvt() {
		super(RSP_GET_CUSTOM_MOBILEUNBIND_EVENT);
	}

	/**
	 * 应答为 JSON：code（"1" 成功）与 message；不是 JSON 时返回 false
	 */
	@Override
	public boolean parserResponse(String jsonstr) {
		try {
			// Returning true means only that the text parsed as a JSON object; the outcome itself
			// is in code.
			JSONObject jsonObject = new JSONObject(jsonstr);
			if (jsonObject.has("code"))
				this.code = jsonObject.getString("code");
			if (jsonObject.has("message"))
				this.message = jsonObject.getString("message");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
