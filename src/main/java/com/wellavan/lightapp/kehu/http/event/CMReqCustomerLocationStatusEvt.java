/*
 * Builds a form-encoded request for customers whose location awaits approval; it has no body
 * fields, and only the auth-code header identifies the caller.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMReqEvent;

//查询位置待审核的客户
public class CMReqCustomerLocationStatusEvt extends CMReqEvent {

	public CMReqCustomerLocationStatusEvt(String auth_code) {
		super(9);
		this.cmdAction = "/app/cm/client/v1/getLocationStatus.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		headHashMap.put("auth-code", auth_code);
	}
}
