/*
 * Save-visit request that copies each VisitInfo field into the form under the same name.
 */
package com.wellavan.lightapp.visit.http.event;

import com.wellavan.lightapp.visit.http.VisitReqEvent;
import com.wellavan.lightapp.visit.model.VisitInfo;

/**
 * 保存一次拜访（cmdType 2），表单键即 VisitInfo 的字段名
 */
public class VisitReqSaveEvt extends VisitReqEvent {

	public VisitReqSaveEvt(String auth_code, VisitInfo info) {
		super(VISIT_REQ_SAVE);
		cmdAction = "/app/visit/client/save.action";
		setHeads(auth_code);
		// Values are read once at construction, so changing the VisitInfo afterwards does not
		// change this request. A null field is stored as a null value in the map.
		cmdHashMap.put("visit_type", info.visit_type);
		cmdHashMap.put("id", info.id);
		cmdHashMap.put("content", info.content);
		cmdHashMap.put("customer", info.customer);
		cmdHashMap.put("tenantId", info.tenantId);
		cmdHashMap.put("uploadHandler", info.uploadHandler);
		cmdHashMap.put("uploadDir", info.uploadDir);
		cmdHashMap.put("visit_log", info.visit_log);
		cmdHashMap.put("visitor", info.visitor);
		cmdHashMap.put("cellid", info.cellid);
		cmdHashMap.put("mcc", info.mcc);
		cmdHashMap.put("mnc", info.mnc);
		cmdHashMap.put("lac", info.lac);
		cmdHashMap.put("radioType", info.radioType);
		cmdHashMap.put("os", info.os);
		cmdHashMap.put("phoneModel", info.phoneModel);
		cmdHashMap.put("visit_pics", info.visit_pics);
		cmdHashMap.put("lc_type", info.lc_type);
		// visit_llc carries latitude and longitude as one comma-joined string, so the comma goes
		// into the form value.
		cmdHashMap.put("visit_llc", info.visit_llc);
		cmdHashMap.put("visit_lla", info.visit_lla);
	}
}
