/*
 * Builds the attachment-list request with a fixed action path, a form-urlencoded content type and
 * the auth-code header, then copies every entry of the caller's map into the request parameters.
 */
package com.wellavan.lightapp.notes.http.event;

import com.wellavan.lightapp.notes.http.NotesReqEvent;

import java.util.HashMap;

/**
 * 
 * 获取公告附件列表接口
 *
 */
public class NotesReqGetAccessoryListEvt extends NotesReqEvent{

	public NotesReqGetAccessoryListEvt(String auth_code, HashMap<String, String> jsonhashmap){
		super(NOTES_REQ_GETACCESSORYLIST);
		cmdAction = "/app/bbs/client/getAccessoryList.action";
		
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
			
		}
		
		cmdHashMap.putAll(jsonhashmap);
	}
}
