/*
 * Builds a form-encoded save-location request whose whole body is the entries of the caller's
 * params map, with the auth code sent as a header.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMReqEvent;

import java.util.HashMap;

//标注/纠正客户位置（params 即整个表单）
public class CMReqCustomerLocationEvt extends CMReqEvent {

	public CMReqCustomerLocationEvt(String auth_code, HashMap<String, String> params) {
		super(8);
		this.cmdAction = "/app/cm/client/v1/saveLocation.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		headHashMap.put("auth-code", auth_code);
		cmdHashMap.putAll(params);
	}
}
