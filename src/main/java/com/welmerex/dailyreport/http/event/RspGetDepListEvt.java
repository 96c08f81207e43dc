/*
 * Turns a response body that is a bare JSON array into a list of its element objects.
 * parserResponse returns false when the text is not an array or when any element is not an object.
 */
package com.welmerex.dailyreport.http.event;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 部门列表：顶层 JSON 数组，每项一个对象（树中暂无请求方与使用方）。
 */
public class RspGetDepListEvt extends RspDailyReportEvent {

	private ArrayList<JSONObject> list;

	public RspGetDepListEvt() {
		super(RSP_GETDEPLIST_EVENT);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOK = false;
		try {
			JSONArray array = new JSONArray(jsonstr);
			list = new ArrayList<JSONObject>(array.length());
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getJSONObject(i));
			}
			isOK = true;
		} catch (Exception e) {
		}
		return isOK;
	}
}
