/*
 * Serialises a CommentPostInfo into the JSON body of a post-comment request, sending the commented
 * item's id, the text, the terminal type and the commented item's type.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.CommentPostInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReqPostCommentInfoEvt extends DailyReportEvent {

	private CommentPostInfo commentInfo = null;
	
	public ReqPostCommentInfoEvt(CommentPostInfo commentinfo) {
		super(POSTCOMMENTINFO_EVENT);
		this.commentInfo = commentinfo;
	}

	@Override
	public String getEventJsonStr() {
		String reqJsonStr = "";
		
		try {
			JSONObject infoHolder = new JSONObject();
			infoHolder.put("commented_info_id", commentInfo.commented_info_id);
			// The key sent is comment_content even though the model field is commented_content.
			infoHolder.put("comment_content",commentInfo.commented_content);
			infoHolder.put("terminal_type", commentInfo.terminal_type);
			infoHolder.put("commented_info_type", commentInfo.commented_info_type);
			// Score is sent only when present and the commented type is "1" or "4"; for example,
			// type "2" with score "5" sends no score key.
			if(commentInfo.score != null){
				if("1".equals(commentInfo.commented_info_type) || "4".equals(commentInfo.commented_info_type) ){
					infoHolder.put("score", commentInfo.score);
				}
			}

			reqJsonStr = infoHolder.toString();
		} catch (JSONException exception) {

		}
		
		return reqJsonStr;
	}

}
