/*
 * Builds a TRACKER_REQ_LOC request to query.action, with a form-encoded content type, the
 * auth-code header and all of the caller's map entries as parameters.
 */
package com.wellavan.lightapp.tracker.http;

import java.util.HashMap;

public class TarckerReqMapAll extends TrackerReqEvent {

	public TarckerReqMapAll(String auth_code, HashMap<String, String> hashMap) {
			super(TRACKER_REQ_LOC);
			cmdAction = "/app/location/client/query.action";
			headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
			try {
				headHashMap.put("auth-code", auth_code);
			} catch (Exception e) {
			}

			cmdHashMap.putAll(hashMap);
		}
}
