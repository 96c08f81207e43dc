/*
 * Parses the save-contact reply into code, message and id; id is the contact id that
 * CMReqLinkmanSaveEvt and CMReqLinkmanDeleteEvt send under the form key id.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMRspEvent;

import org.json.JSONObject;

//新增或修改联系人
public class CMRspLinkmanSaveEvt extends CMRspEvent {
	public String code = "";
	public String message = "";
	public String id = "";//联系人ID

	public CMRspLinkmanSaveEvt() {
		super(105);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean ret = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			code = jsonObject.optString("code");
			message = jsonObject.optString("message");
			id = jsonObject.optString("id");
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
}
