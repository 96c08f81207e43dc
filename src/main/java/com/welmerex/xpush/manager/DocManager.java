/*
 * Stores push messages in table pushdoc of xpush.db, opened lazily through the inner helper on the
 * application context. Every database method is synchronized on the manager, and Services.docMng
 * exposes one shared instance. Messages are keyed by docid: adding one with an existing id
 * replaces it, and listing returns rows newest first by their updated text. deletePushCookie
 * touches no table; it clears the shared login cookie.
 */
package com.welmerex.xpush.manager;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.xpush.valueobj.DocInfo;

import java.util.ArrayList;

/**
 * 推送消息的本地存储（数据库 xpush.db 的 pushdoc 表，按接收时间倒序列出）。
 */
public class DocManager {

	private static final String TABLE = "pushdoc";

	private DocHelper helper;

	/**
	 * The helper is created on first use, and the writable database serves reads and deletes
	 * alike.
	 */
	private synchronized SQLiteDatabase getDb() {
		if (helper == null) {
			helper = new DocHelper(ExmobiApp.getInstance().getApplicationContext());
		}
		return helper.getWritableDatabase();
	}

	public synchronized ArrayList<DocInfo> getPushInfoList() {
		ArrayList<DocInfo> list = new ArrayList<DocInfo>();
		Cursor c = getDb().query(TABLE, new String[] { "docid", "title", "updated", "content", "menuid" },
				null, null, null, null, "updated desc, docid desc");
		try {
			while (c.moveToNext()) {
				DocInfo doc = new DocInfo();
				doc.docId = c.getLong(0);
				doc.title = c.getString(1);
				doc.updated = c.getString(2);
				doc.content = c.getString(3);
				doc.menuid = c.getString(4);
				list.add(doc);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 保存一条推送消息，docid 相同的替换原消息
	 */
	public synchronized void addPushInfo(DocInfo doc) {
		// Values are bound in column order: docid, title, updated, content, menuid. When the docid
		// already exists, insert or replace removes the old row first.
		getDb().execSQL("insert or replace into " + TABLE + " values (?, ?, ?, ?, ?)",
				new Object[] { doc.docId, doc.title, doc.updated, doc.content, doc.menuid });
	}

	/**
	 * 删除全部消息，成功返回 0，失败返回 -1
	 */
	public synchronized int deleteAllMessage() {
		// -1 only when delete throws; an already empty table still gives 0.
		try {
			getDb().delete(TABLE, null, null);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	public synchronized boolean deleteMessagebyDocId(String docId) {
		try {
			// True only when at least one row was deleted; any exception gives false.
			return getDb().delete(TABLE, "docid = ?", new String[] { docId }) > 0;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 清除推送请求使用的会话 cookie（与登录共用 Global.cusloginCookie_）
	 */
	public void deletePushCookie() {
		// Set to an empty string rather than null; UpLoadService checks the length as well and
		// then sends no Cookie header.
		Global.getGlobal().cusloginCookie_ = "";
	}

	private static class DocHelper extends SQLiteOpenHelper {
		DocHelper(Context context) {
			super(context, "xpush.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// docid is the INTEGER PRIMARY KEY, which is the key that insert or replace matches
			// on.
			db.execSQL("create table if not exists " + TABLE
					+ "(docid INTEGER PRIMARY KEY, title TEXT, updated TEXT, content TEXT, menuid TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
