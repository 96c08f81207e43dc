/*
 * Keeps one process-wide SQLiteOpenHelper for "im.db", whose version-1 schema is the
 * new_friends_msgs table created in onCreate. getInstance is synchronized and binds to the
 * application context, so holding the instance does not keep an activity alive. closeDB closes the
 * helper and clears the field, so the next getInstance builds a fresh one.
 */
package com.wellavan.lightapp.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 即时通讯的本地数据库（邀请、入群申请等消息）
 */
public class DbOpenHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static DbOpenHelper instance;

	private DbOpenHelper(Context context) {
		super(context, "im.db", null, DATABASE_VERSION);
	}

	public static synchronized DbOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, groupname TEXT, reason TEXT, status INTEGER, time TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void closeDB() {
		if (instance != null) {
			instance.close();
			instance = null;
		}
	}
}
