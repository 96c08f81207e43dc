/*
 * Builds a TRACKER_REQ_LOCATION request to location.action, with a form-encoded content type, the
 * auth-code header and all of the caller's map entries as parameters.
 */
package com.wellavan.lightapp.tracker.http;

import java.util.HashMap;

public class TarckerReqLocation extends TrackerReqEvent {

	public TarckerReqLocation(String auth_code, HashMap<String, String> hashMap) {
			super(TRACKER_REQ_LOCATION);
			cmdAction = "/app/location/client/location.action";
			headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
			try {
				headHashMap.put("auth-code", auth_code);
			} catch (Exception e) {
			}

			cmdHashMap.putAll(hashMap);
		}
}
