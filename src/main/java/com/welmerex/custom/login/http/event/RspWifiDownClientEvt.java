/*
 * Tags a response with the wifi download event id and keeps the whole response text, unparsed, as
 * wifidownpath.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

public class RspWifiDownClientEvt extends RspCustomLoginEvent
{
	public String wifidownpath;

	public RspWifiDownClientEvt()
	{
		super(RSP_GET_CUSTOM_WIFIDOWNCLIENT_EVENT);
	}

	/**
	 * The input is stored exactly as given, so the result is always true.
	 */
	@Override
	public boolean parserResponse(String path)
	{
		try
		{
			this.wifidownpath = path;
		} catch (Exception e)
		{
		}
		return true;
	}
}
