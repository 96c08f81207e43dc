/*
 * Parses the save-location reply into flat strings: code, message, the stored location, its
 * address text and the approval flag, with absent keys left empty.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMRspEvent;

import org.json.JSONObject;

//标注/纠正客户位置
public class CMRspCustomerLocationEvt extends CMRspEvent {
	public String code = "";
	public String message = "";
	public String location = "";//"lat,lon"
	public String location_a = "";//地址
	public String wait_approv = "";//"1" 需审核

	public CMRspCustomerLocationEvt() {
		super(108);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		// Only the JSONObject constructor can throw here, so a false result means none of the
		// fields changed.
		boolean ret = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			code = jsonObject.optString("code");
			message = jsonObject.optString("message");
			location = jsonObject.optString("location");
			location_a = jsonObject.optString("location_a");
			wait_approv = jsonObject.optString("wait_approv");
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
}
