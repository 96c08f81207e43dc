/*
 * Response event for reporting a menu id: it passes its event code to the base class and treats
 * any response body as a success.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

/**
 * 上报菜单id应答
 */
public class RspSendMenuIdEvt extends RspCustomLoginEvent {

	public RspSendMenuIdEvt() {
		super(RSP_GET_CUSTOM_SENDMENUID_EVENT);
	}

	/**
	 * 应答内容不使用，HTTP 200 即有效
	 */
	@Override
	public boolean parserResponse(String json) {
		return true;
	}
}
