/*
 * Singleton that records downloaded images in the imgcache table of the shared DataBaseManager
 * database: one row per key, holding its file path and insert time.
 */
package com.welmerex.gaea.client.manager;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.core.mng.DataBaseManager;

/**
 * 已下载图片的登记：键（一般是 url 的 md5）对应本地文件路径，保存在框架数据库的 imgcache 表中。
 */
public class ImgCacheManager {

	private static ImgCacheManager instance_ = null;

	private ImgCacheManager() {
	}

	public static synchronized ImgCacheManager getInstance() {
		if (instance_ == null) {
			instance_ = new ImgCacheManager();
		}
		return instance_;
	}

	/** 登记（或更新）一张图片 */
	public void insertDataBase(String key, String filePath) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("path", filePath);
		values.put("time", System.currentTimeMillis());
		// With CONFLICT_REPLACE, inserting an existing key overwrites its path and time instead of
		// failing.
		DataBaseManager.getInstance().getDatabase().insertWithOnConflict("imgcache", null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
}
