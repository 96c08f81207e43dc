/*
 * Shows the daily reports for one id and a date or date range, along with the comments on each
 * report. A refresh sends a statistics-list request; a valid non-empty list triggers one comment
 * request covering every item. The handler merges the returned comments into commentListHasMap
 * before ending the refresh. Both requests run on DailyReportHttpThread and report back to the
 * same handler. Tapping an item opens ReportWithCommentActivity, and its result updates the stored
 * comment count and starts a new reload.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.dailyreport.database.DailyReportManager;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.ReqGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.ReqGetPersionalStaticsListEvt;
import com.welmerex.dailyreport.http.event.RspGetCommentInfoEvt;
import com.welmerex.dailyreport.http.event.RspGetPersionalStaticsListEvt;
import com.welmerex.dailyreport.model.CommentGetInfo;
import com.welmerex.dailyreport.model.CommentReqInfo;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.view.CustomAdapter;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.imobii.client.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 显示日报列表
 * 
 */
public class ReportListActivity extends Activity {
	private CustomAdapter customAdapter;
	private CustomListview reportListView;
	private Handler handler;
	private String id;
	private String date;
	private String endDate;
	private ArrayList<MainListItemInfo> mainInfo;
	/**
	 * Comments per report id, kept across refreshes so that new results are appended rather than
	 * replacing what is cached.
	 */
	private HashMap<String, ArrayList<CommentGetInfo>> commentListHasMap;
	/**
	 * List position of the last tapped item, read in onActivityResult to find the entry to update;
	 * position p maps to mainInfo index p - 1.
	 */
	private int mPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daily_activity_report_list);
		DailyUtils.actList.add(this);
		initial();
		iniHandler();
		commentListHasMap = new HashMap<String, ArrayList<CommentGetInfo>>();

		// Comes after the handler and map are set up, so both exist once the refresh listener can
		// call sendReq.
		reportListView.showRefresh();
	}

	private void initial() {
		id = getIntent().getStringExtra("ID");
		date = getIntent().getStringExtra("DATE");
		endDate = getIntent().getStringExtra("ENDDATE");

		ImageView topbar_left = (ImageView) findViewById(R.id.topbar_img_left);
		topbar_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView topbar_center = (TextView) findViewById(R.id.topbar_tv_center);
		topbar_center.setText("日报");
		ImageView topbar_right = (ImageView) findViewById(R.id.topbar_img_right);
		topbar_right.setVisibility(View.INVISIBLE);

		reportListView = (CustomListview) findViewById(R.id.reportListView);
		mainInfo = new ArrayList<MainListItemInfo>();
		customAdapter = new CustomAdapter(ReportListActivity.this, mainInfo);
		customAdapter.listview = reportListView;
		reportListView.setAdapter(customAdapter);
		reportListView.hiddenMore();
		reportListView.setonRefreshListener(new CustomListview.OnRefreshListener() {

			public void onRefresh() {
				sendReq();
			}
		});
		reportListView
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(ReportListActivity.this,
								ReportWithCommentActivity.class);
						intent.putExtra("mainiteminfo",
								(Serializable) mainInfo.get(position - 1));
						intent.putExtra("data_type", 0);
						intent.putExtra("isFromStatistics", true);
						mPosition = position;
						startActivityForResult(intent, 0);

					}
				});
	}

	private void iniHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case DailyReportEvent.GETPERSIONALSTATICSLIST_EVENT:
					RspGetPersionalStaticsListEvt rspEvt = (RspGetPersionalStaticsListEvt) msg.obj;
					if (rspEvt.isValidResult()) {
						// This replaces mainInfo and hands the new list to the adapter at once.
						// The refresh ends only after the comment response, or here
						// when the list is empty or invalid.
						mainInfo = rspEvt.getMainInfoList();
						customAdapter.setData(mainInfo);
						if (mainInfo.size() > 0) {
							toGetCommentList(0);
						} else {
							reportListView.onRefreshComplete("");
						}
					} else {
						reportListView.onRefreshComplete("");
					}
					break;
				case DailyReportEvent.GETCOMMENTINFO_EVENT:
					RspGetCommentInfoEvt getCommentInfoEvt = (RspGetCommentInfoEvt) msg.obj;
					if (getCommentInfoEvt.isValidResult()) {
						HashMap<String, ArrayList<CommentGetInfo>> getCommentListHashMap = getCommentInfoEvt
								.getCommentInfoList();
						Iterator<Map.Entry<String, ArrayList<CommentGetInfo>>> iter = getCommentListHashMap
								.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, ArrayList<CommentGetInfo>> entry = iter
									.next();
							String key = entry.getKey();
							ArrayList<CommentGetInfo> val = entry
									.getValue();
							// An existing key gets the new comments appended, and an empty result
							// leaves it untouched. An unknown key is stored with the received
							// list. For example, two cached comments plus one new comment give
							// three.
							if (commentListHasMap.containsKey(key)) {
								if (val.size() > 0) {
									ArrayList<CommentGetInfo> mVal = commentListHasMap
											.get(key);
									mVal.addAll(val);
									commentListHasMap.put(key, mVal);
								}
							} else {
								commentListHasMap.put(key, val);
							}
						}
						customAdapter.setCommentListHasMap(commentListHasMap);
						customAdapter.setData(mainInfo);
					}
					// The refresh ends even when the comment result is invalid, and the adapter
					// then keeps its previous comments.
					reportListView.onRefreshComplete("");
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * Builds one request entry per item in mainInfo with its id, type and score. Each entry's
	 * latest_time is the comment_time of the last cached comment for that id, or "" when none are
	 * cached. reqtype is passed through unchanged, and the only call here passes 0.
	 */
	private void toGetCommentList(int reqtype) {
		ArrayList<CommentReqInfo> commentReqList = new ArrayList<CommentReqInfo>(
				1);
		for (int i = 0; i < mainInfo.size(); i++) {
			CommentReqInfo commentInfo = new CommentReqInfo();
			commentInfo.info_id = mainInfo.get(i).id;
			commentInfo.info_type = mainInfo.get(i).info_type;
			commentInfo.score = mainInfo.get(i).score;
			ArrayList<CommentGetInfo> commentList = commentListHasMap
					.get(commentInfo.info_id);
			if (commentList != null && commentList.size() > 0) {
				commentInfo.latest_time = commentList
						.get(commentList.size() - 1).comment_time;
			} else {
				commentInfo.latest_time = "";
			}
			commentReqList.add(commentInfo);
		}
		ReqGetCommentInfoEvt commentInfoReq = new ReqGetCommentInfoEvt(
				commentReqList);
		commentInfoReq.reqtype = reqtype;
		DailyReportHttpThread httpThread = new DailyReportHttpThread(handler,
				commentInfoReq);
		httpThread.start();
	}

	public void sendReq() {
		ReqGetPersionalStaticsListEvt reqEvt;
		// A non-null end date selects the range form with flag "2". Otherwise the request uses the
		// single date, an empty end date and flag "1".
		if (endDate != null) {
			reqEvt = new ReqGetPersionalStaticsListEvt(id, date, endDate, "2");
		} else {
			reqEvt = new ReqGetPersionalStaticsListEvt(id, date, "", "1");
		}
		DailyReportHttpThread httpThread = new DailyReportHttpThread(handler,
				reqEvt);
		httpThread.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		// -1 is Activity.RESULT_OK. The returned count is saved through DailyReportManager and
		// written to the tapped item, the list is redrawn, and then a full reload is requested.
		case -1:
			String infoId = data.getStringExtra("info_id");
			String commentCount = data.getStringExtra("comment_time");
			DailyReportManager.getInstance(this).UpdateMainItem(infoId,
					commentCount);
			MainListItemInfo maininfo_modify = mainInfo.get(mPosition - 1);
			maininfo_modify.comment_times = commentCount;
			mainInfo.set(mPosition - 1, maininfo_modify);
			customAdapter.notifyDataSetChanged();
			sendReq();
			break;
		// RESULT_AT hands the returned string to the adapter, and HEADUPDATE clears the adapter's
		// image cache before redrawing.
		case DailyUtils.RESULT_AT:
			String content = data.getStringExtra("str");
			customAdapter.setCommentAt(content);
			break;
		case DailyUtils.HEADUPDATE:
			customAdapter.clearImageCache();
			customAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DailyUtils.actList.remove(this);
	}

}
