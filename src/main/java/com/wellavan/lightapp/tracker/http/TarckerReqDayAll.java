/*
 * Builds a TRACKER_REQ_ALL request to list.action, sending a form-encoded content type, the
 * auth-code header and every entry of the given map as parameters.
 */
package com.wellavan.lightapp.tracker.http;

import java.util.HashMap;

public class TarckerReqDayAll extends TrackerReqEvent{

	public TarckerReqDayAll(String auth_code,HashMap<String, String> hashMap){
		super(TRACKER_REQ_ALL);
		cmdAction = "/app/location/client/list.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}
		
		cmdHashMap.putAll(hashMap);
	}
}
