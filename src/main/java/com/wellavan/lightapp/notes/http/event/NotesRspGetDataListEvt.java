/*
 * Parses the notice-list JSON into NoteItem objects, a list of ids to delete, and the code, total
 * and errorMsg fields. On status "1" it collects each row that NoteItem.parseFromJson accepts and
 * puts its id into the delete list as well, then appends every delList entry. Any other status
 * records only the message. The refresh flag passed to the constructor is kept unchanged.
 */
package com.wellavan.lightapp.notes.http.event;

import com.wellavan.lightapp.notes.http.NotesRspEvent;
import com.wellavan.lightapp.notes.model.NoteItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 *获取公告列表返回数据定义
 *
 */
public class NotesRspGetDataListEvt extends NotesRspEvent {
	
	//列表大小
	public int total;
	
	//返回公告列表
	private ArrayList<NoteItem> noteItems;
	
	//返回要删除的公告列表ID
	private ArrayList<String> delNoteItems;
	
	//请求返回 1成功0失败
	public String code;
	
	//提示信息
	public String errorMsg;
	
	//是否强制刷新
	public boolean isRefresh;

	public NotesRspGetDataListEvt(boolean isrefresh) {
		super(NOTES_RSP_GETDATALIST);
		isRefresh = isrefresh;
	}
	
	@Override
	public boolean parserResponse(String jsonstr) {
		boolean success = false;
		try {
			noteItems = new ArrayList<NoteItem>();
			// Both lists are rebuilt on every call, so a second parse starts empty.
			delNoteItems = new ArrayList<String>();
			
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
							NoteItem tempNoteItem = NoteItem.parseFromJson(tempJsonObj);
							if(tempNoteItem!=null){
								noteItems.add(tempNoteItem);
								// Each accepted row's id also goes into the delete list. Example:
								// rows with ids a and b plus delList ["c"] give noteItems [a, b]
								// and delNoteItems [a, b, c].
								delNoteItems.add(tempNoteItem.id);
							}
						}
						
						JSONArray delJsonArray = null;
						
						if(jsonObject.has("delList")){
							delJsonArray = jsonObject.getJSONArray("delList");
						}
						
						// With status "1", success needs both rows and delList: if delList is
						// missing, the lists are still filled but the method returns false.
						if(delJsonArray != null){
							int delSz = delJsonArray.length();
							for(int i=0; i<delSz;i++){
								String tempDelStr = delJsonArray.getString(i);
								if(tempDelStr!=null){
									delNoteItems.add(tempDelStr);
								}
							}
							success = true;
						}
					}
				}else{
					//请求失败
					if(jsonObject.has("message")){
						errorMsg = jsonObject.getString("message");
					}
					// A rejected request still counts as parsed; code tells the caller which case
					// occurred.
					success = true;
				}
			}
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * 获取公告列表
	 * @return
	 */
	public ArrayList<NoteItem> getNoteItems() {
		return noteItems;
	}
	
	/**
	 * 获取需要删除的公告id
	 * @return
	 */
	public ArrayList<String> getDelNoteItems(){
		return delNoteItems;
	}
}
