/*
 * Serializes a personal detail request as a JSON object holding only user_id.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人详细资料
 */
public class ReqGetPersionalDetailEvt extends DailyReportEvent {

	private String userId;

	public ReqGetPersionalDetailEvt(String userId) {
		super(GETPERSIONALDETAIL_EVENT);
		this.userId = userId;
	}

	@Override
	public String getEventJsonStr() {
		// An empty string is returned if building the JSON throws.
		String reqJsonStr = "";
		try {
			JSONObject infoHolder = new JSONObject();
			infoHolder.put("user_id", userId);
			reqJsonStr = infoHolder.toString();
		} catch (JSONException exception) {

		}
		return reqJsonStr;
	}
}
