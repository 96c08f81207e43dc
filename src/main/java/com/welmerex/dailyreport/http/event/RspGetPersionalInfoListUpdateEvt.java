/*
 * Parses one page of a user's published infos, a bare JSON array, through
 * RspGetMainListUpdateEvt.parseMainInfoList, so its elements need the same keys as the main list.
 * The raw text is kept for toString, getMainInfoList returns null until a parse succeeds, and
 * reqtype holds whatever the constructor received.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.MainListItemInfo;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 某人发布的信息列表：顶层 JSON 数组，每项为一条信息，最新的在前，每页最多20条。
 */
public class RspGetPersionalInfoListUpdateEvt extends RspDailyReportEvent {

	public int reqtype;
	private String content;
	private ArrayList<MainListItemInfo> maininfoList;

	public RspGetPersionalInfoListUpdateEvt(int reqtype) {
		super(RSP_GETPERSIONALINFOLISTUPDATE_EVENT);
		this.reqtype = reqtype;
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
