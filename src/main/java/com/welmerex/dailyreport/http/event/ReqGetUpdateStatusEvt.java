/*
 * Builds the JSON body for the poll that asks whether the home feed, mentions and comments have
 * anything newer than the three stored timestamps. They are written as home_latest_time,
 * atme_latest_time and comment_latest_time.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询首页、@我、评论是否有新内容；三个时间为本地已有的最新时间。
 */
public class ReqGetUpdateStatusEvt extends DailyReportEvent {

	private String homeLatestTime;
	private String atmeLatestTime;
	private String commentLatestTime;

	public ReqGetUpdateStatusEvt(String homeLatestTime, String atmeLatestTime,
			String commentLatestTime) {
		super(GETUPDATESTATUS_EVENT);
		this.homeLatestTime = homeLatestTime;
		this.atmeLatestTime = atmeLatestTime;
		this.commentLatestTime = commentLatestTime;
	}

	@Override
	public String getEventJsonStr() {
		// Stays empty if put throws, so the caller receives an empty body instead of an exception.
		String reqJsonStr = "";
		try {
			JSONObject infoHolder = new JSONObject();
			infoHolder.put("home_latest_time", homeLatestTime);
			infoHolder.put("atme_latest_time", atmeLatestTime);
			infoHolder.put("comment_latest_time", commentLatestTime);
			reqJsonStr = infoHolder.toString();
		} catch (JSONException exception) {

		}
		return reqJsonStr;
	}
}
