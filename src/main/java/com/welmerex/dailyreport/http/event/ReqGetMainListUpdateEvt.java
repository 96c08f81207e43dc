/*
 * Serializes a main list update request as a flat JSON object of time, direction and list_type;
 * reqtype is not part of the body.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主列表更新：direction "1" 取 time 之后的新信息，"2" 取 time 之前的历史；
 * listType "1" 首页，"2" @我。reqtype 原样带回响应。
 */
public class ReqGetMainListUpdateEvt extends DailyReportEvent {

	/**
	 * Not serialized; set by the caller and expected back on the response.
	 */
	public int reqtype;
	private String time;
	private String direction;
	private String listType;

	public ReqGetMainListUpdateEvt(String time, String direction, String listType) {
		super(GETMAINLISTUPDATE_EVENT);
		this.time = time;
		this.direction = direction;
		this.listType = listType;
	}

	@Override
	public String getEventJsonStr() {
		// An empty string is returned if building the JSON throws.
		String reqJsonStr = "";
		try {
			JSONObject infoHolder = new JSONObject();
			infoHolder.put("time", time);
			infoHolder.put("direction", direction);
			infoHolder.put("list_type", listType);
			reqJsonStr = infoHolder.toString();
		} catch (JSONException exception) {

		}
		return reqJsonStr;
	}
}
