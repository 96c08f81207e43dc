/*
 * Plan list request whose form fields are copied from the caller's map, so later changes to that
 * map do not reach this request.
 */
package com.wellavan.lightapp.visit.http.event;

import com.wellavan.lightapp.visit.http.VisitReqEvent;

import java.util.HashMap;

/**
 * 拜访计划列表（cmdType 1），表单为 conditions.cname、page.currentPage、page.recPerPage
 */
public class VisitReqPlanListEvt extends VisitReqEvent {

	public VisitReqPlanListEvt(String auth_code, HashMap<String, String> hashMap) {
		super(VISIT_REQ_PLANLIST);
		cmdAction = "/app/visit/client/planlist.action";
		setHeads(auth_code);
		cmdHashMap.putAll(hashMap);
	}
}
