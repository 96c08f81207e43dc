/*
 * Request event tagged MC_REQ_GETONEDATA with form-encoded content type and auth-code headers,
 * plus one command parameter, type, taken from the caller.
 */
package com.wellavan.lightapp.mc.http.event;

import com.wellavan.lightapp.mc.http.MCReqEvent;

public class MCReqGetOneDataEvt extends MCReqEvent {

	public MCReqGetOneDataEvt(String auth_code, String type) {
		super(MC_REQ_GETONEDATA);
		cmdAction = "";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}
		
		cmdHashMap.put("type", type);
	}

}
