/*
 * Builds the form-encoded feedback request, sending the auth code as a header and the feedback
 * text as the content parameter.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqGetCustomAdviceEvt extends ReqCustomLoginEvent {

	/**
	 * 意见反馈
	 */
	public ReqGetCustomAdviceEvt(String auth_code, String content) {
		super(GET_CUSTOM_ADVICE_EVENT);
		this.cmdAction = "/client/advice.action";

		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		this.headHashMap.put("auth-code", auth_code);

		this.cmdHashMap.put("content", content);
	}
}
