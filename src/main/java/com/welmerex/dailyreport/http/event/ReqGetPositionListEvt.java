/*
 * Builds a position-list request whose body is a one-field JSON object, keyWord, holding the
 * search text given to the constructor.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqGetPositionListEvt extends DailyReportEvent {

	private String positionName = null;
	
	public ReqGetPositionListEvt(String positionName) {
		super(GETPOSITIONLIST_EVENT);
		this.positionName = positionName;
	}

	@Override
	public String getEventJsonStr() {
		String reqJsonStr = "";
		
		// A null name leaves keyWord out, giving "{}"; a JSONException yields an empty string.
		try {
			JSONObject infoHolder = new JSONObject();
			infoHolder.put("keyWord", positionName);
			reqJsonStr = infoHolder.toString();
		} catch (JSONException exception) {

		}
		
		return reqJsonStr;
	}

	
}
