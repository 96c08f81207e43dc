/*
 * Lists the days for which one user has tracking history, loaded page by page. onCreate reads the
 * user id and name, shows a progress dialog and requests page 1 through TrackerHttpThread. Replies
 * come back to the main-thread Handler, which appends them to LocHistoryDataManager, advances
 * PageNumber and shows or hides the list's load-more control against the reported total. The
 * load-more callback requests the next page with the same parameters. Choosing a day opens
 * TrackerMapActivity for that user and date, then closes this screen.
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
import android.widget.TextView;

import com.welmerex.dailyreport.view.LoadMoreListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.im.activity.AlertDialog;
import com.wellavan.lightapp.tracker.http.TarckerReqHistoryLoc;
import com.wellavan.lightapp.tracker.http.TrackerHttpThread;
import com.wellavan.lightapp.tracker.http.TrackerRspHistoryLocEvt;
import com.wellavan.lightapp.tracker.model.LocHistoryDataAppAdapter;
import com.wellavan.lightapp.tracker.model.LocHistoryDataManager;
import com.wellavan.lightapp.tracker.model.LocHistoryItem;

import java.util.ArrayList;
import java.util.HashMap;

public class TrackerHistoryActivity extends Activity {

	
	/**
	 * Rows requested per page, sent as the rows parameter of every request.
	 */
	public static int PageRow = 365;
	private ImageView topbar_left;
	private TextView topbar_center;
	private TextView topbar_right;

	private CustomDialog progressDialog;
	private Handler handler;
	
	private LoadMoreListview listview;
	
	
	private LocHistoryDataManager dManager;
	private MyAlertDialog alertDialog;
	
	private String uid = "";
	private String uname = "";
	
	private LocHistoryDataAppAdapter adapter;
	
	private TextView tracker_nodata_text;
	
	/**
	 * Next page to request. It starts at 1 and advances only after a valid, error-free reply, so a
	 * failed page is asked for again on the next load-more.
	 */
	public int PageNumber = 1;
	/**
	 * Total reported by the latest valid reply, compared with the number of rows held in
	 * LocHistoryDataManager.
	 */
	public int totalRows = 0;
	
	private boolean destroyed = false;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        Intent it = getIntent();
        this.uid = it.getStringExtra("userid");
        this.uname = it.getStringExtra("username");
        setContentView(R.layout.tracker_histroy_main);
        initView();
        initHandler();
        initListView();
        // The dialog is shown only for the first page; load-more requests run without one, though
        // the Handler still dismisses it if it is showing.
        showProgressDialog();
        startGetHisList("",PageNumber,PageRow,this.uid); 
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
		this.topbar_center.setText(this.uname +"的" + getResources().getString(R.string.tracker_map_history));
		this.topbar_right = (TextView)findViewById(R.id.tracker_topbar_right);
		topbar_right.setVisibility(View.GONE);
		
		this.tracker_nodata_text = (TextView)findViewById(R.id.tracker_nodata_text);
	}
	
	
	private void initListView() {
		this.listview = (LoadMoreListview) findViewById(R.id.tracker_listView);
		this.adapter =  new LocHistoryDataAppAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The clicked position is read as a position in LocHistoryDataManager, not in the
				// adapter.
				LocHistoryItem item = dManager.getItem(arg2);
				startTrackerMap(item);
				
				// Runs after startTrackerMap has already started the map and finished this
				// activity; the listener is optional.
				if(dManager.getOnFinishListener() != null) {
					dManager.getOnFinishListener().onFinish();
				}
			}
		});
		listview.setonHistoryListener(new LoadMoreListview.onHistoryListener() {
			@Override
			public void onHistory() {
				startGetHisList("",PageNumber,PageRow,uid); 
			}
		});
		// Load-more stays hidden until the first reply shows whether more rows exist.
		listview.hiddenMore();
		this.dManager = LocHistoryDataManager.getInstance();
	}
	

	
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					// Only what 3 is handled, with obj read as a TrackerRspHistoryLocEvt.
					case 3 :
						if (destroyed) {
							break;
						}
						dismissProgressDialog();
						
						// The list's loading state is ended for every reply, success or failure,
						// so another load-more can be triggered.
						listview.onHistoryComplete();
						TrackerRspHistoryLocEvt loclistEvt = (TrackerRspHistoryLocEvt)msg.obj;
						if(loclistEvt.isValidResult()){
							// An error message on a valid result opens the AlertDialog activity,
							// and nothing is added or counted.
							if(loclistEvt.getErrorMsg()!= null && loclistEvt.getErrorMsg().length() > 0){
								Intent intent = new Intent(TrackerHistoryActivity.this, AlertDialog.class);
				    			intent.putExtra("title", "提示");
				    			intent.putExtra("msg", "获取历史轨迹数据失败：" + loclistEvt.getErrorMsg());
				    			startActivity(intent);
								break;
							}
							ArrayList<LocHistoryItem> its = loclistEvt.getAllItems();
							totalRows = loclistEvt.getTotalCount();
							dManager.addItems(its);
							// For example, with a reported total of 400 and 365 rows held after
							// page 1, load-more is shown; once page 2 brings the count to 400, it
							// is hidden.
							if(dManager.getCount() >= totalRows) {
								listview.hiddenMore();
							}else {
								listview.showMore();
							}
							// The no-data label follows the server's total, not the number of rows
							// in this page.
							if (totalRows == 0) {
								tracker_nodata_text.setVisibility(View.VISIBLE);
							} else {
								tracker_nodata_text.setVisibility(View.GONE);
							}
							PageNumber++;
						}else{
							// On failure the label appears only if the adapter is still empty, and
							// PageNumber stays where it was.
							if (adapter.getCount()==0) {
								tracker_nodata_text.setVisibility(View.VISIBLE);
							}
							Intent intent = new Intent(TrackerHistoryActivity.this, AlertDialog.class);
			    			intent.putExtra("title", "提示");
			    			intent.putExtra("msg", "获取历史轨迹数据失败：" + loclistEvt.getErrorMsg());
			    			startActivity(intent);
						}
						break;
				}
				super.handleMessage(msg);
			}
		};
		
	}
	

	private void back(){
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	

	@Override
	protected void onDestroy() {
		destroyed = true;
		adapter.clearAll();
		super.onDestroy();
	}

	public void onBackPressed() {
		back();
	}
	

	private void startGetHisList(String date, int pageNum, int PageRow, String uuid){
		
		String auth_code = ActivityUtil.getPreference(this, "_token","");
		HashMap<String, String> hm = new HashMap<String, String>(4);
		hm.put("qdate", date);
		// Numbers are sent as decimal strings; both callers pass an empty qdate.
		hm.put("page", pageNum+"");
		hm.put("rows", PageRow+"");
		hm.put("uid", uuid);
		
		TarckerReqHistoryLoc kqevent = new TarckerReqHistoryLoc(auth_code,hm);
		TrackerHttpThread t = new TrackerHttpThread(handler,kqevent);
		t.start();
	}
	
	
	private void showProgressDialog() {
    	if (progressDialog == null || !progressDialog.isShowing()) {
    		progressDialog = new CustomDialog(this);
			progressDialog.setMessage("");
			progressDialog.show(false);
    	}
    }

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
    }
	
	private void startTrackerMap(LocHistoryItem item) {
		Intent it = new Intent(this, TrackerMapActivity.class);
		// With a null item, the map is opened with no extras.
		if (item != null) {
			it.putExtra("userid", uid);
			it.putExtra("username", uname);
			it.putExtra("userdate", item.data_date);
		}
		
		startActivity(it);
		// This screen finishes right after the map is started, so the user does not come back to
		// the history list.
		back();
	}

	
	public interface onFinishListener {
		public void onFinish();
	}
}
