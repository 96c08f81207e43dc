/*
 * Parses the comment-post reply: status is required, and reason is optional with an empty default.
 * A true return only means the JSON was read; whether the post succeeded is in getStatus.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONObject;

/**
 * 提交评论结果：{"status":"1"} 成功，否则 {"status":"0","reason":"..."}。
 */
public class RspPostCommentInfoEvt extends RspDailyReportEvent {

	private String status = "";
	private String reason = "";

	public RspPostCommentInfoEvt() {
		super(RSP_POSTCOMMENTINFO_EVENT);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOK = false;
		try {
			JSONObject json = new JSONObject(jsonstr);
			status = json.getString("status");
			reason = json.optString("reason", "");
			isOK = true;
		} catch (Exception e) {
		}
		return isOK;
	}

	public String getStatus() {
		return status;
	}

	public String getReason() {
		return reason;
	}
}
