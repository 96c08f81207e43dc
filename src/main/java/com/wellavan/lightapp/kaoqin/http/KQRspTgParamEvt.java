/*
 * Parses the flexible attendance reply; records keeps the order of the server's array.
 */
package com.wellavan.lightapp.kaoqin.http;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 弹性考勤设置应答（cmdType 4）：
 * {"code":"1","message":"","data":{"records":[{"rg_type":"1","rg_time":"yyyy-MM-dd HH:mm:ss","addr":"..."}]}}
 * rg_type 1 签到、2 签退；code 为 "0" 表示失败。
 */
public class KQRspTgParamEvt extends KQRspEvent {
	public String code;
	public String message;
	public ArrayList<Record> records = new ArrayList<Record>();

	/**
	 * One punch record; each field defaults to "" when the reply omits it.
	 */
	public static class Record {
		public String rg_type = "";
		public String rg_time = "";
		public String addr = "";
	}

	public KQRspTgParamEvt() {
	}

	@Override
	public boolean parserResponse(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (!json.has("code")) {
				return false;
			}
			code = json.getString("code");
			message = json.optString("message", "");
			JSONObject data = json.optJSONObject("data");
			// A missing data object or records array leaves the list empty, but the method still
			// returns true.
			if (data != null) {
				JSONArray arr = data.optJSONArray("records");
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						// An element that is not an object throws, and the whole parse returns
						// false.
						JSONObject o = arr.getJSONObject(i);
						Record r = new Record();
						r.rg_type = o.optString("rg_type", "");
						r.rg_time = o.optString("rg_time", "");
						r.addr = o.optString("addr", "");
						records.add(r);
					}
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
