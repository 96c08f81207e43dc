/*
 * Opens the offline database directly with SQLiteDatabase rather than through SQLiteOpenHelper, so
 * no schema version is tracked. The schema is ensured by running every create-if-not-exists
 * statement on each writable open. The readable path first creates the file when it is missing,
 * then reopens it read-only.
 */
package com.welmerex.custom.login.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.os.Global;

import java.io.File;

/**
 * 离线数据库（部门、人员、客户及其类型、区域、经销关系，以及各类数据的时间戳）。
 * 数据库文件为 <fileRoot>data/offline/<userid>/offline.db，每次打开时按当前登录用户定位，
 * 换用户后打开的是该用户自己的库；清除缓存删除该目录后再次打开会重新建库。
 * 各表列顺序固定，OfflineDataManager 按列序号读取。
 */
public class OfflineDataHelper {

	private Context context;

	public OfflineDataHelper(Context context) {
		this.context = context;
	}

	private String getDbPath() {
		String userid = CustomLoginGlobal.getGlobal().getLoginUserId(context);
		// The root path is joined without adding a separator, so it must already end with one;
		// root "/r/" and user "7" give "/r/data/offline/7/offline.db".
		return Global.getGlobal().getFileRootPath() + "data/offline/" + userid + "/offline.db";
	}

	public SQLiteDatabase getWritableDatabase() {
		File file = new File(getDbPath());
		// Parent folders are created first because SQLite cannot create a missing directory.
		file.getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		onCreate(db);
		return db;
	}

	public SQLiteDatabase getReadableDatabase() {
		File file = new File(getDbPath());
		if (!file.exists()) {
			// A read-only open fails on a missing file, so the file and tables are created first
			// and that connection closed.
			getWritableDatabase().close();
		}
		return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
	}

	/**
	 * Because of "if not exists", editing a column list here does not change tables already
	 * present in a user's file.
	 */
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists depttab(id INTEGER PRIMARY KEY, code TEXT, name TEXT, "
				+ "parent_id INTEGER, sequ TEXT, is_self INTEGER)");
		db.execSQL("create table if not exists emptab(id INTEGER PRIMARY KEY, name TEXT, code TEXT, "
				+ "mobile TEXT, tel TEXT, sex TEXT, dept_id INTEGER, superior_id INTEGER, job TEXT, "
				+ "emp_position TEXT, email TEXT, pic_url TEXT, is_self INTEGER, imuser_flag TEXT)");
		db.execSQL("create table if not exists cmtab(id INTEGER PRIMARY KEY, trade_type TEXT, code TEXT, "
				+ "name TEXT, name_py TEXT, addr TEXT, type_id INTEGER, district_id INTEGER, location TEXT, "
				+ "lat TEXT, lon TEXT, manager_name TEXT, cooperate_status TEXT, approval_status TEXT)");
		db.execSQL("create table if not exists cmtypetab(id INTEGER PRIMARY KEY, name TEXT, type_image TEXT)");
		db.execSQL("create table if not exists cmdisttab(id INTEGER PRIMARY KEY, name TEXT, parent_id INTEGER)");
		db.execSQL("create table if not exists cmrelationtab(id INTEGER PRIMARY KEY, dealer_id INTEGER, "
				+ "store_id INTEGER)");
		db.execSQL("create table if not exists timestamptab(type TEXT PRIMARY KEY, time TEXT)");
	}
}
