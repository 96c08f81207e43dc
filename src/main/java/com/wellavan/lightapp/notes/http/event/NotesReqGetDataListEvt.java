/*
 * Builds the notice-list request with a fixed action path, a form-urlencoded content type and the
 * auth-code header, copies the caller's parameters in, and keeps the refresh flag.
 */
package com.wellavan.lightapp.notes.http.event;

import com.wellavan.lightapp.notes.http.NotesReqEvent;

import java.util.HashMap;

/**
 * 
 * 获取公告列表接口
 *
 */
public class NotesReqGetDataListEvt extends NotesReqEvent{

	/**
	 * Carried on the request only; nothing in this class reads it.
	 */
	public boolean isRefresh;
	
	public NotesReqGetDataListEvt(String auth_code,boolean isrefresh, HashMap<String, String> jsonhashmap){
		super(NOTES_REQ_GETDATALIST);
		cmdAction = "/app/bbs/client/getDataList.action";
		isRefresh = isrefresh;
		
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
			
		}
		
		cmdHashMap.putAll(jsonhashmap);
	}
}
