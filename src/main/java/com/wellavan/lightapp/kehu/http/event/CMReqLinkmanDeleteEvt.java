/*
 * Builds a form-encoded request that deletes one contact, sending the contact's id under the form
 * key id rather than a customer id.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMReqEvent;

//删除客户联系人
public class CMReqLinkmanDeleteEvt extends CMReqEvent {

	public CMReqLinkmanDeleteEvt(String auth_code, String linkmanId) {
		super(6);
		this.cmdAction = "/app/cm/client/v1/deleteLinkman.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		headHashMap.put("auth-code", auth_code);
		cmdHashMap.put("id", linkmanId);
	}
}
