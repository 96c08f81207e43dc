/*
 * Parses the customer detail reply into code, message, name, addr, trade_type and location
 * strings, and turns the data array into CMDetail entries through
 * CMRspCustomerEditEvt.parseDetails.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMRspEvent;

import com.wellavan.lightapp.kehu.model.CMDetail;

import java.util.ArrayList;

import org.json.JSONObject;

//获取客户详细信息：data 同 CMRspCustomerEditEvt，另有 name、addr、trade_type、location
public class CMRspCustomerDetailEvt extends CMRspEvent {
	public String code = "";
	public String message = "";
	public String name = "";
	public String addr = "";
	public String trade_type = "";
	public String location = "";
	private ArrayList<CMDetail> detailList = new ArrayList<CMDetail>();

	public CMRspCustomerDetailEvt() {
		super(103);
	}

	/**
	 * Missing keys leave the matching strings empty, because optString falls back to an empty
	 * string; false is returned only when an exception reaches the empty catch.
	 */
	@Override
	public boolean parserResponse(String jsonstr) {
		boolean ret = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			code = jsonObject.optString("code");
			message = jsonObject.optString("message");
			name = jsonObject.optString("name");
			addr = jsonObject.optString("addr");
			trade_type = jsonObject.optString("trade_type");
			location = jsonObject.optString("location");
			// detailList is assigned only after parseDetails returns, so a bad data element keeps
			// the previous list while the strings above already hold the new reply.
			detailList = CMRspCustomerEditEvt.parseDetails(jsonObject.optJSONArray("data"));
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}

	public ArrayList<CMDetail> getDetailList() {
		return detailList;
	}
}
