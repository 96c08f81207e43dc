package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

public class RspUploadSoftEvt extends RspCustomLoginEvent
{
	public String wifidownpath;

	public RspUploadSoftEvt()
	{
		super(121);
	}


	/**
	 * The body is ignored, and wifidownpath is never set here.
	 */
	@Override
	public boolean parserResponse(String json)
	{
		return true;
	}
}
