/*
 * Holds notes module settings: a static download directory and database name, result codes, and a
 * per-instance xUtils database configuration. The constructor also overwrites the static dbdir
 * from the global file root, so creating any instance changes dbdir for every reader. getDaoConfig
 * returns the configuration built there, which uses database version 1.
 */
package com.wellavan.lightapp.notes.model;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.os.Global;
import com.lidroid.xutils.DbUtils;

public class NotesConfig {
	
	//本地保存最新一条公告时间
	public static String notesLatestTime;
	
	//本地保存最旧一条公告时间
	public static String notesOldestTime;
	
	public static String dbdir = "";
	public static String dbname = "notesdb.db";
	//附件下载目录
	public static String downloadDir = EventObj.SYSTEM_DIRECTORY_DATA_TMP + "/";	
	private DbUtils.DaoConfig dc;
	
	public static final int RESULT_CODE_SETSTATUS = 30;
	
	public static final int RESULT_CODE_SETSTATUS_SEARCH = 50;
	
	public static final int FILEDOWN_PROGRESS_UPDATE = 40;
	
	public NotesConfig(Context context) {
		super();
		dbdir = Global.getGlobal().getFileRootPath() + "data/db/";
		dc = new DbUtils.DaoConfig(context);
		dc.setDbDir(dbdir);
		dc.setDbName(dbname);
		dc.setDbVersion(1);
	}

	/**
	 * 获取db配置信息
	 * @return
	 */
	public DbUtils.DaoConfig getDaoConfig()
	{
		return dc;
	}

	
}
