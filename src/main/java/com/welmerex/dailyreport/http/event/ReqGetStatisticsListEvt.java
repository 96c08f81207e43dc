/*
 * Builds a statistics-list request. The constructor stores seven string filters: type, a date
 * range, a page number, and department, position and user id lists. getEventJsonStr copies them
 * into a flat JSON object.
 */
package com.welmerex.dailyreport.http.event;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqGetStatisticsListEvt extends DailyReportEvent {
	
	private String startDay;
	private String endDay;
	private String pageNumber;
	private String type;
	private String deptIds;
	private String userIds;
	private String positionIds;

	/**
	 * Parameter order differs from field order: positionIds comes before userIds here, so callers
	 * must pass them in that order.
	 */
	public ReqGetStatisticsListEvt(String type, String startday, String endday, String pagenumber,
			String deptIds, String positionIds, String userIds) {
		
		super(GETSTATISTICSLIST_EVENT);
		this.type = type;
		this.startDay = startday;
		this.endDay = endday;
		this.pageNumber = pagenumber;
		this.deptIds = deptIds;
		this.positionIds = positionIds;
		this.userIds = userIds;
	}

	@Override
	public String getEventJsonStr() {
		String reqJsonStr = "";
		
		// Dates and page use snake_case keys while the id lists use camelCase; any field left null
		// is dropped from the JSON.
		try {
			JSONObject infoHolder = new JSONObject();
			infoHolder.put("type", type);
			infoHolder.put("start_day", startDay);
			infoHolder.put("end_day",endDay);
			infoHolder.put("page_number",pageNumber);
			infoHolder.put("deptIds",deptIds);
			infoHolder.put("positionIds",positionIds);
			infoHolder.put("userIds",userIds);

			reqJsonStr = infoHolder.toString();
		} catch (JSONException exception) {

		}
		
		return reqJsonStr;
	}

}
