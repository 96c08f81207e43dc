/*
 * Serializes an info detail request as a flat JSON object of info_id, latest_time, oldest_time and
 * type; reqtype is not part of the body.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信息详情及其评论：latestTime/oldestTime 为本地已有评论的最新、最早时间（无则为空）。
 */
public class ReqGetInfoDetailEvt extends DailyReportEvent {

	public int reqtype;
	private String infoId;
	/**
	 * Both time bounds are sent under their own keys, so the server side gets both ends of the
	 * comments already held.
	 */
	private String latestTime;
	private String oldestTime;
	private String type;

	public ReqGetInfoDetailEvt(String infoId, String latestTime, String oldestTime, String type) {
		super(GETINFODETAIL_EVENT);
		this.infoId = infoId;
		this.latestTime = latestTime;
		this.oldestTime = oldestTime;
		this.type = type;
	}

	@Override
	public String getEventJsonStr() {
		// An empty string is returned if building the JSON throws.
		String reqJsonStr = "";
		try {
			JSONObject infoHolder = new JSONObject();
			infoHolder.put("info_id", infoId);
			infoHolder.put("latest_time", latestTime);
			infoHolder.put("oldest_time", oldestTime);
			infoHolder.put("type", type);
			reqJsonStr = infoHolder.toString();
		} catch (JSONException exception) {

		}
		return reqJsonStr;
	}
}
