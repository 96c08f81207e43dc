/*
 * Holds one location record (time, latlon, addr, accuracy and notes) as strings that each default
 * to empty, and builds it from JSON or by copying another record.
 */
package com.wellavan.lightapp.tracker.model;

import org.json.JSONObject;

public class LocListItem {
	public String time = "";
	public String latlon = "";
	public String addr = "";
	public String notes = "";
	public String accuracy = "";

	public LocListItem() {
	}
	
	public LocListItem(LocListItem lt) {
		this.time = lt.time;
		this.latlon = lt.latlon;
		this.addr = lt.addr;
		this.accuracy = lt.accuracy;
		this.notes = lt.notes;
	}

	/**
	 * Only keys present in the object are read, so missing ones stay empty; any exception while
	 * reading makes the method return null rather than a partial item.
	 */
	public static LocListItem parseFromJson(JSONObject jsonObject) {
		LocListItem item;
		try {
			item = new LocListItem(); 
			if (jsonObject.has("time") ){
				item.time = jsonObject.getString("time");
			}
			if (jsonObject.has("latlon") ){
				item.latlon = jsonObject.getString("latlon");
			}
			if (jsonObject.has("addr") ){
				item.addr = jsonObject.getString("addr");
			}
			if (jsonObject.has("accuracy") ){
				item.accuracy = jsonObject.getString("accuracy");
			}
			if (jsonObject.has("notes") ){
				item.notes = jsonObject.getString("notes");
			}
		} catch (Exception e) {
			item = null;
		}

		return item;
	}
}
