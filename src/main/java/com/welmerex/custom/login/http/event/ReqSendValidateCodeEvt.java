/*
 * Builds the SMS code request used after login. sendType=android rides in the action's query
 * string, while the sign name, number and derived param go as personVo form fields and the token
 * as the auth-code header.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqSendValidateCodeEvt extends ReqCustomLoginEvent {

	/**
	 * 登录后发送手机验证码（绑定/更换手机）
	 */
	public ReqSendValidateCodeEvt(String token, String mobile, String signName, String param) {
		super(GET_CUSTOM_SENDVALIDATECODE_EVENT);
		this.cmdAction = "/platform/gaea/person/jsonSendValidateCode.action?sendType=android";

		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		this.headHashMap.put("auth-code", token);

		this.cmdHashMap.put("personVo.signName", signName);
		this.cmdHashMap.put("personVo.mobile", mobile);
		this.cmdHashMap.put("personVo.param", param);
	}
}
