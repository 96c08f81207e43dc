/*
 * Keeps the upload queue in table uptask of upload.db. insertTaskItem appends a row and writes the
 * generated id back into the item, getTaskItems returns every row by ascending id, and
 * deleteTaskItem removes one row. getInstance hands out one instance per process, and every queue
 * method is synchronized on it, so producers' inserts never interleave with the service's reads
 * and deletes.
 */
package com.welmerex.upload.dbbase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.upload.model.UpTaskDetailItem;

import java.util.ArrayList;

/**
 * 上传库：待上传文件的队列（表 uptask），由 UpLoadService 依次取出上传，成功后删除。
 */
public class UploadDbManager extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE = "uptask";
	/**
	 * Built on the application context, so keeping the instance does not hold an Activity.
	 */
	private static UploadDbManager instance;

	private UploadDbManager(Context context) {
		super(context, "upload.db", null, DATABASE_VERSION);
	}

	public static synchronized UploadDbManager getInstance(Context context) {
		if (instance == null) {
			instance = new UploadDbManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AUTOINCREMENT keeps ids from being reused after deletes, so ORDER BY id remains the
		// order in which rows were queued.
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, filename TEXT, filepath TEXT, filesize INTEGER, taskaddtime TEXT, params TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 加入上传队列
	 */
	public synchronized void insertTaskItem(UpTaskDetailItem item) {
		ContentValues values = new ContentValues();
		values.put("filename", item.filename);
		values.put("filepath", item.filepath);
		values.put("filesize", item.filesize);
		values.put("taskaddtime", item.taskaddtime);
		values.put("params", item.params);
		// insert returns the new row id, or -1 when the insert fails; either value ends up in
		// item.id.
		item.id = (int) getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * 队列中的全部任务，按入队顺序
	 */
	public synchronized ArrayList<UpTaskDetailItem> getTaskItems() {
		// An empty queue gives an empty list, never null; UpLoadService checks isEmpty to decide
		// when to stop.
		ArrayList<UpTaskDetailItem> list = new ArrayList<UpTaskDetailItem>();
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT id, filename, filepath, filesize, taskaddtime, params FROM " + TABLE + " ORDER BY id", null);
		try {
			while (c.moveToNext()) {
				UpTaskDetailItem item = new UpTaskDetailItem();
				item.id = c.getInt(0);
				item.filename = c.getString(1);
				item.filepath = c.getString(2);
				item.filesize = c.getLong(3);
				item.taskaddtime = c.getString(4);
				item.params = c.getString(5);
				list.add(item);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * 上传完成（或文件已不存在）后移出队列
	 */
	public synchronized void deleteTaskItem(int id) {
		// Deleting an id that is no longer present affects no rows and raises no error.
		getWritableDatabase().delete(TABLE, "id=?", new String[] { String.valueOf(id) });
	}
}
