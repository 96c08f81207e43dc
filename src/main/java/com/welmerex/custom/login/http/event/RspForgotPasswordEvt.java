/*
 * Parses the password recovery reply JSON into code, message, tenantId and userId.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

import org.json.JSONObject;

/**
 * 找回密码（发送短信验证码）应答，成功时带回账号所属的 tenantId 与 userId
 */
public class RspForgotPasswordEvt extends RspCustomLoginEvent {
	public String code;
	public String message;
	public String tenantId;
	public String userId;

	public RspForgotPasswordEvt() {
		super(RSP_GET_CUSTOM_FORGOTPASSWORD_EVENT);
	}

	/**
	 * 应答为 JSON：code（"1" 成功）与 message；不是 JSON 时返回 false
	 */
	@Override
	public boolean parserResponse(String jsonstr) {
		try {
			// Any valid JSON object returns true even when keys are missing. Absent keys leave
			// their fields null, so callers must still check code; text that is not a JSON object
			// returns false.
			JSONObject jsonObject = new JSONObject(jsonstr);
			if (jsonObject.has("code"))
				this.code = jsonObject.getString("code");
			if (jsonObject.has("message"))
				this.message = jsonObject.getString("message");
			if (jsonObject.has("tenantId"))
				this.tenantId = jsonObject.getString("tenantId");
			if (jsonObject.has("userId"))
				this.userId = jsonObject.getString("userId");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
