/*
 * Parses one customer's contact list into CMLinkmanInfo objects, copying each contact field by key
 * and leaving absent keys as empty strings.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMRspEvent;

import com.wellavan.lightapp.kehu.model.CMLinkmanInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//获取客户联系人列表：data:[{id, name, is_main, job, mobile, tel, sex, birthday, fax, email, remarks}]
public class CMRspLinkmanListEvt extends CMRspEvent {
	public String code = "";
	public String message = "";
	private ArrayList<CMLinkmanInfo> linkmanList = new ArrayList<CMLinkmanInfo>();

	public CMRspLinkmanListEvt() {
		super(104);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean ret = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			code = jsonObject.optString("code");
			message = jsonObject.optString("message");
			// The list is replaced only after the outer object parses, so invalid JSON keeps the
			// previous list, while a failure inside the loop leaves a partly filled new list.
			linkmanList = new ArrayList<CMLinkmanInfo>();
			JSONArray data = jsonObject.optJSONArray("data");
			for (int i = 0; data != null && i < data.length(); i++) {
				JSONObject obj = data.getJSONObject(i);
				// customerId is not in the reply and stays null here; CMReqLinkmanSaveEvt reads it
				// as cmId, so it has to be set before this contact is saved.
				CMLinkmanInfo man = new CMLinkmanInfo();
				man.id = obj.optString("id");
				man.name = obj.optString("name");
				man.is_main = obj.optString("is_main");
				man.job = obj.optString("job");
				man.mobile = obj.optString("mobile");
				man.tel = obj.optString("tel");
				man.sex = obj.optString("sex");
				man.birthday = obj.optString("birthday");
				man.fax = obj.optString("fax");
				man.email = obj.optString("email");
				man.remarks = obj.optString("remarks");
				linkmanList.add(man);
			}
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}

	public ArrayList<CMLinkmanInfo> getLinkmanList() {
		return linkmanList;
	}
}
