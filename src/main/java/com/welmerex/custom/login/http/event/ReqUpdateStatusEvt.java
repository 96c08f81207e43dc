/*
 * Builds the request that updates location-setting status. It carries the auth-code header and
 * copies every caller-supplied parameter into cmdHashMap.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

import java.util.HashMap;

public class ReqUpdateStatusEvt extends ReqCustomLoginEvent{

	public ReqUpdateStatusEvt(String auth_code,HashMap<String, String> params) {
		super(GET_CUSTOM_UPDATESTATUS_EVENT);
		this.cmdAction = "/app/location/locationset/locationset_updateStatus.action";
		
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded"); 
		
		try {
			this.headHashMap.put("auth-code", auth_code);
		}catch(Exception e){
		}
		
		// A null params map throws NullPointerException. Its entries replace any same keys already
		// in cmdHashMap.
		this.cmdHashMap.putAll(params);
		
	}
	
}
