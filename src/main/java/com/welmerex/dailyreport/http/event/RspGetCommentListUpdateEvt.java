/*
 * Parses a comment-list page whose body is a bare JSON array, using
 * RspGetCommentInfoEvt.parseCommentList so that each element follows the same required and
 * optional keys. The raw text is kept for toString, and getCommentList returns null until a parse
 * succeeds.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.CommentGetInfo;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 评论列表更新结果：顶层 JSON 数组，每项为一条评论，最新的在前，每页最多20条。
 */
public class RspGetCommentListUpdateEvt extends RspDailyReportEvent {

	public int reqtype;
	private String content;
	private ArrayList<CommentGetInfo> commentList;

	public RspGetCommentListUpdateEvt(int reqtype) {
		super(RSP_GETCOMMENTLISTUPDATE_EVENT);
		this.reqtype = reqtype;
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean isOK = false;
		try {
			content = jsonstr;
			commentList = RspGetCommentInfoEvt.parseCommentList(new JSONArray(jsonstr));
			isOK = true;
		} catch (Exception e) {
		}
		return isOK;
	}

	public ArrayList<CommentGetInfo> getCommentList() {
		return commentList;
	}

	@Override
	public String toString() {
		return content == null ? "" : content;
	}
}
