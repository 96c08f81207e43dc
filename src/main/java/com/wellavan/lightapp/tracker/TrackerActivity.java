/*
 * Shows a searchable, letter-indexed list of employees with their latest locations. On start, with
 * no stored offline timestamps it downloads offline data first; otherwise it requests the location
 * list at once. Handler messages drive the chain: a cache check leads to an offline download or a
 * list request, and a download leads to the list request. The list reply merges locations into
 * employees read from the offline database, pushes them into LocListDataManager, and the adapter
 * shows them. Pull-to-refresh restarts at the cache check. Rows open a per-employee map; the
 * top-right button opens a map of everyone or of the filtered employees.
 */
package com.wellavan.lightapp.tracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.RspCacheCheckEvt;
import com.welmerex.custom.login.http.event.RspCacheGetdataEvt;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.im.activity.AlertDialog;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.share.view.SideBar;
import com.wellavan.lightapp.kehu.util.CMUtil;
import com.wellavan.lightapp.tracker.http.TarckerReqEmpLocList;
import com.wellavan.lightapp.tracker.http.TrackerHttpThread;
import com.wellavan.lightapp.tracker.http.TrackerRspEmpLocListEvt;
import com.wellavan.lightapp.tracker.model.LocInfoItem;
import com.wellavan.lightapp.tracker.model.LocListDataAppAdapter;
import com.wellavan.lightapp.tracker.model.LocListDataManager;

import java.util.ArrayList;
import java.util.HashMap;

public class TrackerActivity extends Activity implements View.OnClickListener {

	private ImageView topbar_left;
	private TextView topbar_center;
	private TextView topbar_right;
	private EditText search_edit;
	private CustomListview listview;
	/**
	 * The same list instance is reused and rebuilt from the offline database on each refresh.
	 */
	private ArrayList<LocInfoItem> locInfoItems;
	private LocListDataAppAdapter adapter;
	private RelativeLayout tracker_havedata;
	private LinearLayout tracker_nodata;
	/**
	 * One dialog shared by the offline-download and loading indicators; it is null after
	 * dismissal.
	 */
	private CustomDialog progressDialog;
	private Handler handler;
	private ImageButton search_clear;
	/**
	 * Shared instance from getInstance() that receives the merged items on every refresh.
	 */
	private LocListDataManager dManager;

	private TextView tracker_dialog;
	private SideBar sideBar;

	/**
	 * Request code for the network-failure alert dialogs started below.
	 */
	public static final int TRACKERACTIVITY_TO_ALERTDIALOG_REQUEST_CODE = 100;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.tracker_layout_main);
		locInfoItems = new ArrayList<LocInfoItem>();
		// initHandler must run before initListView, because initListView ends in isGetOffline,
		// which hands the handler to network calls. initView runs first so the panels that
		// isGetOffline toggles already exist.
		initView();
		initHandler();
		initListView();

	}

	private void initView() {
		topbar_left = (ImageView) findViewById(R.id.tracker_topbar_left);
		topbar_left.setOnClickListener(this);
		topbar_center = (TextView) findViewById(R.id.tracker_topbar_center);
		topbar_center.setText(R.string.tracker_title);
		topbar_right = (TextView) findViewById(R.id.tracker_topbar_right);
		topbar_right.setText(R.string.tracker_map);
		topbar_right.setOnClickListener(this);
		search_edit = (EditText) findViewById(R.id.tracker_search_edit);
		search_edit.setHint(R.string.tracker_search);
		search_edit.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// filterResult also strips spaces, so "Zhang San" is filtered as "zhangsan".
				String searchString = s.toString().toLowerCase();
				if (s == null || (s != null && s.length() == 0)) {
				}
				filterResult(searchString);
				// The clear button is visible only while there is text.
				if (s.length() > 0) {
					search_clear.setVisibility(View.VISIBLE);
				} else {
					search_clear.setVisibility(View.INVISIBLE);
				}
			}
		});

		tracker_havedata = (RelativeLayout) findViewById(R.id.tracker_havedata);
		tracker_nodata = (LinearLayout) findViewById(R.id.tracker_nodata);
		search_clear = (ImageButton) findViewById(R.id.tracker_search_clear);
		search_clear.setOnClickListener(this);
		tracker_dialog = (TextView) findViewById(R.id.tracker_dialog);
		sideBar = (SideBar) findViewById(R.id.tracker_sidebar);
		sideBar.setTextView(tracker_dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			public void onTouchingLetterChanged(String s) {
				// Asks the adapter for the position of the touched letter; -1 means no item has
				// that letter.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					listview.setSelection(position + 1); // 因为多加了一个搜索栏所以index+1
				}

			}
		});
	}

	private void initListView() {
		listview = (CustomListview) findViewById(R.id.tracker_listView);
		adapter = new LocListDataAppAdapter(this);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long id) {
				LocInfoItem item = (LocInfoItem) adapter.getItem(index - 1); // 同上，多了一个搜索栏，因此这边下标-1才会是应该取得位置
				startTrackerMap(item);
			}
		});
		// Pulling down restarts the chain at the cache check rather than refetching locations
		// directly.
		listview.setonRefreshListener(new CustomListview.OnRefreshListener() {
			public void onRefresh() {
				sendCacheCheck();
			}
		});
		listview.hiddenMore();
		dManager = LocListDataManager.getInstance();
		isGetOffline();
	}

	private void initHandler() {
		// Created on the main thread in onCreate, so results posted by worker threads are handled
		// here on that thread.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Location list reply carrying a TrackerRspEmpLocListEvt. Every branch dismisses
				// the loader, reloads from the offline database and ends the refresh.
				case 1: {
					dismissProgressDialog();
					TrackerRspEmpLocListEvt loclistEvt = (TrackerRspEmpLocListEvt) msg.obj;
					if (loclistEvt.isValidResult()) {
						// A valid reply with an error message is treated as a network failure:
						// employees are listed without fresh locations and an alert is shown.
						if (loclistEvt.getErrorMsg() != null
								&& loclistEvt.getErrorMsg().length() > 0) {
							torefreshLocalDdata(null);
							Intent intent = new Intent(TrackerActivity.this,
									AlertDialog.class);
							intent.putExtra("cancel", true);
							intent.putExtra("title", "提示");
							intent.putExtra("msg", "网络连接失败，请重试");
							startActivityForResult(intent,
									TRACKERACTIVITY_TO_ALERTDIALOG_REQUEST_CODE);
							listview.onRefreshComplete("");
						} else {
							// Map keyed by employee id, merged into the offline records.
							HashMap<String, LocInfoItem> locInfoMap = loclistEvt
									.getLocInfoMap();
							torefreshLocalDdata(locInfoMap);
							listview.onRefreshComplete("");
						}
						super.handleMessage(msg);
					} else {
						if (adapter.getCount() == 0) {
							tracker_nodata.setVisibility(View.VISIBLE);
							tracker_havedata.setVisibility(View.GONE);
						}
						Intent intent = new Intent(TrackerActivity.this,
								AlertDialog.class);
						intent.putExtra("cancel", true);
						intent.putExtra("title", "提示");
						intent.putExtra("msg", "网络连接失败，请重试");
						startActivityForResult(intent,
								TRACKERACTIVITY_TO_ALERTDIALOG_REQUEST_CODE);
						torefreshLocalDdata(null);
						listview.onRefreshComplete("");

					}
					break;
				}
				// Cache check reply. An available update triggers an offline download, whose reply
				// then requests the list; otherwise the list is requested directly.
				case ReqCustomLoginEvent.GET_CUSTOM_CACHECHECK_EVENT: {
					RspCacheCheckEvt cacheCheckEvt = (RspCacheCheckEvt) msg.obj;
					if (cacheCheckEvt.isValidResult()) {

						if (cacheCheckEvt.isHaveUpdate()) {
							showGetOfflineDialog();
							CMUtil.getOfflineData(TrackerActivity.this, handler);
						} else {
							startGetLocList();
						}
					} else {
						Intent intent = new Intent(TrackerActivity.this,
								AlertDialog.class);
						intent.putExtra("cancel", true);
						intent.putExtra("title", "提示");
						intent.putExtra("msg", "网络连接失败，请重试");
						startActivityForResult(intent,
								TRACKERACTIVITY_TO_ALERTDIALOG_REQUEST_CODE);
						listview.onRefreshComplete("");
					}

					break;
				}
				// Offline download reply.
				case ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT: {
					RspCacheGetdataEvt cacheGetdataEvt = (RspCacheGetdataEvt) msg.obj;
					if (cacheGetdataEvt.isValidResult()) {
						// Sets the dept, emp and cm preferences to false before requesting
						// locations.
						ActivityUtil.savePreference(TrackerActivity.this, "dept",
								false);
						ActivityUtil.savePreference(TrackerActivity.this, "emp",
								false);
						ActivityUtil.savePreference(TrackerActivity.this, "cm",
								false);
						startGetLocList();
					} else {
						// Falls back to a generic network message when the reply has none.
						String message = cacheGetdataEvt.message;
						if (message == null || message.length() == 0)
							message = "网络连接失败,请重试!";
						dismissProgressDialog();
						Toast.makeText(TrackerActivity.this,
								"数据更新失败，原因：" + message, Toast.LENGTH_LONG)
								.show();
						tracker_nodata.setVisibility(View.VISIBLE);
						tracker_havedata.setVisibility(View.GONE);
						listview.onRefreshComplete("");

					}
					break;
				}

				default:
					break;
				}
			};
		};
	}

	// 缓存更新检查
	private void sendCacheCheck() {
		CMUtil.sendCacheCheck(TrackerActivity.this, handler);
	}

	/**
	 * An empty timestamp map means no offline data is stored yet, so both panels stay hidden until
	 * the download reply arrives.
	 */
	private void isGetOffline() {
		HashMap<String, String> timeStampHashmap = OfflineDataManager
				.getInstance(TrackerActivity.this).queryTimeStamp();
		if (timeStampHashmap.isEmpty()) {
			showGetOfflineDialog();
			tracker_havedata.setVisibility(View.GONE);
			tracker_nodata.setVisibility(View.GONE);
			CMUtil.getOfflineData(TrackerActivity.this, handler);
		} else {
			startGetLocList();
			// Shows the refresh state when more than 10 minutes (600000 ms) have passed since
			// CMConfig.TIME_SENDCACHEREQ.
			if (System.currentTimeMillis() - CMConfig.TIME_SENDCACHEREQ > 10 * 60 * 1000) {
				listview.showRefresh();
			}

		}
	}

	// 更新本地缓存的数据
	private void torefreshLocalDdata(
			HashMap<String, LocInfoItem> locInfoMap) {
		// Employees always come from the offline database, filtered by Global.isCanViewAll. A null
		// map leaves their stored location fields untouched.
		locInfoItems.clear();
		locInfoItems.addAll(filledData(OfflineDataManager
				.getInstance(TrackerActivity.this).queryLocInfoAll(
						Global.isCanViewAll)));
		if (locInfoMap != null) {
			for (int i = 0; i < locInfoItems.size(); i++) {
				LocInfoItem item = locInfoItems.get(i);
				// Items missing from the map keep their database values. Matched items take
				// address, coordinates, status, time and picture from the reply.
				LocInfoItem addrInfo = locInfoMap.get(item.id);
				if (addrInfo == null) {
					continue;
				}

				item.addr = addrInfo.addr;
				item.locll = addrInfo.locll;
				item.status = addrInfo.status;
				item.loctime = addrInfo.loctime;
				item.pic = addrInfo.pic;
				locInfoItems.set(i, item);
			}
		}

		// Replaces the manager's contents wholesale, so stale items don't survive a refresh.
		dManager.clearAll();
		dManager.addItems(locInfoItems);
		adapter.showAllItems();
		// Always shows the list panel, even when called after a failed reply.
		tracker_havedata.setVisibility(View.VISIBLE);
		tracker_nodata.setVisibility(View.GONE);
	}

	/**
	 * Sets each item's sortLetters to the uppercased first pinyin letter, or to "#" when the
	 * pinyin is missing or doesn't start with A–Z: "zhang" gives "Z", "3d" gives "#". The list is
	 * changed in place and returned.
	 */
	private ArrayList<LocInfoItem> filledData(ArrayList<LocInfoItem> list) {
		for (int i = 0; i < list.size(); i++) {
			String code = list.get(i).pinyin;
			String sortString = "";
			if (code != null && code.length() > 0)
				sortString = code.substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				list.get(i).sortLetters = sortString.toUpperCase();
			} else {
				list.get(i).sortLetters = "#";
			}
		}
		return list;
	}

	private void showGetOfflineDialog() {
		// Reuses the shared dialog if one exists and shows it only when hidden, so repeated calls
		// don't stack dialogs.
		if (progressDialog == null)
			progressDialog = new CustomDialog(TrackerActivity.this);
		progressDialog.setMessage(TrackerActivity.this
				.getString(R.string.cm_str_offlinedown_hint));
		if (progressDialog.isShowing() == false)
			progressDialog.show(false);
	}

	/**
	 * 筛选结果
	 */
	protected void filterResult(CharSequence s) {
		String filtString = s.toString().toLowerCase();
		adapter.getFilter().filter(filtString.replace(" ", ""));

	}

	private void back() {
		// RESULT_OK is returned to the caller on every exit, including the hardware back key.
		setResult(RESULT_OK);
		this.finish();
		this.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}

	protected void onDestroy() {
		// Clears the adapter's data before the activity is torn down.
		adapter.clearAll();
		super.onDestroy();
	}

	public void onBackPressed() {
		back();
	}

	private void startGetLocList() {

		// Token read from preferences, or the empty string when none is stored.
		String auth_code = ActivityUtil.getPreference(this,
				"_token", "");
		showProgressDialog();
		HashMap<String, String> hm = new HashMap<String, String>();
		hm.put("page", "1");
		// One page of up to 100000 rows, so the whole list comes back in a single request.
		hm.put("rows", "100000");
		TarckerReqEmpLocList kqevent = new TarckerReqEmpLocList(auth_code, hm);
		// The request runs off the main thread, and its reply reaches the handler.
		TrackerHttpThread thread = new TrackerHttpThread(handler, kqevent);
		thread.start();

	}

	/**
	 * 显示加载进度条
	 */
	private void showProgressDialog() {
		// If the offline-download dialog is still showing, it is reused and keeps its hint text;
		// otherwise a fresh blank dialog is shown.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new CustomDialog(this);
			progressDialog.setMessage("");
			progressDialog.show(false);
		}
	}

	/**
	 * 隐藏加载进度条
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Cleared so the next show creates a new dialog.
			progressDialog = null;
		}
	}

	private void startTrackerMap(LocInfoItem item) {
		Intent it = new Intent(this, TrackerMapActivity.class);
		// With a null item, the map opens with no user extras.
		if (item != null) {
			it.putExtra("userid", item.id);
			it.putExtra("username", item.name);
		}
		startActivity(it);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tracker_topbar_left:
			back();
			break;
		case R.id.tracker_topbar_right: {
			Intent it = new Intent(this, TrackerYuanGongMapActivity.class);
			// With an empty search the map shows everyone; otherwise it receives the ids of the
			// current search results.
			if (search_edit.getText().toString()
					.equalsIgnoreCase("")) {
				it.putExtra("needfilter", false);
			} else {
				it.putExtra("needfilter", true);
				// Ids serve as both key and value. Null or blank ids are skipped, and duplicates
				// collapse into one entry.
				HashMap<String, String> searchidsHashmap = new HashMap<String, String>();
				for (int i = 0; adapter.mSearchResult != null
						&& i < adapter.mSearchResult.size(); i++) {
					LocInfoItem tempLocInfo = adapter.mSearchResult
							.get(i);
					if (tempLocInfo != null && tempLocInfo.id != null
							&& tempLocInfo.id.trim().length() > 0) {
						searchidsHashmap.put(tempLocInfo.id,
								tempLocInfo.id);
					}

				}
				it.putExtra("searchresult", searchidsHashmap);
			}
			startActivity(it);
			break;
		}
		case R.id.tracker_search_clear:
			// Clearing fires the search watcher, which refilters with an empty string and hides
			// this button.
			search_edit.getText().clear();
			break;

		default:
			break;
		}
	}

}
