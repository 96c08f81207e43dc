/*
 * Reply for the profile change that ignores the body and reports every response as parsed.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

/**
 * 个人资料修改应答
 */
public class RspGetCustomMyDataModifyEvt extends RspCustomLoginEvent {

	public RspGetCustomMyDataModifyEvt() {
		super(RSP_GET_CUSTOM_MYDATAMODIFY_EVENT);
	}

	/**
	 * 应答内容不使用，HTTP 200 即有效
	 */
	@Override
	public boolean parserResponse(String json) {
		return true;
	}
}
