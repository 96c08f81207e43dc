/*
 * Builds a form-encoded request for the contacts of one customer, identified only by cmId plus the
 * auth-code header.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMReqEvent;

//获取客户联系人列表
public class CMReqLinkmanListEvt extends CMReqEvent {

	public CMReqLinkmanListEvt(String auth_code, String cmId) {
		super(4);
		this.cmdAction = "/app/cm/client/v1/getLinkmanList.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		headHashMap.put("auth-code", auth_code);
		cmdHashMap.put("cmId", cmId);
	}
}
