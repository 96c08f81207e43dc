/*
 * Builds the JSON body for a request that pages through one user's published infos. The
 * constructor stores the user id, the anchor time and the direction, and getEventJsonStr writes
 * them under user_id, time and direction.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 某人发布的信息列表：direction "1" 取 time 之后的新信息，"2" 取 time 之前的历史。
 * reqtype 原样带回响应。
 */
public class ReqGetPersionalInfoListUpdateEvt extends DailyReportEvent {

	/**
	 * getEventJsonStr does not include this field, so it stays on the object only.
	 */
	public int reqtype;
	private String userId;
	private String time;
	private String direction;

	public ReqGetPersionalInfoListUpdateEvt(String userId, String time, String direction) {
		super(GETPERSIONALINFOLISTUPDATE_EVENT);
		this.userId = userId;
		this.time = time;
		this.direction = direction;
	}

	@Override
	public String getEventJsonStr() {
		// Stays empty if put throws, so the caller gets an empty body instead of an exception.
		String reqJsonStr = "";
		try {
			JSONObject infoHolder = new JSONObject();
			infoHolder.put("user_id", userId);
			infoHolder.put("time", time);
			infoHolder.put("direction", direction);
			reqJsonStr = infoHolder.toString();
		} catch (JSONException exception) {

		}
		return reqJsonStr;
	}
}
