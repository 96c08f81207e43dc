/*
 * Parses the statistics-page info list, a bare JSON array, with
 * RspGetMainListUpdateEvt.parseMainInfoList, so each element needs the main list's required keys.
 * getMainInfoList returns null until a parse succeeds, and toString returns the raw text or an
 * empty string.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.MainListItemInfo;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 统计页中某人某天/某段日期的信息列表：顶层 JSON 数组，每项为一条信息。
 */
public class RspGetPersionalStaticsListEvt extends RspDailyReportEvent {

	private String content;
	private ArrayList<MainListItemInfo> maininfoList;

	public RspGetPersionalStaticsListEvt() {
		super(RSP_GETPERSIONALSTATICSLIST_EVENT);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOK = false;
		try {
			content = jsonstr;
			maininfoList = RspGetMainListUpdateEvt.parseMainInfoList(new JSONArray(jsonstr));
			isOK = true;
		} catch (Exception e) {
		}
		return isOK;
	}

	public ArrayList<MainListItemInfo> getMainInfoList() {
		return maininfoList;
	}

	@Override
	public String toString() {
		return content == null ? "" : content;
	}
}
