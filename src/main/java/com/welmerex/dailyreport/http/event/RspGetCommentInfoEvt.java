/*
 * Parses the batch comment-refresh response for a list of infos into four collections keyed by
 * info id. parserResponse reads each optional top-level key in turn and sends every comment object
 * through parseCommentList and parseComment; the getters then hand out the filled collections.
 * Those two statics are package-private so the detail and comment-list responses can reuse them.
 * Any exception during parsing makes parserResponse return false.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.CommentGetInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表评论查询结果：
 * {"del_info_ids":[id..], "change_scores":{info_id:score}, "comments":{info_id:[评论..]},
 *  "del_comments":{info_id:[评论id..]}}，各键可缺省。新评论按时间从旧到新。
 * 只有删除评论的信息也会在 getCommentInfoList 中有一个空列表，调用方据此处理删除。
 * parseComment 也供其他返回评论的响应使用。
 */
public class RspGetCommentInfoEvt extends RspDailyReportEvent {

	public int reqtype;
	/**
	 * Raw response text, kept only so toString can return it.
	 */
	private String content;
	/**
	 * The collections start empty, so a missing key leaves the getters returning empty containers
	 * rather than null.
	 */
	private ArrayList<String> delMainInfoIds = new ArrayList<String>();
	private HashMap<String, String> changeScoreMap = new HashMap<String, String>();
	private HashMap<String, ArrayList<CommentGetInfo>> commentInfoList = new HashMap<String, ArrayList<CommentGetInfo>>();
	private HashMap<String, ArrayList<String>> delCommentInfoList = new HashMap<String, ArrayList<String>>();

	public RspGetCommentInfoEvt(int reqtype) {
		super(RSP_GETCOMMENTINFO_EVENT);
		this.reqtype = reqtype;
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOK = false;
		try {
			content = jsonstr;
			JSONObject json = new JSONObject(jsonstr);
			// optJSONArray and optJSONObject return null when the key is missing or holds another
			// type, which is why each section is guarded and skipped instead of failing.
			JSONArray delArray = json.optJSONArray("del_info_ids");
			if (delArray != null) {
				for (int i = 0; i < delArray.length(); i++) {
					delMainInfoIds.add(delArray.getString(i));
				}
			}
			JSONObject scoreJson = json.optJSONObject("change_scores");
			if (scoreJson != null) {
				Iterator<?> keys = scoreJson.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					// Scores are stored as strings keyed by info id; for example, {"12":"4"} maps
					// 12 to "4".
					changeScoreMap.put(key, scoreJson.getString(key));
				}
			}
			JSONObject commentJson = json.optJSONObject("comments");
			if (commentJson != null) {
				Iterator<?> keys = commentJson.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					commentInfoList.put(key, parseCommentList(commentJson.getJSONArray(key)));
				}
			}
			JSONObject delCommentJson = json.optJSONObject("del_comments");
			if (delCommentJson != null) {
				Iterator<?> keys = delCommentJson.keys();
				while (keys.hasNext()) {
					String key = (String) keys.next();
					// Unlike the top-level keys, each per-info value must be an array:
					// getJSONArray throws otherwise, and the whole parse returns false.
					JSONArray idArray = delCommentJson.getJSONArray(key);
					ArrayList<String> ids = new ArrayList<String>(idArray.length());
					for (int i = 0; i < idArray.length(); i++) {
						ids.add(idArray.getString(i));
					}
					delCommentInfoList.put(key, ids);
					// This runs after the comments section, so an info that already has new
					// comments keeps its list. For example, {"del_comments":{"12":["a"]}} on its
					// own yields commentInfoList 12 → [] and delCommentInfoList 12 → ["a"].
					if (!commentInfoList.containsKey(key)) {
						commentInfoList.put(key, new ArrayList<CommentGetInfo>());
					}
				}
			}
			isOK = true;
		} catch (Exception e) {
		}
		return isOK;
	}

	public ArrayList<String> getDelMainInfoIds() {
		return delMainInfoIds;
	}

	public HashMap<String, String> getChangeScoreMap() {
		return changeScoreMap;
	}

	public HashMap<String, ArrayList<CommentGetInfo>> getCommentInfoList() {
		return commentInfoList;
	}

	public HashMap<String, ArrayList<String>> getDelCommentInfoList() {
		return delCommentInfoList;
	}

	/**
	 * Converts each element in order, so server ordering is kept. A non-object element, or a
	 * comment missing a required key, throws and aborts the whole list.
	 */
	static ArrayList<CommentGetInfo> parseCommentList(JSONArray jsonArray) throws JSONException {
		ArrayList<CommentGetInfo> list = new ArrayList<CommentGetInfo>(jsonArray.length());
		for (int i = 0; i < jsonArray.length(); i++) {
			list.add(parseComment(jsonArray.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * id、info_id、评论人、内容与时间为必需键，其余可选。
	 */
	static CommentGetInfo parseComment(JSONObject json) throws JSONException {
		CommentGetInfo info = new CommentGetInfo();
		info.id = json.getString("id");
		info.info_id = json.getString("info_id");
		info.commentators = json.getString("commentators");
		info.commentators_name = json.getString("commentators_name");
		info.comment_content = json.getString("comment_content");
		info.comment_time = json.getString("comment_time");
		// Optional keys default to an empty string, matching the field defaults in CommentGetInfo.
		info.small_commentators_pic_path = json.optString("small_commentators_pic_path", "");
		info.commentators_pic_upd_time = json.optString("commentators_pic_upd_time", "");
		info.commented_name = json.optString("commented_name", "");
		info.commented_info_type = json.optString("commented_info_type", "");
		info.commented_content = json.optString("commented_content", "");
		info.terminal_type = json.optString("terminal_type", "");
		return info;
	}

	@Override
	public String toString() {
		return content == null ? "" : content;
	}
}
