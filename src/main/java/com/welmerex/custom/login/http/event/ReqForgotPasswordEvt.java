/*
 * Builds the forgot-password request. It sends the sign name, the mobile number and an extra param
 * as personVo fields, with the header re set to pd and sendType=android fixed in the action's
 * query string.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqForgotPasswordEvt extends ReqCustomLoginEvent{

	public ReqForgotPasswordEvt(String validMobile, String signName, String param) {
		super(GET_CUSTOM_FORGOTPASSWORD_EVENT);
		this.cmdAction = "/platform/gaea/person/jsonForgotPasswordNew.action?sendType=android";
		
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		// The re header is pd here, while the register and validate-code requests send vc.
		this.headHashMap.put("re", "pd");

		this.cmdHashMap.put("personVo.signName", signName);
		this.cmdHashMap.put("personVo.mobile", validMobile);
		this.cmdHashMap.put("personVo.param", param);

	}
}
