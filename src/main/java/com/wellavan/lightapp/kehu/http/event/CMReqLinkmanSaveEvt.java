/*
 * Flattens a CMLinkmanInfo into form fields for a save-contact request; each field goes under a
 * key of the same name, except customerId, which is sent as cmId.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.model.CMLinkmanInfo;
import com.wellavan.lightapp.kehu.http.CMReqEvent;

//新增或修改客户联系人
public class CMReqLinkmanSaveEvt extends CMReqEvent {

	public CMReqLinkmanSaveEvt(String auth_code, CMLinkmanInfo linkman) {
		super(5);
		this.cmdAction = "/app/cm/client/v1/saveLinkman.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		headHashMap.put("auth-code", auth_code);
		// linkman must not be null, because every form value is read from its fields.
		cmdHashMap.put("id", linkman.id);
		// cmId comes from customerId, which CMRspLinkmanListEvt leaves unset, so it has to be set
		// before this request is built.
		cmdHashMap.put("cmId", linkman.customerId);
		cmdHashMap.put("name", linkman.name);
		cmdHashMap.put("is_main", linkman.is_main);
		cmdHashMap.put("job", linkman.job);
		cmdHashMap.put("mobile", linkman.mobile);
		cmdHashMap.put("tel", linkman.tel);
		cmdHashMap.put("sex", linkman.sex);
		cmdHashMap.put("birthday", linkman.birthday);
		cmdHashMap.put("fax", linkman.fax);
		cmdHashMap.put("email", linkman.email);
		cmdHashMap.put("remarks", linkman.remarks);
	}
}
