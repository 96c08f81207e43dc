/*
 * Searches notes on the server by a typed phrase and lists the matches with the same adapter and
 * detail screen that the main list uses. A search clears the results and sends one request with a
 * fresh Handler that forwards the reply to the shared handler. Notes opened and read here are
 * marked in the store, and their ids are gathered in the adapter's readedids. back() returns that
 * map to the caller as RESULT_CODE_SETSTATUS_SEARCH. The cancel label switches between cancel and
 * search as the text empties or fills, and the click handler reads that label to decide what a tap
 * does.
 */
package com.wellavan.lightapp.notes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class NotesSearchActivity extends Activity implements View.OnClickListener {
	private EditText searchEt;
	private TextView cancelTv;
	private ImageView cancelImg;
	private LinearLayout ll_nodata;
	private CustomListview listView;

	private String queryStr;
	
	private NotesDataAdapter adapter;
	private ArrayList<NoteItem> dataList;
	
	private Handler handler;
	// Receives the reply of the latest search only; replies to older searches are dropped.
	private Handler searchHandler;
	/**
	 * Saves the clicked list position, which has a header offset of one, so onActivityResult can
	 * find the opened note at mPosition-1.
	 */
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.notes_layout_search);
		
		// The handler comes first because initView gives it to the adapter.
		initHandler();
		initView();
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler= new Handler(){

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case 1:
						NotesRspGetDataListEvt getDataListRsp = (NotesRspGetDataListEvt) msg.obj;
						if (getDataListRsp.isValidResult()) {
							ArrayList<NoteItem> notesDataList = getDataListRsp.getNoteItems();
							if(notesDataList != null) {
								if (notesDataList.size() > 0) {
									// Search requests are sent with the refresh flag false, so
									// results are appended to dataList, which search() cleared
									// beforehand. An empty reply shows the no-data panel instead
									// of the list.
									if (!getDataListRsp.isRefresh) {
										dataList.addAll(notesDataList);
									}
									NotesUtil.sortNotesByTime(dataList);
									ll_nodata.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
									adapter.notifyDataSetChanged();
								} else {
									ll_nodata.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}
							}
						}
						break;
					case 3:
						NotesRspSetReadStatusEvt setReadStatusRsp = (NotesRspSetReadStatusEvt) msg.obj;
						if(setReadStatusRsp.isValidResult()) {							
							if("1".equals(setReadStatusRsp.code)) {
								adapter.setReadStatusEnd();
							}else {
								Toast.makeText(NotesSearchActivity.this, "状态置换失败:"+setReadStatusRsp.errorMsg, Toast.LENGTH_LONG).show();
							}
						}else {
							Toast.makeText(NotesSearchActivity.this, "状态置换失败", Toast.LENGTH_LONG).show();
						}
						break;
				}
				
			}
			
		};
	}

	private void initView() {
		searchEt = (EditText) findViewById(R.id.notes_id_et_searchtext);

		showInput(searchEt);

		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handle = false;
		          // IME_ACTION_UNSPECIFIED is accepted too, so an Enter key that sends no search
		          // action still starts a search.
		          if(actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED){
		        	  search();
		        	  handle = true;
		          }
		          return handle;
			}
		});

		searchEt.addTextChangedListener(new TextWatcher() {
			// True while the box is empty. The label only changes when the text moves between
			// empty and non-empty, not on every keystroke.
			private boolean isnull = true;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s)) {
					if (!isnull) {
						cancelTv.setText(R.string.customer_str_cancel);
						isnull = true;
						
						// Emptying the box also drops the previous results and hides the no-data
						// panel.
						dataList.clear();
						ll_nodata.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
				} else if (isnull) {
					cancelTv.setText(R.string.customer_str_search);
					isnull = false;
				}
			}
		});

		cancelTv = (TextView) findViewById(R.id.notes_id_tv_cancel);
		cancelTv.setOnClickListener(this);

		cancelImg = (ImageView) findViewById(R.id.notes_id_img_cancel);
		cancelImg.setOnClickListener(this);
		
		ll_nodata = (LinearLayout) findViewById(R.id.notes_id_search_nodata);
		
		listView = (CustomListview) findViewById(R.id.notes_id_search_listView);
		dataList = new ArrayList<NoteItem>(1);
		adapter = new NotesDataAdapter(this,dataList,handler);
		listView.setAdapter(adapter);
		listView.hiddenMore();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(position-1 < dataList.size()) {
					mPosition = position;
					NoteItem noteitem = dataList.get(position - 1);
					Intent it = new Intent(NotesSearchActivity.this,NotesDetailActivity.class);
					it.putExtra("noteitem", noteitem);
					it.putExtra("openurl", Global.getLoginServerUrl() + noteitem.detailurl);
					it.putExtra("fromList", true);
					startActivityForResult(it,0);
					overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				}
			}
			
		});
	}

	@SuppressLint("HandlerLeak")
	private void toGeData(){
		HashMap<String,String> jsonhashmap = new HashMap<String,String>();
		jsonhashmap.put("condition.likeCondition", queryStr);
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		NotesReqGetDataListEvt getDataListEvt=new NotesReqGetDataListEvt(auth_code, false,jsonhashmap);
		// Each search makes a new handler and saves it in searchHandler before the thread starts.
		searchHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// If a second search starts before the first reply arrives, searchHandler already
				// points to the newer handler, so the older one's check fails and its reply never
				// reaches handler.
				if (this == searchHandler) {
					handler.handleMessage(msg);
				}
			}
		};
		new NotesHttpThread(searchHandler,getDataListEvt).start();
	}
	
	private void search() {
		String text = searchEt.getText().toString().trim();
		// Blank or whitespace-only input sends no request and keeps the current results.
		if(text.length() > 0) {
			queryStr = text;
			dataList.clear();
			
			toGeData();
			hideInput();
		}
	}
	
	private void showInput(EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();

		showInputEx();
	}

	private void showInputEx() {
		// The keyboard request waits 100 ms after focus is requested rather than running right
		// after, still inside onCreate.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager inputMethodManager = (InputMethodManager) NotesSearchActivity.this
						.getSystemService("input_method");
				inputMethodManager.showSoftInput(searchEt,
						InputMethodManager.SHOW_FORCED);
			}
		}, 100L);
	}

	private void hideInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService("input_method");
		// With no focused view there is no window token to hide the keyboard from, so nothing is
		// done.
		if (this.getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(this
					.getCurrentFocus().getWindowToken(), 0);
		}
	}
	
	@Override
	public void onBackPressed() {
		back();
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		
		switch (view.getId()) {
		case R.id.notes_id_tv_cancel:
			// The label set by the text watcher decides the action: "search" runs a search, and
			// otherwise the tap closes the keyboard and leaves.
			if (this.getString(R.string.customer_str_search).equals(
					cancelTv.getText().toString())) {
				search();
			} else {
				hideInput();
				back();
			}

			break;
		case R.id.notes_id_img_cancel:
			String text = searchEt.getText().toString();
			if(text.length()>0) {
				searchEt.setText("");
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode) {
			case NotesConfig.RESULT_CODE_SETSTATUS:
				// Only a RESULT_CODE_SETSTATUS result from the detail screen is handled. The note
				// is marked read in memory and in the store, and its id is kept in readedids for
				// the caller.
				dataList.get(mPosition-1).status = true;
				NotesDataManager.getInstance().setReadStatus(dataList.get(mPosition-1));
				adapter.readedids.put(dataList.get(mPosition-1).id,dataList.get(mPosition-1).id);
				adapter.notifyDataSetChanged();
				break;
		}
		
	}
	
	private void back() {
		// The result has to be set before finish() to reach the caller. It reuses the launching
		// intent, and it is set only when at least one note was read here.
		if(!adapter.readedids.isEmpty()) {
			setResult(NotesConfig.RESULT_CODE_SETSTATUS_SEARCH,getIntent().putExtra("readedids", adapter.readedids));
		}
		finish();
		overridePendingTransition(android.R.anim.fade_in,R.anim.slide_down_out);
	}

}
