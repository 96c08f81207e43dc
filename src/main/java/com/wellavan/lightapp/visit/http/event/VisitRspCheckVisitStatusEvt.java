/*
 * Parses the visit-status reply. Any JSON object with a code key counts as parsed, and a missing
 * visit_status or msg becomes an empty string.
 */
package com.wellavan.lightapp.visit.http.event;

import com.wellavan.lightapp.visit.http.VisitRspEvent;

import org.json.JSONObject;

/**
 * 客户拜访状态应答（cmdType 3）：{"code":"","visit_status":"1","msg":""}。
 * code 为空串表示查询成功，visit_status 为 "1" 表示今天已拜访；失败时原因在 msg。
 * 解析失败时 code 保持 null。
 */
public class VisitRspCheckVisitStatusEvt extends VisitRspEvent {
	public String code;
	public String visit_status;
	public String msg;

	public VisitRspCheckVisitStatusEvt() {
	}

	@Override
	public boolean parserResponse(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (!json.has("code")) {
				return false;
			}
			visit_status = json.optString("visit_status", "");
			msg = json.optString("msg", "");
			// code is assigned last, so a non-null code shows the other two fields were set in the
			// same call.
			code = json.getString("code");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
