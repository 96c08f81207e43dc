package com.wellavan.lightapp.kaoqin.http;

import org.json.JSONObject;

/**
 * 服务器时间应答（cmdType 3）：{"code":"1","data":{"time":"yyyy-MM-dd HH:mm:ss"}}
 */
public class KQRspGetTimeEvt extends KQRspEvent {
	public String code;
	public String time = "";

	public KQRspGetTimeEvt() {
	}

	@Override
	public boolean parserResponse(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (!json.has("code")) {
				return false;
			}
			code = json.getString("code");
			JSONObject data = json.optJSONObject("data");
			if (data != null) {
				time = data.optString("time", "");
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
