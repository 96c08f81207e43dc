/*
 * Request built entirely in its constructor: the action path, form headers with the auth code, and
 * the customer id as the only form field.
 */
package com.wellavan.lightapp.visit.http.event;

import com.wellavan.lightapp.visit.http.VisitReqEvent;

/**
 * 查询客户今天是否已拜访（cmdType 3），表单键 cmid
 */
public class VisitReqCheckVisitStatusEvt extends VisitReqEvent {

	public VisitReqCheckVisitStatusEvt(String auth_code, String cmid) {
		super(VISIT_REQ_CHECKSTATUS);
		cmdAction = "/app/visit/client/checkstatus.action";
		setHeads(auth_code);
		cmdHashMap.put("cmid", cmid);
	}
}
