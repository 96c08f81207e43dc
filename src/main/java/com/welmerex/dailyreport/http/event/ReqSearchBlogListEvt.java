/*
 * Builds the search request body from a SearchBlog. It sends the date type, the department,
 * position, publisher and info-type filters, a date range, a keyword and a latest_time value.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.SearchBlog;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqSearchBlogListEvt extends DailyReportEvent {

	public int reqtype;
	private SearchBlog searchBlog;

	public ReqSearchBlogListEvt(SearchBlog searchBlog) {
		super(SEARCH_BLOG_EVENT);
		this.searchBlog = searchBlog;
	}

	@Override
	public String getEventJsonStr() {
		// A null filter is replaced by a new SearchBlog and kept in the field, so this call and
		// all later calls send that object's default values.
		if (searchBlog == null)
			searchBlog = new SearchBlog();

		String reqJsonStr = "";
		try {

			JSONObject infoHolder = new JSONObject();
			infoHolder.put("date_type", searchBlog.dateType);
			infoHolder.put("deptIds", searchBlog.deptIds);
			infoHolder.put("positionIds", searchBlog.positionIds);
			infoHolder.put("promulgatorIds", searchBlog.promulgatorIds);
			infoHolder.put("infoTypes", searchBlog.infoTypes);
			infoHolder.put("startDate", searchBlog.startDate);
			infoHolder.put("endDate", searchBlog.endDate);
			infoHolder.put("keyWord", searchBlog.keyWord);
			infoHolder.put("latest_time", searchBlog.latest_time);

			reqJsonStr = infoHolder.toString();

		} catch (JSONException exception) {

		}

		return reqJsonStr;
	}

}
