/*
 * Parses the delete-contact reply into code and message; a true result only means the text was a
 * JSON object, and the outcome of the delete is in code.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMRspEvent;

import org.json.JSONObject;

//删除联系人
public class CMRspLinkmanDeleteEvt extends CMRspEvent {
	public String code = "";
	public String message = "";

	public CMRspLinkmanDeleteEvt() {
		super(106);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean ret = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			code = jsonObject.optString("code");
			message = jsonObject.optString("message");
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
}
