/*
 * Tags a response with the upload-soft event id; its parser ignores the body and always returns
 * true, so wifidownpath stays null.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

public class RspUploadSoftEvt extends RspCustomLoginEvent
{
	public String wifidownpath;

	public RspUploadSoftEvt()
	{
		super(RSP_GET_CUSTOM_UPLOADSOFT_EVENT);
	}


	@Override
	public boolean parserResponse(String json)
	{
		return true;
	}
}
