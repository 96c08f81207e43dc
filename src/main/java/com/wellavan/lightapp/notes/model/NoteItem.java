/*
 * Notice record that is both parsed from the list JSON and mapped by the xUtils annotations onto
 * table notestable, one column per field. parseFromJson starts from the no-argument defaults
 * (empty strings, false, 0) and overwrites only keys that are present. The JSON key time fills
 * publishtime.
 */
package com.wellavan.lightapp.notes.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 
 *公告数据实体定义
 *
 */
@Table(name = "notestable")
public class NoteItem implements Serializable{
	
	/**
	 * A fixed serial id keeps previously serialized instances readable after compatible changes to
	 * the class.
	 */
	private static final long serialVersionUID = -6094118748578867851L;
	
	//公告ID
	@Column(column = "id")
	public String id;
	
	//公告发布时间
	@Column(column = "publishtime")
	public String publishtime;
	
	//公告更新时间
	@Column(column = "modifytime")
	public String modifytime;
	
	//公告类型
	@Column(column = "type")
	public String type;
	
	//公告发布经理
	@Column(column = "manager")
	public String manager;
	
	//公告标题
	@Column(column = "title")
	public String title;
	
	//公告图片
	@Column(column = "imgurl")
	public String imgurl;
	
	//公告详情地址
	@Column(column = "detailurl")
	public String detailurl;
	
	//公告摘要
	@Column(column = "notes")
	public String notes;
	
	//公告是否已读
	@Column(column = "status")
	public boolean status;
	
	//公告是否置顶
	@Column(column = "topstatus")
	public boolean topstatus;
	
	//附件数
	@Column(column = "files")
	public int files;
	
	public NoteItem() {
		super();
		id = "";
		publishtime = "";
		modifytime = "";
		type = "";
		manager = "";
		title = "";
		imgurl = "";
		detailurl = "";
		notes = "";
		status = false;
		topstatus = false;
		files = 0;
	}

	public NoteItem(NoteItem item) {
		id = item.id;
		publishtime = item.publishtime;
		modifytime = "";
		type = item.type;
		manager = item.manager;
		title = item.title;
		imgurl = item.imgurl;
		detailurl = item.detailurl;
		notes = item.notes;
		status = item.status;
		topstatus = item.topstatus;
		files = item.files;
	}

	/**
	 * Returns null instead of a partial item when any present key cannot be converted;
	 * NotesRspGetDataListEvt drops such rows from both of its lists.
	 */
	public static NoteItem parseFromJson(JSONObject jsonObject) {
		NoteItem item = null;
		try {

			item = new NoteItem();
			if (jsonObject.has("id")) {
				item.id = jsonObject.getString("id");
			}
			if (jsonObject.has("time")) {
				item.publishtime = jsonObject.getString("time");
			}
			if (jsonObject.has("modifytime")) {
				item.modifytime = jsonObject.getString("modifytime");
			}
			if (jsonObject.has("type")) {
				item.type = jsonObject.getString("type");
			}
			if (jsonObject.has("manager")) {
				item.manager = jsonObject.getString("manager");
			}
			if (jsonObject.has("title")) {
				item.title = jsonObject.getString("title");
			}
			if (jsonObject.has("imgurl")) {
				item.imgurl = jsonObject.getString("imgurl");
			}
			if (jsonObject.has("detailurl")) {
				item.detailurl = jsonObject.getString("detailurl");
			}
			if (jsonObject.has("notes")) {
				item.notes = jsonObject.getString("notes");
			}
			if (jsonObject.has("status")) {
				// getBoolean accepts a JSON boolean or the strings "true" and "false" in any case;
				// any other value, such as 1, throws, and the whole item becomes null.
				item.status = jsonObject.getBoolean("status");
			}
			if (jsonObject.has("topstatus")) {
				item.topstatus = jsonObject.getBoolean("topstatus");
			}
			if (jsonObject.has("files")) {
				item.files = jsonObject.getInt("files");
			}

		} catch (Exception e) {
			item = null;
		}
		return item;
	}
	
	public String toString() {
		return "" + this.id + "|" + manager + "|" + title + "|"+ publishtime + "|" + modifytime;
	}

}
