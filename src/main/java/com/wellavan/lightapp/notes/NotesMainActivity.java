/*
 * Shows a list of notes that starts from the local cache and then asks the server for newer notes
 * on pull-to-refresh and for older ones on history paging. Each request runs on a NotesHttpThread
 * that reports back to one Handler. The handler removes notes the server marks deleted, merges the
 * new page into the list, and moves the shared NotesConfig time bounds. It also saves refreshed
 * notes through NotesDataManager. Opening a note or the search screen uses startActivityForResult,
 * and onActivityResult then marks the notes that were read.
 */
package com.wellavan.lightapp.notes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.notes.http.NotesHttpThread;
import com.wellavan.lightapp.notes.http.event.NotesReqGetDataListEvt;
import com.wellavan.lightapp.notes.http.event.NotesRspGetDataListEvt;
import com.wellavan.lightapp.notes.http.event.NotesRspSetReadStatusEvt;
import com.wellavan.lightapp.notes.model.NoteItem;
import com.wellavan.lightapp.notes.model.NotesConfig;
import com.wellavan.lightapp.notes.model.NotesDataAdapter;
import com.wellavan.lightapp.notes.model.NotesDataManager;
import com.wellavan.lightapp.notes.model.NotesUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class NotesMainActivity extends Activity implements View.OnClickListener {
	private ImageView topbar_left, topbar_right;
	private CustomListview listview;
	private ArrayList<NoteItem> noteitemList;
	private NotesDataAdapter notesAdapter;
	private Handler handler;
	/**
	 * Page size for both request kinds; also the batch size that decides whether "more" is
	 * offered, and the size passed to deleteNoteItems when refreshed notes push the list over it.
	 */
	private int LIMIT = 50;
	private int mPosition;
	/**
	 * Set in the item click so that a RESULT_CODE_SETSTATUS result from the detail screen knows
	 * which note to mark read.
	 */
	private NoteItem mOpenedItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.notes_layout_main);
		// The handler must exist before initView, because the adapter and every request made there
		// take it.
		initHandler();
		initView();
	}

	@SuppressLint("NewApi")
	private void initView() {
		topbar_left = (ImageView) findViewById(R.id.notes_topbar_img_left);
		topbar_left.setOnClickListener(this);
		
		TextView topAction = (TextView)findViewById(R.id.notes_topbar_tv_center);
		topAction.setText(R.string.notes_string_title);
		
		topbar_right = (ImageView) findViewById(R.id.notes_topbar_img_right);
		topbar_right.setOnClickListener(this);
		
		// Fills noteitemList before the adapter is built, so the adapter wraps this same list and
		// later edits show after notifyDataSetChanged.
		loadDataFromCache();
		
		listview = (CustomListview) findViewById(R.id.notes_id_main_listView);
		notesAdapter = new NotesDataAdapter(this,noteitemList,handler);		
		listview.setAdapter(notesAdapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are one past the data index because of the list's header row, so
				// position 1 opens noteitemList.get(0).
				if(position-1 < noteitemList.size()) {
					mPosition = position;
					NoteItem noteitem = noteitemList.get(position - 1);
					mOpenedItem = noteitem;
					Intent it = new Intent(NotesMainActivity.this,NotesDetailActivity.class);
					it.putExtra("noteitem", noteitem);
					// The detail URL is the login server URL with the note's detailurl appended.
					it.putExtra("openurl", Global.getLoginServerUrl() + noteitem.detailurl);
					it.putExtra("fromList", true);
					startActivityForResult(it,0);
					overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				}				
			}			
		});
		listview.setonRefreshListener(new CustomListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				toRefresh();
				
			}				
		});
		listview.setonHistoryListener(new CustomListview.onHistoryListener() {
			@Override
			public void onHistory() {
				toHistory();
			}				
		});
		listview.hiddenMore();
		
		listview.setHeadViewBackgroundResource(R.color.notes_bg);
		listview.setFooterViewBackgroundResource(R.color.notes_bg);
		
		listview.showRefresh();
	}
	
	
	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler =new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// what 1 carries a list reply and what 3 a read-status reply; other codes are
				// ignored.
				switch (msg.what) {
					case 1:
						NotesRspGetDataListEvt getDataListRsp = (NotesRspGetDataListEvt) msg.obj;
						if (getDataListRsp.isValidResult()) {
							ArrayList<String> delNoteList = getDataListRsp.getDelNoteItems();
							// Deletions are applied before the new page is merged, so the next
							// steps see the list without them.
							if(delNoteList != null && delNoteList.size() > 0) {
								deleteDelNotes(delNoteList);
							}
							ArrayList<NoteItem> notesDataList = getDataListRsp.getNoteItems();
							if(notesDataList != null) {
								// noteitemList.size() is read before the merge below. With LIMIT
								// 50, an empty list and a refresh returning 50 notes shows "more";
								// a refresh returning 30, or any refresh of a non-empty list,
								// hides it.
								if (getDataListRsp.isRefresh && noteitemList.size() == 0&& notesDataList.size() >= LIMIT) {
									listview.showMore();
								}else {
									listview.hiddenMore();
								}
								// For history pages, a full page means more may follow: 50 shows
								// "more", 49 hides it.
								if(!getDataListRsp.isRefresh) {
									if(notesDataList.size() < LIMIT) {
										listview.hiddenMore();
									}else {
										listview.showMore();
									}
								}
								if(notesDataList.size() > 0) {
									// The times are compared as strings. The first item is taken
									// as the newest and the last as the oldest, and an empty bound
									// counts as unset and is always replaced.
									if("".equalsIgnoreCase(NotesConfig.notesLatestTime) || notesDataList.get(0).modifytime.compareTo(NotesConfig.notesLatestTime)>0) {
										NotesConfig.notesLatestTime = notesDataList.get(0).modifytime;
									}
									
									if("".equalsIgnoreCase(NotesConfig.notesOldestTime) || NotesConfig.notesOldestTime.compareTo(notesDataList.get(notesDataList.size() - 1).modifytime)>0) {
										NotesConfig.notesOldestTime = notesDataList.get(notesDataList.size() - 1).modifytime;
									}
									// Refreshed notes go to the store and to the front of the
									// list. History pages are only appended in memory, and sorting
									// afterwards fixes the order either way.
									if(getDataListRsp.isRefresh) {
										NotesDataManager.getInstance().insertNoteItems(notesDataList);
										noteitemList.addAll(0, notesDataList);
										if(noteitemList.size() > LIMIT) {
											// noteitemList keeps all its items; only
											// deleteNoteItems is called with LIMIT.
											NotesDataManager.getInstance().deleteNoteItems(LIMIT);
										}
									}else {
										noteitemList.addAll(notesDataList);
									}
									
									NotesUtil.sortNotesByTime(noteitemList);
								}
								
							}
							notesAdapter.notifyDataSetChanged();
						}
						// Runs even when the result is invalid, so the refresh or history
						// indicator always finishes.
						if (getDataListRsp.isRefresh) {
							listview.onRefreshComplete("");
						} else {
							listview.onHistoryComplete();
						}
						break;
					case 3:
						NotesRspSetReadStatusEvt setReadStatusRsp = (NotesRspSetReadStatusEvt) msg.obj;
						if(setReadStatusRsp.isValidResult()) {							
							if("1".equals(setReadStatusRsp.code)) {
								notesAdapter.setReadStatusEnd();
							}else {
								Toast.makeText(NotesMainActivity.this, "状态置换失败:"+setReadStatusRsp.errorMsg, Toast.LENGTH_LONG).show();
							}
						}else {
							Toast.makeText(NotesMainActivity.this, "状态置换失败", Toast.LENGTH_LONG).show();
						}
						break;
				}
			}
		};
	}
	
	private void toRefresh() {
		HashMap<String,String> jsonhashmap = new HashMap<String,String>();
		jsonhashmap.put("condition.limit", String.valueOf(LIMIT));
		jsonhashmap.put("condition.isRefresh", "true");
		jsonhashmap.put("condition.startTime", NotesConfig.notesLatestTime);
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		// The refresh flag goes both into the query map and into the event, and the handler reads
		// it back from the reply as isRefresh.
		NotesReqGetDataListEvt getDataListEvt=new NotesReqGetDataListEvt(auth_code, true,jsonhashmap);
		new NotesHttpThread(handler,getDataListEvt).start();
	}
	
	private void toHistory() {
		HashMap<String,String> jsonhashmap = new HashMap<String,String>();
		jsonhashmap.put("condition.limit", String.valueOf(LIMIT));
		jsonhashmap.put("condition.isRefresh", "false");
		// History pages start from the oldest known time, while refresh starts from the latest.
		jsonhashmap.put("condition.startTime", NotesConfig.notesOldestTime);
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		NotesReqGetDataListEvt getDataListEvt=new NotesReqGetDataListEvt(auth_code, false,jsonhashmap);
		new NotesHttpThread(handler,getDataListEvt).start();
	}

	private void loadDataFromCache() {
		noteitemList = NotesDataManager.getInstance().initDataFromDb();
	}
	
	private void deleteDelNotes(ArrayList<String> ids) {
		for(int i=0;noteitemList != null && i<noteitemList.size();i++) {
			NoteItem noteitem = noteitemList.get(i);
			if(ids.contains(noteitem.id)) {
				// Stepping i back keeps the index on the element that shifted into the freed slot.
				// Removing index 2 moves the old index 3 to 2, which is then checked next.
				noteitemList.remove(i);
				--i;
				NotesDataManager.getInstance().removeNoteByid(noteitem.id);
			}
		}
	}
	
	private void back() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case NotesConfig.RESULT_CODE_SETSTATUS:
			// RESULT_CODE_SETSTATUS comes from the detail screen opened by the item click, so
			// mOpenedItem is the note just viewed.
			mOpenedItem.status = true;
			NotesDataManager.getInstance().setReadStatus(mOpenedItem);
			notesAdapter.notifyDataSetChanged();
			break;
		case NotesConfig.RESULT_CODE_SETSTATUS_SEARCH:
			@SuppressWarnings("unchecked")
			HashMap<String,String> readedids = (HashMap<String,String>) data.getSerializableExtra("readedids");
			if(!(readedids == null)) {
				if(noteitemList != null) {
					for(int i=0;i<noteitemList.size();i++) {
						NoteItem tempItem = noteitemList.get(i);
						if(readedids.containsKey(tempItem.id)) {
							tempItem.status=true;
						}
					}
					notesAdapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.notes_topbar_img_left:
			back();
			break;
		case R.id.notes_topbar_img_right:
			// The search screen reports read notes back as RESULT_CODE_SETSTATUS_SEARCH, which
			// onActivityResult merges into this list.
			Intent searchitent = new Intent(this, NotesSearchActivity.class);
			startActivityForResult(searchitent, 0);
			overridePendingTransition(R.anim.slide_down_in,android.R.anim.fade_out);			
			break;
		}
	}
}
