/*
 * Builds a form-encoded save-customer request whose whole body is the entries of the caller's
 * params map, with the auth code sent as a header.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMReqEvent;

import java.util.HashMap;

//新增或修改客户（params 即整个表单）
public class CMReqCustomerSaveEvt extends CMReqEvent {

	public CMReqCustomerSaveEvt(String auth_code, HashMap<String, String> params) {
		super(2);
		this.cmdAction = "/app/cm/client/v1/saveCustomer.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		headHashMap.put("auth-code", auth_code);
		cmdHashMap.putAll(params);
	}
}
