/*
 * Parses the custom-field reply used by the add and edit screens into code, message and a list of
 * CMDetail. The parseDetails step is shared with CMRspCustomerDetailEvt. It copies each element of
 * data into a CMDetail, turns the flag fields into booleans through isTrue and gives the picture
 * limits default values.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.wellavan.lightapp.kehu.http.CMRspEvent;
import com.wellavan.lightapp.kehu.model.CMDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

//客户自定义字段（新增/编辑界面）
public class CMRspCustomerEditEvt extends CMRspEvent {
	public String code = "";
	public String message = "";
	private ArrayList<CMDetail> detailList = new ArrayList<CMDetail>();

	public CMRspCustomerEditEvt() {
		super(101);
	}

	/**
	 * {code, message, data:[{field_type, code, label, must_input, max_len, readonly, ignore, value,
	 * displayvalue, select_item, pic_url, max_pic_size, max_pic, allow_sel, can_share, cm_id}]}
	 */
	@Override
	public boolean parserResponse(String jsonstr) {
		// Returns true once the outer object and every data element have been read; any exception
		// is caught and turned into false.
		boolean ret = false;
		try {
			// The list is reset first, so a failed parse leaves an empty list rather than the
			// previous reply's fields.
			detailList = new ArrayList<CMDetail>();
			JSONObject jsonObject = new JSONObject(jsonstr);
			code = jsonObject.optString("code");
			message = jsonObject.optString("message");
			detailList = parseDetails(jsonObject.optJSONArray("data"));
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}

	/** data 数组 → 字段列表（客户详情 CMRspCustomerDetailEvt 同格式） */
	static ArrayList<CMDetail> parseDetails(JSONArray data) throws org.json.JSONException {
		ArrayList<CMDetail> list = new ArrayList<CMDetail>();
		// A missing or non-array data gives an empty list, because optJSONArray then yields null
		// and the null check ends the loop at once; an element that is not an object makes
		// getJSONObject throw, which aborts the whole parse.
		for (int i = 0; data != null && i < data.length(); i++) {
			JSONObject obj = data.getJSONObject(i);
			CMDetail detail = new CMDetail();
			detail.field_type = obj.optString("field_type");
			detail.code = obj.optString("code");
			detail.label = obj.optString("label");
			detail.must_input = obj.optString("must_input");
			detail.max_len = obj.optString("max_len");
			detail.readonly = isTrue(obj, "readonly");
			detail.ignore = isTrue(obj, "ignore");
			detail.value = obj.optString("value");
			detail.displayvalue = obj.optString("displayvalue");
			detail.select_item = obj.optString("select_item");
			detail.pic_url = obj.optString("pic_url");
			// When a picture limit is absent or not numeric, optInt returns the fallback, so a
			// field with no max_pic_size and no max_pic gets 1024 and 1.
			detail.max_pic_size = obj.optInt("max_pic_size", 1024);
			detail.max_pic = obj.optInt("max_pic", 1);
			detail.allow_sel = isTrue(obj, "allow_sel");
			detail.can_share = isTrue(obj, "can_share");
			detail.cm_id = obj.optString("cm_id");
			list.add(detail);
		}
		return list;
	}

	// 布尔值可为 true/false 或 "1"/"0"
	private static boolean isTrue(JSONObject obj, String key) {
		// A missing key gives an empty string and therefore false; only "1" or "true" in any
		// letter case count as true, so a JSON boolean true (read as "true") passes, while "0",
		// "yes" or "true " with a trailing space do not.
		String v = obj.optString(key);
		return "1".equals(v) || "true".equalsIgnoreCase(v);
	}

	public ArrayList<CMDetail> getDetailList() {
		return detailList;
	}
}
