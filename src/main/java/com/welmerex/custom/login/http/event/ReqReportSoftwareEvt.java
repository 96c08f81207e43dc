/*
 * Builds the request that reports installed software. It sends the caller's encsafeapps string as
 * the single parameter info and sets no Content-Type header.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqReportSoftwareEvt extends ReqCustomLoginEvent{

	public ReqReportSoftwareEvt(String encsafeapps) {
		super(GET_CUSTOM_UPLOADSOFT_EVENT);
		this.cmdAction = "/client/reportSoftware.action";
		this.cmdHashMap.put("info", encsafeapps);
	}
}
