/*
 * Builds the mark-as-read request with a fixed action path, a form-urlencoded content type and the
 * auth-code header, then copies every entry of the caller's map into the parameters.
 */
package com.wellavan.lightapp.notes.http.event;

import com.wellavan.lightapp.notes.http.NotesReqEvent;

import java.util.HashMap;

/**
 * 
 *添加公告已读信息接口
 *
 */
public class NotesReqSetReadStatusEvt extends NotesReqEvent {

public NotesReqSetReadStatusEvt(String auth_code,HashMap<String, String> jsonhashmap){
	super(NOTES_REQ_SETREADSTATUS);
	cmdAction = "/app/bbs/client/setReadStatus.action";
	
	headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
	try {
		headHashMap.put("auth-code", auth_code);
	} catch (Exception e) {
		
	}
	
	cmdHashMap.putAll(jsonhashmap);
}
	
}
