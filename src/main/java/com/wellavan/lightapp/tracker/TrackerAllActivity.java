/*
 * Shows one user's tracked locations for one day as a list. onCreate reads the user id, name and
 * date from the launching Intent, builds the views and a main-thread Handler, then starts a
 * TrackerHttpThread with a TarckerReqDayAll request. The reply comes back to the Handler, which
 * fills the LocAllDataAppAdapter and shows or hides the no-data label. Tapping a row opens
 * TrackerDetailMapActivity with the row position, name and date, and that screen reads the
 * position as an index into LocAllDataManager. The destroyed flag lets a late reply be dropped
 * once the activity is gone.
 */
package com.wellavan.lightapp.tracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.tracker.http.TarckerReqDayAll;
import com.wellavan.lightapp.tracker.http.TrackerHttpThread;
import com.wellavan.lightapp.tracker.http.TrackerRspDayAll;
import com.wellavan.lightapp.tracker.model.LocAllDataAppAdapter;
import com.wellavan.lightapp.tracker.model.LocListItem;

import java.util.ArrayList;
import java.util.HashMap;

public class TrackerAllActivity extends Activity {

	private ImageView topbar_left;
	private TextView topbar_center;
	private TextView topbar_right;
	private CustomDialog progressDialog;
	private Handler handler;
	private LocAllDataAppAdapter adapter;
	private ListView listview;
	
	/**
	 * Filled from Intent extras in onCreate; getStringExtra returns null for an absent extra, so
	 * these empty strings are overwritten either way.
	 */
	private String uid = "";
	private String uname = "";
	private String udate = "";
	
	private TextView tracker_nodata_text;
	
	/**
	 * Set in onDestroy and checked by the Handler, so a reply that arrives after teardown touches
	 * no views and no dialog.
	 */
	private boolean destroyed = false;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        Intent it = getIntent();
        this.uid = it.getStringExtra("userid");
        this.uname = it.getStringExtra("username");
        this.udate = it.getStringExtra("userdate");
        setContentView(R.layout.tracker_all_main);
        initView();
        // The Handler must exist before startGetAll hands it to the HTTP thread, and the adapter
        // it writes to is created by initListView; both run before the request starts.
        initHandler();
        initListView();
        startGetAll(this.udate,this.uid);
    }
	

	private void initView() {
		this.topbar_left = (ImageView)findViewById(R.id.tracker_topbar_left);
		this.topbar_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		this.topbar_center = (TextView)findViewById(R.id.tracker_topbar_center);
		// Name, date and the resource text are joined with no separator, so a missing extra shows
		// up as the text null.
		this.topbar_center.setText(this.uname + this.udate +"的" + getResources().getString(R.string.tracker_allloc));
		this.topbar_right = (TextView)findViewById(R.id.tracker_topbar_right);
		topbar_right.setText(R.string.tracker_map);
		topbar_right.setVisibility(View.GONE);
		
		this.tracker_nodata_text = (TextView)findViewById(R.id.tracker_nodata_text);
	}
	
	private void initListView() {
		this.listview = (ListView) findViewById(R.id.tracker_listView);
		this.adapter =  new LocAllDataAppAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the row position and is passed on unchanged as the index of the point to
				// show.
				startTrackerDetailMap(arg2);
			}
		});
	}


	private void initHandler() {
		// Built on the UI thread with the no-argument constructor, so it is bound to the main
		// Looper and handleMessage runs there, even though the HTTP thread posts to it.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					// Only what 4 is handled, with obj read as a TrackerRspDayAll; any other
					// message goes straight to super.handleMessage.
					case 4 :
						if (destroyed) {
							break;
						}
						dismissProgressDialog();
						TrackerRspDayAll loclistEvt = (TrackerRspDayAll)msg.obj;
						// A valid result can still carry a non-empty error message; that is shown
						// as a toast and the list is left untouched.
						if(loclistEvt.isValidResult()){
							if(loclistEvt.getErrorMsg()!= null && loclistEvt.getErrorMsg().length() > 0){
								Toast.makeText(TrackerAllActivity.this, "获取轨迹详情失败：" + loclistEvt.getErrorMsg(), Toast.LENGTH_SHORT).show();
								break;
							}
							ArrayList<LocListItem> its = loclistEvt.getAllItems();
							int sz = its.size();
							// Items are appended to whatever the adapter already holds, but the
							// label follows only this reply's count: 0 items shows it, 3 items
							// hides it.
							for(int i=0; i<sz; i++) {
								adapter.addItem(its.get(i));
							}
							if (sz == 0) {
								tracker_nodata_text.setVisibility(View.VISIBLE);
							} else {
								tracker_nodata_text.setVisibility(View.GONE);
							}
						}else{
							// On an invalid result the label is shown only if nothing was loaded
							// before, and the error toast is shown in every case.
							if (adapter.getCount() == 0) {
								tracker_nodata_text.setVisibility(View.VISIBLE);
							}
							Toast.makeText(TrackerAllActivity.this, "获取轨迹详情失败：" + loclistEvt.getErrorMsg(), Toast.LENGTH_SHORT).show();
						}
						break;
				}
				super.handleMessage(msg);
			}
		};
	}
	

	private void back(){
		// Both the top-left button and the back key end here: RESULT_OK goes to the caller, then
		// the screen closes with the slide animation.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	public void onBackPressed() {
		back();
	}
	

	@Override
	protected void onDestroy() {
		destroyed = true;
		adapter.clearAll();
		super.onDestroy();
	}


	private void startGetAll(String date, String uuid){
		
		// The token is read with an empty default, so a request is still sent when none is stored.
		String auth_code = ActivityUtil.getPreference(this, "_token","");
		showProgressDialog();
		HashMap<String, String> hm = new HashMap<String, String>(3);
		hm.put("qdate", date);
		hm.put("uid", uuid);
		TarckerReqDayAll kqevent = new TarckerReqDayAll(auth_code,hm);
		// The request runs on its own thread; its result reaches the Handler above, which
		// dismisses the dialog shown here.
		TrackerHttpThread t = new TrackerHttpThread(handler,kqevent);
		t.start();
	}
	
	
	private void showProgressDialog() {
    	// A new dialog is built only when none is on screen, so repeated calls do not stack
    	// dialogs.
    	if (progressDialog == null || !progressDialog.isShowing()) {
    		progressDialog = new CustomDialog(this);
			progressDialog.setMessage("");
			progressDialog.show(false);
    	}
    }

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Dropping the reference lets the next showProgressDialog build a fresh dialog.
			progressDialog = null;
		}
    }
	
	private void startTrackerDetailMap(int index) {
		Intent it = new Intent(this, TrackerDetailMapActivity.class);
		it.putExtra("locname", this.uname);
		it.putExtra("locindex", index);
		it.putExtra("locdata",this.udate);
		startActivity(it);
	}
}
