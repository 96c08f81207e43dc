/*
 * Serializes a comment list update request as a flat JSON object of time, direction and
 * comment_type; reqtype is not part of the body.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表更新：direction "1" 取 time 之后的新评论，"2" 取 time 之前的历史；
 * commentType "1" 我收到的，"2" 我发出的。reqtype 原样带回响应。
 */
public class ReqGetCommentListUpdateEvt extends DailyReportEvent {

	/**
	 * Not serialized; set by the caller and expected back on the response.
	 */
	public int reqtype;
	private String time;
	private String direction;
	private String commentType;

	public ReqGetCommentListUpdateEvt(String time, String direction, String commentType) {
		super(GETCOMMENTLISTUPDATE_EVENT);
		this.time = time;
		this.direction = direction;
		this.commentType = commentType;
	}

	@Override
	public String getEventJsonStr() {
		// An empty string is returned if building the JSON throws.
		String reqJsonStr = "";
		try {
			JSONObject infoHolder = new JSONObject();
			infoHolder.put("time", time);
			infoHolder.put("direction", direction);
			infoHolder.put("comment_type", commentType);
			reqJsonStr = infoHolder.toString();
		} catch (JSONException exception) {

		}
		return reqJsonStr;
	}
}
