/*
 * Looks up a cached user value by name in the userinfo table of DataBaseManager's shared database.
 */
package com.welmerex.gaea.client.os.db;

import android.database.Cursor;

import com.welmerex.gaea.client.core.mng.DataBaseManager;

/**
 * 本地缓存的用户信息（名字/值），保存在框架数据库的 userinfo 表中。
 */
public class CacheDataBase {

	public CacheDataBase() {
	}

	/**
	 * 查询缓存的用户信息，例如 "organizationCode"、"username"、"password"
	 * @return 值，没有时为 ""
	 */
	public String queryUserInfo(String name) {
		Cursor cursor = DataBaseManager.getInstance().getDatabase().rawQuery(
				"SELECT value FROM userinfo WHERE name = ?", new String[] { name });
		try {
			// A missing row or a NULL value gives "". With duplicate names, the first row returned
			// wins, and the cursor is closed either way.
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getString(0);
			}
			return "";
		} finally {
			cursor.close();
		}
	}
}
