/*
 * Response event for the location-status report: it passes its event code to the base class and
 * accepts any body as a success.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

/**
 * 定位状态更新应答
 */
public class RspUpdateStatusEvt extends RspCustomLoginEvent {

	public RspUpdateStatusEvt() {
		super(RSP_GET_CUSTOM_UPDATESTATUS_EVENT);
	}

	/**
	 * 应答内容不使用，HTTP 200 即有效
	 */
	@Override
	public boolean parserResponse(String json) {
		return true;
	}
}
