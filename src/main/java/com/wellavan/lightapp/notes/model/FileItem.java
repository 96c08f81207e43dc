/*
 * Attachment record parsed from one JSON row. Missing keys keep the defaults of empty strings and
 * zero size, and a present key that cannot be converted makes parseFromJson return null. The name
 * is cut to its final path segment before FileDataAdapter joins it onto the download directory.
 */
package com.wellavan.lightapp.notes.model;

import org.json.JSONObject;

public class FileItem {

	//附件ID
	public String id;
	
	//附件名称
	public String name;
	
	//附件大小
	public int size;
	
	//附件下载Url
	public String downloadUrl;
	
	//下载进度
	public int progress;

	public FileItem() {
		super();
		id = "";
		name = "";
		size = 0;
		downloadUrl = "";
	}

	/**
	 * Copies the four descriptive fields; progress starts again at 0.
	 */
	public FileItem(FileItem item) {
		id = item.id;
		name = item.name;
		size = item.size;
		downloadUrl = item.downloadUrl;
	}

	public static FileItem parseFromJson(JSONObject jsonObject) {
		FileItem item = null;
		try {
			item = new FileItem();
			if (jsonObject.has("id")) {
				item.id = jsonObject.getString("id");
			}
			if (jsonObject.has("name")) {
				item.name = baseName(jsonObject.getString("name"));
			}
			if (jsonObject.has("size")) {
				item.size = jsonObject.getInt("size");
			}
			if (jsonObject.has("downloadUrl")) {
				item.downloadUrl = jsonObject.getString("downloadUrl");
			}
		} catch (Exception e) {
			item = null;
		}
		return item;
	}

	private static String baseName(String name) {
		// lastIndexOf gives -1 when there is no slash, so the whole name is kept. For example,
		// "docs/a.pdf" becomes "a.pdf", and "x/.." becomes an empty name.
		String base = name.substring(name.lastIndexOf('/') + 1);
		if (".".equals(base) || "..".equals(base)) {
			return "";
		}
		return base;
	}

	public String toString() {
		return "" + this.id + "|" + name + "|" + size + "|" + downloadUrl;
	}
}
