package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMRspEvent;

import org.json.JSONObject;

//获取客户详细信息（尚无请求类）
public class CMRspCustomerDetailEvt extends CMRspEvent {
	public String code = "";
	public String message = "";

	public CMRspCustomerDetailEvt() {
		super(103);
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
