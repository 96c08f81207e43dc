/*
 * Parses one page of the visit plan list. Only code "1" means page data follows; any other code
 * still counts as parsed and keeps just code and message. On success it copies the paging counts
 * and upload settings and builds one VisitPlanInfo per row.
 */
package com.wellavan.lightapp.visit.http.event;

import com.wellavan.lightapp.visit.http.VisitRspEvent;
import com.wellavan.lightapp.visit.model.VisitPlanInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 拜访计划列表应答（cmdType 1）：
 * {"code":"1","message":"","count":"12","curPage":"1","totalPage":"2","url":"","tenantId":"","uploadHandler":"",
 *  "uploadDir":"","max_photo":"5","is_can_select_photo":"1","max_width":"800",
 *  "rows":[{"id":"","customer":"","customer_name":"","content":""}]}
 * 没有 rows 时 visitPlanInfos 为 null（列表不变）。
 */
public class VisitRspPlanListEvt extends VisitRspEvent {
	public String code;
	public String message;
	public String count;
	public String curPage;
	public String totalPage;
	public String url;
	public String tenantId;
	public String uploadHandler;
	public String uploadDir;
	public String max_photo;
	public String is_can_select_photo;
	public String max_width;
	public ArrayList<VisitPlanInfo> visitPlanInfos;

	public VisitRspPlanListEvt() {
	}

	@Override
	public boolean parserResponse(String jsonStr) {
		try {
			JSONObject json = new JSONObject(jsonStr);
			if (!json.has("code")) {
				return false;
			}
			// code and message are read before the check, so a failed reply keeps its message.
			code = json.getString("code");
			message = json.optString("message", "");
			// A code other than "1" returns true with count, pages, settings and rows left null.
			// Callers must check code, not only the return value.
			if (!"1".equals(code)) {
				return true;
			}
			// count defaults to "0" when missing, while curPage and totalPage default to empty
			// strings.
			count = json.optString("count", "0");
			curPage = json.optString("curPage", "");
			totalPage = json.optString("totalPage", "");
			url = json.optString("url", "");
			tenantId = json.optString("tenantId", "");
			uploadHandler = json.optString("uploadHandler", "");
			uploadDir = json.optString("uploadDir", "");
			// max_photo stays null when missing, as in the photo parameter reply.
			max_photo = json.optString("max_photo", null);
			is_can_select_photo = json.optString("is_can_select_photo", "");
			max_width = json.optString("max_width", "");
			// A rows value that is not an array also yields null here.
			JSONArray rows = json.optJSONArray("rows");
			if (rows != null) {
				// An empty array gives an empty list rather than null.
				visitPlanInfos = new ArrayList<VisitPlanInfo>();
				for (int i = 0; i < rows.length(); i++) {
					// getJSONObject throws when an element is not an object. The catch then
					// returns false for the whole reply, and the fields already set are kept.
					JSONObject o = rows.getJSONObject(i);
					VisitPlanInfo info = new VisitPlanInfo();
					info.id = o.optString("id", "");
					info.customer = o.optString("customer", "");
					info.customer_name = o.optString("customer_name", "");
					info.content = o.optString("content", "");
					visitPlanInfos.add(info);
				}
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
