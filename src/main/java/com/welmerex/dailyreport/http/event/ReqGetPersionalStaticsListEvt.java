/*
 * Builds the JSON body for the statistics-page request that lists one user's infos for a day or a
 * date range. getEventJsonStr sends the four constructor arguments as user_id, date, end_date and
 * type.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 统计页中某人某天（type "1"，endDate 为空）或某段日期（type "2"）的信息列表。
 */
public class ReqGetPersionalStaticsListEvt extends DailyReportEvent {

	private String userId;
	private String date;
	private String endDate;
	private String type;

	public ReqGetPersionalStaticsListEvt(String userId, String date, String endDate, String type) {
		super(GETPERSIONALSTATICSLIST_EVENT);
		this.userId = userId;
		this.date = date;
		this.endDate = endDate;
		this.type = type;
	}

	@Override
	public String getEventJsonStr() {
		String reqJsonStr = "";
		try {
			JSONObject infoHolder = new JSONObject();
			infoHolder.put("user_id", userId);
			infoHolder.put("date", date);
			// A null endDate drops the end_date key, since JSONObject.put removes a key whose
			// value is null; an empty string keeps the key.
			infoHolder.put("end_date", endDate);
			infoHolder.put("type", type);
			reqJsonStr = infoHolder.toString();
		} catch (JSONException exception) {

		}
		return reqJsonStr;
	}
}
