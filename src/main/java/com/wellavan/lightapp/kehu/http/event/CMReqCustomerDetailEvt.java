/*
 * Builds command 3, which asks for one customer's details by cmId, sent form-encoded with the
 * token in an auth-code header.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMReqEvent;

//获取客户详细信息
public class CMReqCustomerDetailEvt extends CMReqEvent {

	public CMReqCustomerDetailEvt(String auth_code, String cmId) {
		super(3);
		this.cmdAction = "/app/cm/client/v1/getCustomerDetail.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		headHashMap.put("auth-code", auth_code);
		cmdHashMap.put("cmId", cmId);
	}
}
