/*
 * Parses the single-info detail response into a DetailInfo. status is required, the main info is
 * converted by RspGetMainListUpdateEvt.parseMainInfo, and the comments by
 * RspGetCommentInfoEvt.parseCommentList.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.DetailInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 信息详情：{"status":"1", "maininfo":{信息}, "del_comment_ids":[评论id..],
 * "comments":[评论.., 从旧到新]}；status "0" 表示信息已删除，此时其余键可缺省。
 */
public class RspGetInfoDetailEvt extends RspDailyReportEvent {

	public int reqtype;
	private DetailInfo detailInfo;

	public RspGetInfoDetailEvt(int reqtype) {
		super(RSP_GETINFODETAIL_EVENT);
		this.reqtype = reqtype;
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOK = false;
		try {
			JSONObject json = new JSONObject(jsonstr);
			// The DetailInfo is built locally and published only after every step succeeds, so a
			// failed parse leaves getDetailInfo returning the earlier value, or null.
			DetailInfo detail = new DetailInfo();
			detail.status = json.getString("status");
			JSONObject mainJson = json.optJSONObject("maininfo");
			// When the key is absent, as in a deleted-info reply, maininfo stays null.
			if (mainJson != null) {
				detail.maininfo = RspGetMainListUpdateEvt.parseMainInfo(mainJson);
			}
			JSONArray delArray = json.optJSONArray("del_comment_ids");
			if (delArray != null) {
				for (int i = 0; i < delArray.length(); i++) {
					detail.delCommentidList.add(delArray.getString(i));
				}
			}
			JSONArray commentArray = json.optJSONArray("comments");
			if (commentArray != null) {
				detail.commentGetlist = RspGetCommentInfoEvt.parseCommentList(commentArray);
			}
			detailInfo = detail;
			isOK = true;
		} catch (Exception e) {
		}
		return isOK;
	}

	public DetailInfo getDetailInfo() {
		return detailInfo;
	}
}
