/*
 * Accepts any JSON object that has a "code" key and reads nothing else from it; text that cannot
 * be parsed returns false.
 */
package com.wellavan.lightapp.kaoqin.http;

import org.json.JSONObject;

/**
 * 服务器时间应答（cmdType 3）：{"code":"1","data":{"time":"yyyy-MM-dd HH:mm:ss"}}
 */
public class KQRspGetTimeEvt extends KQRspEvent {
	public KQRspGetTimeEvt() {
	}

	@Override
	public boolean parserResponse(String jsonStr) {
		try {
			return new JSONObject(jsonStr).has("code");
		} catch (Exception e) {
			return false;
		}
	}
}
