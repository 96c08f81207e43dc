/*
 * Parses the mark-as-read reply: any JSON with a status field counts as parsed, and status goes
 * into code. For any status other than "1", the message goes into errorMsg when present. A missing
 * status or bad JSON returns false, leaving code and errorMsg as empty strings.
 */
package com.wellavan.lightapp.notes.http.event;

import com.wellavan.lightapp.notes.http.NotesRspEvent;

import org.json.JSONObject;

/**
 * 
 * 设置已读返回数据定义
 * 
 *
 */
public class NotesRspSetReadStatusEvt extends NotesRspEvent{

	public String code = "";
	
	public String errorMsg = "";
	
	public NotesRspSetReadStatusEvt(){
		super(NOTES_RSP_SETREADSTATUS);
	}
	
	@Override
	public boolean parserResponse(String jsonstr) {
		boolean success = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			if(jsonObject.has("status")){
				//请求状态
				code = jsonObject.getString("status");
				
				if(!"1".equalsIgnoreCase(code)){
					//请求失败
					if(jsonObject.has("message")){
						errorMsg = jsonObject.getString("message");
					}
				}
				success = true;
			}
		} catch (Exception e) {
		}
		return success;
	}

}
