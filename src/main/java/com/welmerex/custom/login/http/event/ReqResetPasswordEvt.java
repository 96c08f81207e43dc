/*
 * Builds the SMS code check for password recovery: it carries no auth-code header, only the fixed
 * re header, and sends the code as personVo.validateCode.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqResetPasswordEvt extends ReqCustomLoginEvent {

	/**
	 * 校验找回密码的短信验证码，会话由找回密码请求返回的 cookie 保持
	 */
	public ReqResetPasswordEvt(String smsCode) {
		super(GET_CUSTOM_RESETPASSWORD_EVENT);
		this.cmdAction = "/platform/gaea/person/jsonResetPassword.action";

		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		this.headHashMap.put("re", "pd");

		this.cmdHashMap.put("personVo.validateCode", smsCode);
	}
}
