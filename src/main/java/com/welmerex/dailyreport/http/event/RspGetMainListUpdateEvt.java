/*
 * Parses a main-list page, a bare JSON array of info objects, into MainListItemInfo items.
 * parserResponse keeps the raw text and hands the array to parseMainInfoList, which calls
 * parseMainInfo for each element. Both statics are package-private, so the detail, personal-list,
 * statistics-list and new-info responses build items the same way. A missing required key throws,
 * and parserResponse then returns false.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.model.PictureGetInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主列表更新结果：顶层 JSON 数组，每项为一条信息，最新的在前，每页最多20条。
 * parseMainInfo 也供其他返回信息项的响应使用。
 */
public class RspGetMainListUpdateEvt extends RspDailyReportEvent {

	public int reqtype;
	private String content;
	/**
	 * Null until a parse succeeds; a failed parse leaves the previous list in place.
	 */
	private ArrayList<MainListItemInfo> maininfoList;

	public RspGetMainListUpdateEvt(int reqtype) {
		super(RSP_GETMAINLISTUPDATE_EVENT);
		this.reqtype = reqtype;
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOK = false;
		try {
			content = jsonstr;
			maininfoList = parseMainInfoList(new JSONArray(jsonstr));
			isOK = true;
		} catch (Exception e) {
		}
		return isOK;
	}

	public ArrayList<MainListItemInfo> getMainInfoList() {
		return this.maininfoList;
	}

	/**
	 * Pre-sizes the list to the array length and keeps element order. One bad element discards the
	 * whole page, because the exception propagates.
	 */
	static ArrayList<MainListItemInfo> parseMainInfoList(JSONArray jsonArray) throws JSONException {
		ArrayList<MainListItemInfo> list = new ArrayList<MainListItemInfo>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(parseMainInfo(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * 必需键缺失时抛出异常；location_a、score、super_code 可选。
	 */
	static MainListItemInfo parseMainInfo(JSONObject maininfoJson) throws JSONException {
		MainListItemInfo mainInfo = new MainListItemInfo();
		mainInfo.id = maininfoJson.getString("id");
		mainInfo.promulgator = maininfoJson.getString("promulgator");
		mainInfo.promu_name = maininfoJson.getString("promu_name");
		mainInfo.promu_pic_path = maininfoJson.getString("promu_pic_path");
		mainInfo.small_promu_pic_path = maininfoJson.getString("small_promu_pic_path");
		mainInfo.promu_pic_upd_time = maininfoJson.getString("promu_pic_upd_time");
		mainInfo.published_time = maininfoJson.getString("published_time");
		mainInfo.terminal_type = maininfoJson.getString("terminal_type");
		mainInfo.content = maininfoJson.getString("content");
		mainInfo.info_type = maininfoJson.getString("info_type");
		mainInfo.comment_times = maininfoJson.getString("comment_times");
		// has() guards the optional keys, so a missing one leaves the field at its empty-string
		// default instead of throwing.
		if (maininfoJson.has("location_a")) {
			mainInfo.location_a = maininfoJson.getString("location_a");
		}
		if (maininfoJson.has("score")) {
			mainInfo.score = maininfoJson.getString("score");
		}
		if (maininfoJson.has("super_code")) {
			mainInfo.super_code = maininfoJson.getString("super_code");
		}
		// pictures is required: an info without the key throws, while an empty array yields an
		// empty pictureinfoList.
		JSONArray picArray = maininfoJson.getJSONArray("pictures");
		for (int j = 0; j < picArray.length(); j++) {
			JSONObject picJson = picArray.getJSONObject(j);
			PictureGetInfo picinfo = new PictureGetInfo();
			// A picture's id and info_id are required; both paths are optional and stay empty when
			// absent.
			picinfo.id = picJson.getString("id");
			picinfo.info_id = picJson.getString("info_id");
			if (picJson.has("picture_path")) {
				picinfo.picture_path = picJson.getString("picture_path");
			}
			if (picJson.has("small_picture_path")) {
				picinfo.small_picture_path = picJson.getString("small_picture_path");
			}
			mainInfo.pictureinfoList.add(picinfo);
		}
		return mainInfo;
	}

	@Override
	public String toString() {
		return content == null ? "" : content;
	}
}
