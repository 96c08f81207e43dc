/*
 * Parses the photo parameter reply. Like the other responses it requires a code key, then copies
 * the upload target and photo limits.
 */
package com.wellavan.lightapp.visit.http.event;

import com.wellavan.lightapp.visit.http.VisitRspEvent;

import org.json.JSONObject;

/**
 * 临时拜访照片上传参数应答（cmdType 4）：
 * {"code":"","url":"","tenantId":"","uploadHandler":"","uploadDir":"","max_photo":"5","is_can_select_photo":"1","max_width":"800","msg":""}。
 * code 为空串表示成功，失败时原因在 msg；解析失败时 code 保持 null。
 */
public class VisitRspGetPhotoParameterEvt extends VisitRspEvent {
	public String code;
	public String url;
	public String tenantId;
	public String uploadHandler;
	public String uploadDir;
	public String max_photo;
	public String is_can_select_photo;
	public String max_width;
	public String msg;

	public VisitRspGetPhotoParameterEvt() {
	}

	@Override
	public boolean parserResponse(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (!json.has("code")) {
				return false;
			}
			url = json.optString("url", "");
			tenantId = json.optString("tenantId", "");
			uploadHandler = json.optString("uploadHandler", "");
			uploadDir = json.optString("uploadDir", "");
			// Unlike the other fields, a missing max_photo stays null instead of becoming an empty
			// string, so an absent value can be told apart from a blank one.
			max_photo = json.optString("max_photo", null);
			is_can_select_photo = json.optString("is_can_select_photo", "");
			max_width = json.optString("max_width", "");
			msg = json.optString("msg", "");
			// code is assigned last; if it is non-null, the other fields were filled in this call.
			code = json.getString("code");
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
