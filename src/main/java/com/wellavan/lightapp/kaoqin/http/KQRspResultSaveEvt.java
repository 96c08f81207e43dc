/*
 * Parses the submit reply. A reply without "status", or one that is not valid JSON, is rejected;
 * msg and rg_id default to "".
 */
package com.wellavan.lightapp.kaoqin.http;

import org.json.JSONObject;

/**
 * 打卡提交应答（cmdType 2）：{"status":"1","msg":"","rg_id":"..."}，status 为 "1" 表示保存成功
 */
public class KQRspResultSaveEvt extends KQRspEvent {
	public String status;
	public String msg;
	/**
	 * Record id taken from the reply; "" if the reply has none.
	 */
	private String rg_id = "";

	public KQRspResultSaveEvt() {
	}

	@Override
	public boolean parserResponse(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (!json.has("status")) {
				return false;
			}
			status = json.getString("status");
			msg = json.optString("msg", "");
			rg_id = json.optString("rg_id", "");
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public String getRgId() {
		return rg_id;
	}
}
