/*
 * Builds the request that fetches cached client data, with header auth-code and a Content-Type
 * header of application/x-www-form-urlencoded. One constructor asks for a single data type at a
 * given version and records a list position. The other sends one combined multiDataVer string
 * instead.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqCacheGetdataEvt extends ReqCustomLoginEvent {
	/**
	 * Position supplied by the caller to the first constructor; the multiDataVer constructor
	 * leaves it at 0.
	 */
	public int mPosition = 0;
	
	public ReqCacheGetdataEvt(String auth_code,String datatype,String dataver,int position) {
		super(GET_CUSTOM_CACHEGETDATA_EVENT);
		this.mPosition = position;
		
		this.cmdAction = "/client/cache_getData.action";
		
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded"); 
		
		try {
			this.headHashMap.put("auth-code", auth_code);
		}catch(Exception e){
		}
		
		this.cmdHashMap.put("dataType", datatype);
		this.cmdHashMap.put("dataVer", dataver);
	}
	
	public ReqCacheGetdataEvt(String auth_code,String multiDataVer) {
		super(GET_CUSTOM_CACHEGETDATA_EVENT);
		this.cmdAction = "/client/cache_getData.action";
		
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded"); 
		
		try {
			this.headHashMap.put("auth-code", auth_code);
		}catch(Exception e){
		}
		
		// Neither dataType nor dataVer is set here, so the request carries only multiDataVer.
		this.cmdHashMap.put("multiDataVer", multiDataVer);
	}
}
