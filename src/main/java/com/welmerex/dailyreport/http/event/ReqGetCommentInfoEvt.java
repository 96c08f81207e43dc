/*
 * Builds the JSON body of a comment query over several info items: an object whose "infos" array
 * holds one entry per CommentReqInfo, in list order, with info_id, score, info_type and
 * latest_time.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.CommentReqInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询列表中各信息的新评论、删除的评论、积分变化及已删除的信息。reqtype 原样带回响应。
 */
public class ReqGetCommentInfoEvt extends DailyReportEvent {

	/**
	 * Not serialized; the response that PersonInfoActivity's handler reads carries the same
	 * reqtype.
	 */
	public int reqtype;
	private ArrayList<CommentReqInfo> commentReqList;

	public ReqGetCommentInfoEvt(ArrayList<CommentReqInfo> commentReqList) {
		super(GETCOMMENTINFO_EVENT);
		this.commentReqList = commentReqList;
	}

	@Override
	public String getEventJsonStr() {
		// An empty string is returned if building the JSON throws.
		String reqJsonStr = "";
		try {
			JSONObject infoHolder = new JSONObject();
			JSONArray infoArray = new JSONArray();
			// An empty request list yields an "infos" array with no entries.
			for (int i = 0; i < commentReqList.size(); i++) {
				CommentReqInfo reqInfo = commentReqList.get(i);
				JSONObject reqHolder = new JSONObject();
				reqHolder.put("info_id", reqInfo.info_id);
				reqHolder.put("score", reqInfo.score);
				reqHolder.put("info_type", reqInfo.info_type);
				reqHolder.put("latest_time", reqInfo.latest_time);
				infoArray.put(reqHolder);
			}
			infoHolder.put("infos", infoArray);
			reqJsonStr = infoHolder.toString();
		} catch (JSONException exception) {

		}
		return reqJsonStr;
	}
}
