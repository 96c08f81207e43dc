/*
 * Parses the reply to creating an info. status is required and reason optional; the optional
 * maininfo and upload objects become a MainListItemInfo (via
 * RspGetMainListUpdateEvt.parseMainInfo) and an UploadInfo. Status and reason are assigned before
 * the nested objects, so they keep the response values even if a later step throws and
 * parserResponse returns false.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.model.UploadInfo;

import org.json.JSONObject;

/**
 * 新建信息结果：{"status":"1", "reason":"", "maininfo":{新建的信息},
 * "upload":{"url","tenantId","uploadHandler","uploadDir"}}；maininfo、upload 可缺省。
 */
public class RspPostNewInfoEvt extends RspDailyReportEvent {

	private String status = "";
	private String reason = "";
	private MainListItemInfo mainListItemInfo;
	private UploadInfo uploadInfo;

	public RspPostNewInfoEvt() {
		super(RSP_POSTNEWINFO_EVENT);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOK = false;
		try {
			JSONObject json = new JSONObject(jsonstr);
			status = json.getString("status");
			reason = json.optString("reason", "");
			JSONObject mainJson = json.optJSONObject("maininfo");
			if (mainJson != null) {
				mainListItemInfo = RspGetMainListUpdateEvt.parseMainInfo(mainJson);
			}
			JSONObject uploadJson = json.optJSONObject("upload");
			// Inside upload only url is required, and the other three default to empty strings;
			// uploadInfo stays null when upload is absent.
			if (uploadJson != null) {
				UploadInfo info = new UploadInfo();
				info.url = uploadJson.getString("url");
				info.tenantId = uploadJson.optString("tenantId", "");
				info.uploadHandler = uploadJson.optString("uploadHandler", "");
				info.uploadDir = uploadJson.optString("uploadDir", "");
				uploadInfo = info;
			}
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

	public MainListItemInfo getMainListItemInfo() {
		return mainListItemInfo;
	}

	public UploadInfo getUploadInfo() {
		return uploadInfo;
	}
}
