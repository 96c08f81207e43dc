/*
 * Parses the new-content poll into an UpdateStatus. The keys home, mention and comment are all
 * required, and the object is stored only once all three are read, so getUpdateStatus returns null
 * until a complete response parses.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.UpdateStatus;

import org.json.JSONObject;

/**
 * 消息状态：{"home":"1","mention":"0","comment":"0"}，"1" 表示有新内容。
 */
public class RspGetUpdateStatusEvt extends RspDailyReportEvent {

	private UpdateStatus updateStatus;

	public RspGetUpdateStatusEvt() {
		super(RSP_GETUPDATESTATUS_EVENT);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOK = false;
		try {
			JSONObject json = new JSONObject(jsonstr);
			UpdateStatus status = new UpdateStatus();
			status.home = json.getString("home");
			status.mention = json.getString("mention");
			status.comment = json.getString("comment");
			updateStatus = status;
			isOK = true;
		} catch (Exception e) {
		}
		return isOK;
	}

	public UpdateStatus getUpdateStatus() {
		return updateStatus;
	}
}
