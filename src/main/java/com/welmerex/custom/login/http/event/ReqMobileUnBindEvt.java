/*
 * Same header and parameter shape as the bind request, but sent to mobileUnBind.action under the
 * GET_CUSTOM_MOBILEUNBIND_EVENT id, so handlers tell its reply apart by that id.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqMobileUnBindEvt extends ReqCustomLoginEvent {

	/**
	 * 更换绑定手机（解除原手机，绑定新手机）
	 */
	public ReqMobileUnBindEvt(String token, String mobile, String validateCode) {
		super(GET_CUSTOM_MOBILEUNBIND_EVENT);
		this.cmdAction = "/client/mobileUnBind.action";

		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		this.headHashMap.put("auth-code", token);

		this.cmdHashMap.put("mobile", mobile);
		this.cmdHashMap.put("validateCode", validateCode);
	}
}
