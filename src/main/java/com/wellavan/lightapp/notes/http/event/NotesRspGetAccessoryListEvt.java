/*
 * Turns the attachment-list JSON into FileItem objects plus code, total and errorMsg. When status
 * is "1", parserResponse collects each row that FileItem.parseFromJson accepts; any other status
 * only records the message. It returns false when status is missing or any exception is thrown.
 */
package com.wellavan.lightapp.notes.http.event;

import com.wellavan.lightapp.notes.http.NotesRspEvent;
import com.wellavan.lightapp.notes.model.FileItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 获取附件列表返回数据定义
 *
 */
public class NotesRspGetAccessoryListEvt extends NotesRspEvent{
	
	//列表大小
	public int total;
	
	//返回附件列表
	private ArrayList<FileItem> fileItems;
	//请求返回 1成功0失败
	public String code;
	//提示信息
	public String errorMsg;
	public NotesRspGetAccessoryListEvt(){
		super(NOTES_RSP_GETACCESSORYLIST);
	}
	
	@Override
	public boolean parserResponse(String jsonstr) {
		boolean success = false;
		try {
			// Rebuilt on every call, so rows from an earlier parse never mix into this one.
			fileItems = new ArrayList<FileItem>();
			
			JSONObject jsonObject = new JSONObject(jsonstr);
			if(jsonObject.has("status")){
				//请求状态
				code = jsonObject.getString("status");
				if("1".equalsIgnoreCase(code)){
					//有详情列表数据
					if(jsonObject.has("total")){
						total = jsonObject.getInt("total");
					}
					JSONArray jsonArray = null;
					if(jsonObject.has("rows")){
						jsonArray = jsonObject.getJSONArray("rows");
					}
					if(jsonArray != null){
						int sz = jsonArray.length();
						for(int i=0; i<sz;i++){
							JSONObject tempJsonObj = jsonArray.getJSONObject(i);
							FileItem tempFileItem = FileItem.parseFromJson(tempJsonObj);
							if(tempFileItem!=null){
								fileItems.add(tempFileItem);
							}
						}
						// With status "1", success needs a rows array: a reply with status "1" and
						// no rows returns false even if total was read.
						success = true;
					}
				}else{
					//请求失败
					if(jsonObject.has("message")){
						errorMsg = jsonObject.getString("message");
					}
					// A rejected request still counts as parsed; callers tell success from
					// rejection by code.
					success = true;
				}
			}
		} catch (Exception e) {
		}
		return success;
	}

	public ArrayList<FileItem> getFileItems() {
		return fileItems;
	}
}
