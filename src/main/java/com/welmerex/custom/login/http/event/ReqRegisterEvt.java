/*
 * Builds the request that submits the registration validation code. The code is appended to the
 * action as the tempRandStr query parameter.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqRegisterEvt extends ReqCustomLoginEvent{

	public ReqRegisterEvt(String validCode) {
		super(GET_CUSTOM_REGISTER_EVENT);
		this.cmdAction = "/platform/gaea/person/doJsonValidateCodeS3.action";
		this.cmdAction += "?tempRandStr="+validCode;
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		this.headHashMap.put("re", "vc");
	}

	/**
	 * Returns the full action path, including the appended tempRandStr query.
	 */
	public String getGetUrl() {
		return cmdAction;
	}
}
