/*
 * Builds a form-encoded share request for one customer; sharedIds is sent unchanged, and
 * ShareManagerActivity builds it from ids() as comma-joined employee ids with no trailing comma.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMReqEvent;

//共享客户：sharedIds 为逗号分隔的员工 id
public class CMReqCustomerShareEvt extends CMReqEvent {

	public CMReqCustomerShareEvt(String auth_code, String cmId, String sharedIds) {
		// 7 is also the msg.what that ShareManagerActivity's handler accepts.
		super(7);
		this.cmdAction = "/app/cm/client/v1/shareCustomer.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		headHashMap.put("auth-code", auth_code);
		cmdHashMap.put("cmId", cmId);
		cmdHashMap.put("sharedIds", sharedIds);
	}
}
