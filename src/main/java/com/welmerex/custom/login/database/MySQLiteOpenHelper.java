/*
 * Abstract SQLiteOpenHelper whose subclasses must supply table creation and version upgrades; the
 * constructor passes the name, cursor factory and version straight to the platform helper.
 */
package com.welmerex.custom.login.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 轻应用数据库的基类，子类建表与升级
 */
public abstract class MySQLiteOpenHelper extends SQLiteOpenHelper {

	public MySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public abstract void onCreate(SQLiteDatabase db);

	@Override
	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
