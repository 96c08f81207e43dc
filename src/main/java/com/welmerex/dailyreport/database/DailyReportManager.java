/*
 * Keeps the daily report cache in one SQLite file behind a single shared instance, and each query
 * or update method is synchronized on it so callers on different threads run one at a time. A main
 * item and its pictures are written in one transaction, and read back newest first with pictures
 * attached in insertion order. Each delete of main items is followed by removing pictures whose
 * info_id no longer matches any main row. updateHeadPath compares each publisher's newest cached
 * head update time with the stored one, and getAllHeadPath returns only the paths that the last
 * such run flagged.
 */
package com.welmerex.dailyreport.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.model.PictureGetInfo;

import java.util.ArrayList;

/**
 * 日报本地缓存：
 * maininfo   主列表项，cache_type "0" 首页、"1" @我，(id, cache_type) 唯一；
 * picture    主列表项的图片；
 * comment    缓存的评论；
 * headpath   每个发布人的头像地址和更新时间，changed=1 表示头像已更新（本地缓存的头像文件需删除）。
 */
public class DailyReportManager extends SQLiteOpenHelper {
	/**
	 * onUpgrade is empty, so raising this version leaves existing tables as they are.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_MAIN = "maininfo";
	private static final String TABLE_PICTURE = "picture";
	private static final String TABLE_COMMENT = "comment";
	private static final String TABLE_HEAD = "headpath";
	/**
	 * This column order matches the cursor indexes 0 to 13 in queryAllMaininfo; reordering it
	 * changes which field each index fills.
	 */
	private static final String MAIN_COLUMNS = "id, promulgator, promu_name, promu_pic_path, small_promu_pic_path, "
			+ "promu_pic_upd_time, published_time, terminal_type, content, info_type, location_a, comment_times, "
			+ "score, super_code";
	private static DailyReportManager instance;

	private DailyReportManager(Context context) {
		super(context, "dailyreport.db", null, DATABASE_VERSION);
	}

	public static synchronized DailyReportManager getInstance(Context context) {
		if (instance == null) {
			// The application context is kept, so the shared instance does not hold on to the
			// Activity that first asked for it.
			instance = new DailyReportManager(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The key (id, cache_type) lets the same item be cached once for each list type.
		db.execSQL("CREATE TABLE " + TABLE_MAIN + " (id TEXT, cache_type TEXT, promulgator TEXT, promu_name TEXT, "
				+ "promu_pic_path TEXT, small_promu_pic_path TEXT, promu_pic_upd_time TEXT, published_time TEXT, "
				+ "terminal_type TEXT, content TEXT, info_type TEXT, location_a TEXT, comment_times TEXT, score TEXT, "
				+ "super_code TEXT, PRIMARY KEY (id, cache_type))");
		// Pictures have no key; insertMainItem clears an item's pictures before adding them again,
		// and rowid keeps their order.
		db.execSQL("CREATE TABLE " + TABLE_PICTURE + " (id TEXT, info_id TEXT, picture_path TEXT, small_picture_path TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_COMMENT + " (id TEXT PRIMARY KEY, info_id TEXT, commentators TEXT, "
				+ "commentators_name TEXT, small_commentators_pic_path TEXT, commentators_pic_upd_time TEXT, "
				+ "commented_name TEXT, commented_info_type TEXT, commented_content TEXT, comment_content TEXT, "
				+ "comment_time TEXT, terminal_type TEXT)");
		db.execSQL("CREATE TABLE " + TABLE_HEAD + " (user_id TEXT PRIMARY KEY, small_path TEXT, upd_time TEXT, changed INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 某类缓存的全部项，按发布时间从新到旧（下标0最新）
	 */
	public synchronized ArrayList<MainListItemInfo> queryAllMaininfo(String cacheType) {
		ArrayList<MainListItemInfo> list = new ArrayList<MainListItemInfo>();
		SQLiteDatabase db = getReadableDatabase();
		// published_time is TEXT, so ORDER BY compares it as a string and times sort correctly
		// only if they sort as strings.
		Cursor c = db.rawQuery("SELECT " + MAIN_COLUMNS + " FROM " + TABLE_MAIN
				+ " WHERE cache_type = ? ORDER BY published_time DESC", new String[] { cacheType });
		try {
			while (c.moveToNext()) {
				MainListItemInfo info = new MainListItemInfo();
				info.id = c.getString(0);
				info.promulgator = c.getString(1);
				info.promu_name = c.getString(2);
				info.promu_pic_path = c.getString(3);
				info.small_promu_pic_path = c.getString(4);
				info.promu_pic_upd_time = c.getString(5);
				info.published_time = c.getString(6);
				info.terminal_type = c.getString(7);
				info.content = c.getString(8);
				info.info_type = c.getString(9);
				info.location_a = c.getString(10);
				info.comment_times = c.getString(11);
				info.score = c.getString(12);
				info.super_code = c.getString(13);
				list.add(info);
			}
		} finally {
			c.close();
		}
		// One picture query per item, ordered by rowid so pictures come back in the order
		// insertMainItem added them.
		for (MainListItemInfo info : list) {
			Cursor pc = db.rawQuery("SELECT id, info_id, picture_path, small_picture_path FROM " + TABLE_PICTURE
					+ " WHERE info_id = ? ORDER BY rowid", new String[] { info.id });
			try {
				while (pc.moveToNext()) {
					PictureGetInfo pic = new PictureGetInfo();
					pic.id = pc.getString(0);
					pic.info_id = pc.getString(1);
					pic.picture_path = pc.getString(2);
					pic.small_picture_path = pc.getString(3);
					info.pictureinfoList.add(pic);
				}
			} finally {
				pc.close();
			}
		}
		return list;
	}

	/**
	 * 插入或替换（按 id + 缓存类型）一项及其图片
	 */
	public synchronized void insertMainItem(MainListItemInfo info, String cacheType) {
		SQLiteDatabase db = getWritableDatabase();
		// The row and its picture set change together or not at all; pictures are replaced, not
		// merged.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("id", info.id);
			values.put("cache_type", cacheType);
			values.put("promulgator", info.promulgator);
			values.put("promu_name", info.promu_name);
			values.put("promu_pic_path", info.promu_pic_path);
			values.put("small_promu_pic_path", info.small_promu_pic_path);
			values.put("promu_pic_upd_time", info.promu_pic_upd_time);
			values.put("published_time", info.published_time);
			values.put("terminal_type", info.terminal_type);
			values.put("content", info.content);
			values.put("info_type", info.info_type);
			values.put("location_a", info.location_a);
			values.put("comment_times", info.comment_times);
			values.put("score", info.score);
			values.put("super_code", info.super_code);
			// replace removes any row with the same (id, cache_type) before inserting, so every
			// column is overwritten, null values included.
			db.replace(TABLE_MAIN, null, values);
			// Pictures carry only info_id, so this clears them for the item under every cache
			// type.
			db.delete(TABLE_PICTURE, "info_id = ?", new String[] { info.id });
			if (info.pictureinfoList != null) {
				for (PictureGetInfo pic : info.pictureinfoList) {
					ContentValues pv = new ContentValues();
					pv.put("id", pic.id);
					pv.put("info_id", info.id);
					pv.put("picture_path", pic.picture_path);
					pv.put("small_picture_path", pic.small_picture_path);
					db.insert(TABLE_PICTURE, null, pv);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 只保留某类缓存中最新的 keep 项
	 */
	public synchronized void deleteHistoryMainItem(int keep, String cacheType) {
		SQLiteDatabase db = getWritableDatabase();
		// Keeps the keep newest ids of one cache type and deletes the rest; keep 3 with 5 rows
		// drops the 2 oldest, and a negative keep means no SQLite limit, so nothing is deleted.
		db.execSQL("DELETE FROM " + TABLE_MAIN + " WHERE cache_type = ? AND id NOT IN (SELECT id FROM " + TABLE_MAIN
				+ " WHERE cache_type = ? ORDER BY published_time DESC LIMIT ?)",
				new Object[] { cacheType, cacheType, keep });
		deleteOrphanPictures(db);
	}

	public synchronized void deleteMainItems(ArrayList<String> ids, String cacheType) {
		SQLiteDatabase db = getWritableDatabase();
		// Each id is deleted for the given cache type only; a row under the other type stays.
		for (String id : ids) {
			db.delete(TABLE_MAIN, "id = ? AND cache_type = ?", new String[] { id, cacheType });
		}
		deleteOrphanPictures(db);
	}

	private void deleteOrphanPictures(SQLiteDatabase db) {
		// The subquery ignores cache_type, so an item cached under both types keeps its pictures
		// until both rows are gone.
		db.execSQL("DELETE FROM " + TABLE_PICTURE + " WHERE info_id NOT IN (SELECT id FROM " + TABLE_MAIN + ")");
	}

	public synchronized void UpdateMainItemScore(String infoId, String score) {
		ContentValues values = new ContentValues();
		values.put("score", score);
		// Updates the score for this id under every cache type.
		getWritableDatabase().update(TABLE_MAIN, values, "id = ?", new String[] { infoId });
	}

	/**
	 * 更新评论数
	 */
	public synchronized void UpdateMainItem(String infoId, String commentTimes) {
		ContentValues values = new ContentValues();
		values.put("comment_times", commentTimes);
		// Updates comment_times for this id under every cache type.
		getWritableDatabase().update(TABLE_MAIN, values, "id = ?", new String[] { infoId });
	}

	public synchronized void deleteCommentItems(ArrayList<String> commentIds) {
		SQLiteDatabase db = getWritableDatabase();
		for (String id : commentIds) {
			db.delete(TABLE_COMMENT, "id = ?", new String[] { id });
		}
	}

	/**
	 * 切换用户时清空全部缓存
	 */
	public synchronized void deleteTable() {
		SQLiteDatabase db = getWritableDatabase();
		db.delete(TABLE_MAIN, null, null);
		db.delete(TABLE_PICTURE, null, null);
		db.delete(TABLE_COMMENT, null, null);
		db.delete(TABLE_HEAD, null, null);
	}

	/**
	 * 用缓存项中每个发布人最新的头像地址和更新时间刷新 headpath：更新时间变了的记为 changed=1，
	 * 其余记为 0；新出现的发布人只记录不标记。
	 */
	public synchronized void updateHeadPath() {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			// All flags are reset first, so afterwards changed=1 marks only publishers whose time
			// differed in this run.
			db.execSQL("UPDATE " + TABLE_HEAD + " SET changed = 0");
			// 每个发布人取其最新一项（SQLite 中与 MAX 同行的列取自该行）
			Cursor c = db.rawQuery("SELECT promulgator, small_promu_pic_path, promu_pic_upd_time, MAX(published_time) FROM "
					+ TABLE_MAIN + " GROUP BY promulgator", null);
			try {
				while (c.moveToNext()) {
					String userId = c.getString(0);
					String path = c.getString(1);
					String updTime = c.getString(2);
					Cursor hc = db.rawQuery("SELECT upd_time FROM " + TABLE_HEAD + " WHERE user_id = ?",
							new String[] { userId });
					try {
						ContentValues values = new ContentValues();
						values.put("small_path", path);
						values.put("upd_time", updTime);
						// A publisher seen for the first time is stored with changed=0, since
						// there is no earlier time to compare.
						if (!hc.moveToFirst()) {
							values.put("user_id", userId);
							values.put("changed", 0);
							db.insert(TABLE_HEAD, null, values);
						} else {
							String oldTime = hc.getString(0);
							// Null-aware comparison: null to non-null counts as changed, null to
							// null does not; stored "A" against cached "B" sets changed=1.
							boolean changed = oldTime == null ? updTime != null : !oldTime.equals(updTime);
							values.put("changed", changed ? 1 : 0);
							db.update(TABLE_HEAD, values, "user_id = ?", new String[] { userId });
						}
					} finally {
						hc.close();
					}
				}
			} finally {
				c.close();
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 头像已更新的发布人的头像地址
	 */
	public synchronized ArrayList<String> getAllHeadPath() {
		ArrayList<String> list = new ArrayList<String>();
		// Only rows flagged by the last updateHeadPath with a non-empty path; deleteTable clears
		// these rows with the rest of the cache.
		Cursor c = getReadableDatabase().rawQuery("SELECT small_path FROM " + TABLE_HEAD
				+ " WHERE changed = 1 AND small_path IS NOT NULL AND small_path <> ''", null);
		try {
			while (c.moveToNext()) {
				list.add(c.getString(0));
			}
		} finally {
			c.close();
		}
		return list;
	}
}
