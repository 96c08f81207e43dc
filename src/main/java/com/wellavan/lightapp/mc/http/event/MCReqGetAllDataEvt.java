/*
 * Request event tagged MC_REQ_GETALLDATA carrying only headers: a form-encoded content type and
 * the caller's auth code, with an empty action.
 */
package com.wellavan.lightapp.mc.http.event;

import com.wellavan.lightapp.mc.http.MCReqEvent;

public class MCReqGetAllDataEvt extends MCReqEvent {

	public MCReqGetAllDataEvt(String auth_code) {
		super(MC_REQ_GETALLDATA);
		cmdAction = "";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}
	}

}
