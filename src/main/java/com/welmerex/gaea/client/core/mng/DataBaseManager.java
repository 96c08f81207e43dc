/*
 * Singleton holding one SQLiteDatabase at data/sys/gaea.db under the file root. getDatabase
 * reopens it whenever the root path has changed or the handle was closed, and creates the userinfo
 * and imgcache tables if they are missing.
 */
package com.welmerex.gaea.client.core.mng;

import android.database.sqlite.SQLiteDatabase;

import com.welmerex.gaea.client.os.Global;

import java.io.File;

/**
 * 框架的本地数据库（文件根目录下 data/sys/gaea.db）：
 * userinfo 表保存缓存的用户信息（名字/值），imgcache 表登记已下载的图片。
 */
public class DataBaseManager {

	private static DataBaseManager instance_ = null;

	private SQLiteDatabase db_ = null;
	private String dbPath_ = null;

	private DataBaseManager() {
		getDatabase();
	}

	public static synchronized DataBaseManager getInstance() {
		if (instance_ == null) {
			instance_ = new DataBaseManager();
		}
		return instance_;
	}

	/** 打开的数据库；文件根目录变了或已关闭时重新打开 */
	public synchronized SQLiteDatabase getDatabase() {
		String path = Global.getFileRootPath() + "data/sys/gaea.db";
		// The path is rebuilt on every call, so after getFileRootPath changes, later reads and
		// writes go to the new file.
		if (db_ != null && db_.isOpen() && path.equals(dbPath_)) {
			return db_;
		}
		if (db_ != null && db_.isOpen()) {
			db_.close();
		}
		new File(path).getParentFile().mkdirs();
		db_ = SQLiteDatabase.openOrCreateDatabase(path, null);
		dbPath_ = path;
		// IF NOT EXISTS makes these statements harmless when an existing file is reopened.
		db_.execSQL("CREATE TABLE IF NOT EXISTS userinfo (name TEXT PRIMARY KEY, value TEXT)");
		db_.execSQL("CREATE TABLE IF NOT EXISTS imgcache (key TEXT PRIMARY KEY, path TEXT, time INTEGER)");
		return db_;
	}

	/** 关闭数据库 */
	public synchronized void closeDb() {
		if (db_ != null && db_.isOpen()) {
			db_.close();
		}
		db_ = null;
		dbPath_ = null;
	}
}
