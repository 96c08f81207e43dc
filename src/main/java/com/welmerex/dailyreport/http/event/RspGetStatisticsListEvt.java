/*
 * Parses the weekly statistics response into StatisticsInfo rows, each holding its WeekInfo days,
 * plus the page count. Both results are assigned only after the whole body parses, so a failure
 * leaves the previous values in place, which start as an empty list and "0".
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.StatisticsInfo;
import com.welmerex.dailyreport.model.WeekInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 周统计：{"total_page":"2", "list":[{"user_id","username","total",
 * "weeklist":[{"week","date","total"}..]}..]}。
 */
public class RspGetStatisticsListEvt extends RspDailyReportEvent {

	private ArrayList<StatisticsInfo> staList = new ArrayList<StatisticsInfo>();
	private String totalpage = "0";

	public RspGetStatisticsListEvt() {
		super(RSP_GETSTATISTICSLIST_EVENT);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOK = false;
		try {
			JSONObject json = new JSONObject(jsonstr);
			ArrayList<StatisticsInfo> list = new ArrayList<StatisticsInfo>();
			// list and each weeklist are required arrays; a row missing user_id, username, total
			// or weeklist aborts the parse.
			JSONArray staArray = json.getJSONArray("list");
			for (int i = 0; i < staArray.length(); i++) {
				JSONObject staJson = staArray.getJSONObject(i);
				StatisticsInfo info = new StatisticsInfo();
				info.user_id = staJson.getString("user_id");
				info.username = staJson.getString("username");
				info.total = staJson.getString("total");
				JSONArray weekArray = staJson.getJSONArray("weeklist");
				for (int j = 0; j < weekArray.length(); j++) {
					JSONObject weekJson = weekArray.getJSONObject(j);
					WeekInfo week = new WeekInfo();
					week.week = weekJson.getString("week");
					week.date = weekJson.getString("date");
					week.total = weekJson.getString("total");
					info.weeklist.add(week);
				}
				list.add(info);
			}
			// Round-trips the page count through int to normalise it; for example, " 02 " becomes
			// "2". A non-numeric value throws NumberFormatException, which is caught below.
			totalpage = String.valueOf(Integer.parseInt(json.getString("total_page").trim()));
			staList = list;
			isOK = true;
		} catch (Exception e) {
		}
		return isOK;
	}

	public ArrayList<StatisticsInfo> getStaList() {
		return staList;
	}

	public String getTotalpage() {
		return totalpage;
	}
}
