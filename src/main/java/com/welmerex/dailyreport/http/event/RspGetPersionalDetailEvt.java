/*
 * Parses the personal-detail response into a PersionalDetail, which is built locally and stored
 * only when parsing completes. Only username is required, so a missing username makes
 * parserResponse return false, while the other four keys default to empty strings.
 * getPersionalDetail returns null until a parse succeeds.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.PersionalDetail;

import org.json.JSONObject;

/**
 * 个人详细资料：{"username","dept_name","position_name","mobile","tel"}。
 */
public class RspGetPersionalDetailEvt extends RspDailyReportEvent {

	private PersionalDetail persionalDetail;

	public RspGetPersionalDetailEvt() {
		super(RSP_GETPERSIONALDETAIL_EVENT);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOK = false;
		try {
			JSONObject json = new JSONObject(jsonstr);
			PersionalDetail detail = new PersionalDetail();
			detail.username = json.getString("username");
			detail.dept_name = json.optString("dept_name", "");
			detail.position_name = json.optString("position_name", "");
			detail.mobile = json.optString("mobile", "");
			detail.tel = json.optString("tel", "");
			persionalDetail = detail;
			isOK = true;
		} catch (Exception e) {
		}
		return isOK;
	}

	public PersionalDetail getPersionalDetail() {
		return persionalDetail;
	}
}
