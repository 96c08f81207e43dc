package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMRspEvent;

import org.json.JSONObject;

//获取客户联系人列表（尚无请求类）
public class CMRspLinkmanListEvt extends CMRspEvent {
	public String code = "";
	public String message = "";

	public CMRspLinkmanListEvt() {
		super(104);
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
