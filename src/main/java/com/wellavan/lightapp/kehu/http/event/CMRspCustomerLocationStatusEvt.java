/*
 * Parses the list of customers whose location awaits approval into code, message and a list of id
 * strings.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMRspEvent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//位置待审核的客户：{code, message, noapproveids:["id", ...]}
public class CMRspCustomerLocationStatusEvt extends CMRspEvent {
	public String code = "";
	public String message = "";
	private ArrayList<String> noapproveids = new ArrayList<String>();

	public CMRspCustomerLocationStatusEvt() {
		super(109);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean ret = false;
		try {
			// The list is replaced before parsing, so a reply without noapproveids, or one that
			// fails, leaves it empty instead of holding the last result.
			noapproveids = new ArrayList<String>();
			JSONObject jsonObject = new JSONObject(jsonstr);
			code = jsonObject.optString("code");
			message = jsonObject.optString("message");
			JSONArray ids = jsonObject.optJSONArray("noapproveids");
			// A missing or non-array noapproveids gives null from optJSONArray, which ends the
			// loop at once.
			for (int i = 0; ids != null && i < ids.length(); i++) {
				noapproveids.add(ids.getString(i));
			}
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}

	/**
	 * Returns the field itself; a later parse assigns a new list and leaves references already
	 * handed out unchanged.
	 */
	public ArrayList<String> getNoapproveids() {
		return noapproveids;
	}
}
