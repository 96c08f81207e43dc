/*
 * Parses the share reply into code, message and names; ShareManagerActivity returns names as
 * SharedNames when code is "1".
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMRspEvent;

import org.json.JSONObject;

//分享客户：names 为共享人员名称
public class CMRspCustomerShareEvt extends CMRspEvent {
	public String code = "";
	public String message = "";
	public String names = "";

	public CMRspCustomerShareEvt() {
		super(107);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean ret = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			code = jsonObject.optString("code");
			message = jsonObject.optString("message");
			names = jsonObject.optString("names");
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
}
