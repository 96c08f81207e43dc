/*
 * Keeps NoteItem records in a local database opened through DbUtils with the configuration from
 * NotesConfig, behind one lazily created shared instance. Loading reads all notes newest-first by
 * modifytime, records the newest and oldest modifytime in NotesConfig's static fields, then
 * re-sorts the list for display. The other methods save, update or delete rows and log or print
 * database errors instead of throwing them.
 */
package com.wellavan.lightapp.notes.model;

import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.util.Log;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class NotesDataManager {
	private NotesConfig nconfig;
	private DbUtils mDb;
	
	private NotesDataManager() {
		nconfig = new NotesConfig(ExmobiApp.getInstance()
				.getApplicationContext());
		mDb = DbUtils.create(nconfig.getDaoConfig());
	}
	private static NotesDataManager sInstance;
	/**
	 * Creates the instance on the first call; later calls return the same object and database
	 * handle.
	 */
	public static NotesDataManager getInstance()
	{
		if (sInstance == null)
			sInstance = new NotesDataManager();
		return sInstance;
	}
	public ArrayList<NoteItem> initDataFromDb() {
		ArrayList<NoteItem> dataList = new ArrayList<NoteItem>(10);
		
		try {
			List<NoteItem> list = mDb.findAll(Selector.from(NoteItem.class).orderBy("modifytime", true));	//降序，最新的在最前
			if (list != null) {
				dataList.addAll(list);
			}
		} catch (DbException e) {
			Log.i("NotesDataManager:数据库获取数据失败!");
		}
		
		// The query is descending by modifytime, so index 0 holds the newest and the last index
		// the oldest; both are read before the re-sort reorders the list. An empty or failed query
		// sets both to empty strings.
		if (dataList.size() > 0) {
			NotesConfig.notesLatestTime= dataList.get(0).modifytime;	    //查询为降序，所以[0]为最新,最后一个[size-1]为最久
			NotesConfig.notesOldestTime = dataList.get(dataList.size() - 1).modifytime;
			NotesUtil.sortNotesByTime(dataList);
		} else {
			NotesConfig.notesLatestTime= "";
			NotesConfig.notesOldestTime = "";
		}
		
		return dataList;
	}
	
	public void insertNoteItems(ArrayList<NoteItem> noteItem){
		try {
			mDb.saveAll(noteItem);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	//按id删除notesItem
	public void removeNoteByid(String id){
		try {
			mDb.deleteById(NoteItem.class,id);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	//按修改时间删除notesItem，只保留最新的rows条
	public void deleteNoteItems(int rows){
		
		try {
			// The subquery takes the modifytime of the note at offset rows, the (rows+1)th newest;
			// deleting that time and older keeps the newest rows, so rows=50 keeps 50. Notes
			// sharing that time are all deleted, and with rows or fewer notes the subquery is null
			// and nothing matches.
			String sql = "delete from notestable where modifytime <= "
				+ "(select   modifytime   from  notestable order by modifytime desc limit 1 OFFSET "
				+ rows + ")";
			
			mDb.execNonQuery(sql);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	//保存notesItem的已读状态
	public void setReadStatus(NoteItem noteItem) {
		try {
			mDb.saveOrUpdate(noteItem);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	
	/**删除(清空)NoteItem表中所有数据*/
	public void deleteAlldata() {
		try {
			mDb.deleteAll(NoteItem.class);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
}
