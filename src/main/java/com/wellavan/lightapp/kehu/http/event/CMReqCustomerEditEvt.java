/*
 * Builds a form-encoded request for one customer's custom field list, identified by cmId, with
 * extra form pairs taken from jsonHashmap.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMReqEvent;

import java.util.HashMap;

//获取新增/编辑客户的自定义字段
public class CMReqCustomerEditEvt extends CMReqEvent {

	public CMReqCustomerEditEvt(String auth_code, String cmId, HashMap<String, String> jsonHashmap) {
		super(1);
		this.cmdAction = "/app/cm/client/v1/getCustomerFields.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		headHashMap.put("auth-code", auth_code);
		cmdHashMap.put("cmId", cmId);
		// putAll runs after cmId is put, so a cmId entry in jsonHashmap replaces the cmId
		// argument.
		cmdHashMap.putAll(jsonHashmap);
	}
}
