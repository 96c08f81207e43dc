/*
 * Parses the settings reply into kqParam and kqResult, which are created up front so the getters
 * never return null. A reply without "code", or one that is not valid JSON, returns false. A reply
 * without "data" returns true with only code and message set, leaving both holders at their
 * defaults.
 */
package com.wellavan.lightapp.kaoqin.http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 考勤设置应答（cmdType 1）：
 * {"code":"1","message":"","data":{"kqparam":{first_on_time..third_off_time,isphoto,url,tenantId,uploadHandler,uploadDir,
 *  points:[{id,name,latlon:"lat,lng",radius}]},
 *  "kqresult":{rg_id,f_on_rg,f_off_rg,s_on_rg,s_off_rg,t_on_rg,t_off_rg}}}
 * code 为 "0" 表示失败，原因在 message。
 */
public class KQRspParamEvt extends KQRspEvent {
	/**
	 * Set from the reply's "code"; message is the reply's text and defaults to "".
	 */
	public String code;
	public String message;
	private KqParam kqParam = new KqParam();
	private KqResult kqResult = new KqResult();

	public KQRspParamEvt() {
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
			if (data == null) {
				// With no data, code and message are enough for the caller to detect a failure.
				return true;
			}
			JSONObject p = data.optJSONObject("kqparam");
			if (p != null) {
				kqParam.first_on_time = p.optString("first_on_time", "");
				kqParam.first_off_time = p.optString("first_off_time", "");
				kqParam.second_on_time = p.optString("second_on_time", "");
				kqParam.second_off_time = p.optString("second_off_time", "");
				kqParam.third_on_time = p.optString("third_on_time", "");
				kqParam.third_off_time = p.optString("third_off_time", "");
				kqParam.isphoto = p.optString("isphoto", "0");
				kqParam.url = p.optString("url", "");
				kqParam.tenantId = p.optString("tenantId", "");
				kqParam.uploadHandler = p.optString("uploadHandler", "");
				kqParam.uploadDir = p.optString("uploadDir", "");
				// Each point is appended to kqPoints; an element that is not an object throws, and
				// the catch then returns false for the whole reply.
				JSONArray points = p.optJSONArray("points");
				if (points != null) {
					for (int i = 0; i < points.length(); i++) {
						JSONObject o = points.getJSONObject(i);
						KqPoint kpt = new KqPoint();
						kpt.id = o.optString("id", "");
						kpt.name = o.optString("name", "");
						// "31.2,121.4" gives latitude 31.2 and longitude 121.4; any other number
						// of parts, such as an empty string, leaves both at 0.0.
						String[] ll = o.optString("latlon", "").split(",");
						if (ll.length == 2) {
							kpt.latitude = toDouble(ll[0]);
							kpt.longitude = toDouble(ll[1]);
						}
						// A missing or non-numeric radius gives 0.
						kpt.radius = toDouble(o.optString("radius", ""));
						kqParam.kqPoints.add(kpt);
					}
				}
			}
			JSONObject r = data.optJSONObject("kqresult");
			if (r != null) {
				kqResult.rg_id = r.optString("rg_id", "");
				kqResult.f_on_rg = r.optString("f_on_rg", "");
				kqResult.f_off_rg = r.optString("f_off_rg", "");
				kqResult.s_on_rg = r.optString("s_on_rg", "");
				kqResult.s_off_rg = r.optString("s_off_rg", "");
				kqResult.t_on_rg = r.optString("t_on_rg", "");
				kqResult.t_off_rg = r.optString("t_off_rg", "");
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Trims before parsing, so " 200 " gives 200.0; text that cannot be parsed gives 0 instead of
	 * throwing.
	 */
	private static double toDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public KqParam getKqParam() {
		return kqParam;
	}

	public KqResult getKqResult() {
		return kqResult;
	}
}
