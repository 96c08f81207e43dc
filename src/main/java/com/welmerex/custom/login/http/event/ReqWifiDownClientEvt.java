/*
 * Holds the download URL for a client download over Wi-Fi. No cmdAction is set, so whoever sends
 * this event must take the address from mWifiDownUrl.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqWifiDownClientEvt extends ReqCustomLoginEvent{
	/**
	 * Set once by the constructor to the given URL.
	 */
	public String mWifiDownUrl = "";
	public ReqWifiDownClientEvt(String wifidownurl) {
		super(GET_CUSTOM_WIFIDOWNCLIENT_EVENT);
		this.mWifiDownUrl = wifidownurl;
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
	}
	

}
