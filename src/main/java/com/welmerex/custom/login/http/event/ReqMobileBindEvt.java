/*
 * Builds the form-encoded mobileBind request, with the login token as the auth-code header and the
 * number and SMS code as the mobile and validateCode parameters.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqMobileBindEvt extends ReqCustomLoginEvent {

	/**
	 * 首次绑定手机
	 */
	public ReqMobileBindEvt(String token, String mobile, String validateCode) {
		super(GET_CUSTOM_MOBILEBIND_EVENT);
		this.cmdAction = "/client/mobileBind.action";

		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		this.headHashMap.put("auth-code", token);

		this.cmdHashMap.put("mobile", mobile);
		this.cmdHashMap.put("validateCode", validateCode);
	}
}
