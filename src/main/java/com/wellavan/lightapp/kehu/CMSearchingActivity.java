/*
 * Searches the offline customer database by keyword, page by page, and lets the user pick one
 * customer. search resets to page 1 and clears dataList. toGetLocalData queries on the calling
 * thread and posts the rows to the handler, which appends them and switches between the list and
 * the empty view. Pull-to-refresh asks whether the offline cache has updates, downloads them if
 * so, then runs search again. In label mode a tap opens the label screen and noapproveids tracks
 * customers awaiting approval; otherwise a tap returns the customer and finishes. ismodify records
 * sub-screen changes so back can report them.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.RspCacheCheckEvt;
import com.welmerex.custom.login.http.event.RspCacheGetdataEvt;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.event.CMReqCustomerLocationStatusEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerLocationStatusEvt;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.model.CMCustomerInfoAdapter;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 离线客户库中按关键字搜索客户（单选）。调用方须传 "intentHashMap"；"type" 为
 * offlinecmselect / customermanager 时点击客户返回 100 {cmid, name, code(客户编码)}，
 * 为 customerlabel 时点击客户打开标注详情，返回后按 117 把修改告诉调用方。
 */
public class CMSearchingActivity extends Activity implements View.OnClickListener {

	private EditText searchEt;
	private LinearLayout ll_nodata;
	private Button cancelBut;
	private CustomListview listView;
	/**
	 * Backing list shared with adapter; search clears it and every page of results is appended to
	 * it.
	 */
	private ArrayList<CMCustomerInfo> dataList;
	private CMCustomerInfoAdapter adapter;
	/**
	 * The caller's map, written in place by each query with page, shortcut key, model type, query
	 * text and, in select mode, "approvaled".
	 */
	private HashMap<String, String> paramHashMap;
	private String currentShort;
	private String type;

	/**
	 * Message what used for a finished local query.
	 */
	private static final int LOCALDATA_GET_END = 10;
	private Handler handler;
	/**
	 * 1-based page of the most recent query.
	 */
	private int curpage = 1;
	/**
	 * Id of the customer last opened in the label screen, read when that screen's result arrives.
	 */
	private String selectcCmid;
	/**
	 * Ids of customers whose label awaits approval; only filled in label mode.
	 */
	private ArrayList<String> noapproveids;
	/**
	 * Set when a sub-screen reports a change; back then sets a modify result for the caller.
	 */
	private boolean ismodify = false;
	private CustomDialog progressDialog;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.customer_searching);
		// Required, because toGetLocalData writes into this map on every query.
		paramHashMap = (HashMap<String, String>) getIntent().getSerializableExtra("intentHashMap");
		currentShort = getIntent().getStringExtra("shortcutKey");
		type = getIntent().getStringExtra("type");

		initHandler();
		// initView must run before the label block below, which feeds ids into the adapter that
		// initView creates.
		initView();
		// 标注模式：待审核的客户 id 由调用方传入，否则向服务器查询
		if (isLabel()) {
			noapproveids = (ArrayList<String>) getIntent().getSerializableExtra("noapproveids");
			if (noapproveids != null) {
				adapter.setIds(noapproveids);
				adapter.notifyDataSetChanged();
			} else {
				// Starts empty so onActivityResult can add ids before the status response (what 9)
				// arrives.
				noapproveids = new ArrayList<String>();
				String auth_code = ActivityUtil.getPreference(this, "_token", "");
				new CMHttpThread(handler, new CMReqCustomerLocationStatusEvt(auth_code)).start();
			}
		}
	}

	/**
	 * Case-insensitive; a null type is never label mode.
	 */
	private boolean isLabel() {
		return CMConfig.CM_TYPE_LABEL.equalsIgnoreCase(type);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOCALDATA_GET_END:
					@SuppressWarnings("unchecked")
					ArrayList<CMCustomerInfo> results = (ArrayList<CMCustomerInfo>) msg.obj;
					// Only a non-null result changes the list; the footer's loading state is
					// completed in every case. A page of 7 rows hides load-more, while exactly 10
					// keep it shown, so the next page may come back empty.
					if (results != null) {
						// 不足一页即最后一页
						if (results.size() < 10) {
							listView.hiddenMore();
						} else if (!listView.getIsHistoryShow()) {
							listView.showMore();
						}
						// Appends to the rows already shown; search has already cleared them for a
						// new keyword.
						dataList.addAll(results);
						if (dataList.size() == 0) {
							ll_nodata.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							ll_nodata.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					}
					listView.onHistoryComplete();
					break;
				// Result of the pull-to-refresh cache check; the refresh header closes whether or
				// not an update was found.
				case ReqCustomLoginEvent.GET_CUSTOM_CACHECHECK_EVENT: {
					RspCacheCheckEvt cacheCheckEvt = (RspCacheCheckEvt) msg.obj;
					if (cacheCheckEvt.isValidResult() && cacheCheckEvt.isHaveUpdate()) {
						// 检测到离线数据有更新，去下载离线数据
						showGetOfflineDialog();
						// The download result comes back to this handler as
						// GET_CUSTOM_CACHEGETDATA_EVENT.
						CMUtil.getOfflineData(CMSearchingActivity.this, handler);
					}
					listView.onRefreshComplete("");
					break;
				}
				case ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT: {
					RspCacheGetdataEvt cacheGetdataEvt = (RspCacheGetdataEvt) msg.obj;
					// The dialog is closed before either branch runs.
					dismissProgressDialog();
					if (cacheGetdataEvt.isValidResult()) {
						ActivityUtil.savePreference(CMSearchingActivity.this, "dept", false);
						ActivityUtil.savePreference(CMSearchingActivity.this, "emp", false);
						ActivityUtil.savePreference(CMSearchingActivity.this, "cm", false);
						// After a good download the three stored flags are cleared and the current
						// keyword is queried again; an empty keyword does nothing.
						search();
					} else {
						String message = cacheGetdataEvt.message;
						if (message == null || message.length() == 0)
							message = "网络连接失败,请重试!";
						Toast.makeText(CMSearchingActivity.this, "数据获取失败，原因：" + message, Toast.LENGTH_LONG).show();
					}
					break;
				}
				// Status reply to the request started in onCreate; on failure the empty list stays
				// in place.
				case 9: {
					CMRspCustomerLocationStatusEvt statusRsp = (CMRspCustomerLocationStatusEvt) msg.obj;
					if (statusRsp.isValidResult()) {
						noapproveids = statusRsp.getNoapproveids();
						adapter.setIds(noapproveids);
						adapter.notifyDataSetChanged();
					}
					break;
				}
				default:
					break;
				}
			}
		};
	}

	private void initView() {
		searchEt = (EditText) findViewById(R.id.customer_id_et_searchtext);
		showInput(searchEt);
		searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// IME_NULL is also accepted because an enter key press reports it.
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) {
					search();
					return true;
				}
				return false;
			}
		});
		searchEt.addTextChangedListener(new TextWatcher() {
			// 按钮文字随输入框是否为空在“取消”与“搜索”间切换，onClick 按文字判断
			private boolean isnull = true;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// isnull keeps the last state, so the button text only changes when the field
				// flips between empty and non-empty.
				if (TextUtils.isEmpty(s)) {
					if (!isnull) {
						cancelBut.setText(R.string.customer_str_cancel);
						isnull = true;
					}
				} else if (isnull) {
					cancelBut.setText(R.string.customer_str_search);
					isnull = false;
				}
			}
		});

		// Assigned after the watcher is added; the watcher touches it only once text changes, by
		// which time it is set.
		cancelBut = (Button) findViewById(R.id.customer_id_but_cancel);
		cancelBut.setOnClickListener(this);
		// 单选不需要确定按钮
		findViewById(R.id.customer_id_search_select_btn).setVisibility(View.GONE);

		ll_nodata = (LinearLayout) findViewById(R.id.customer_id_search_nodata);
		listView = (CustomListview) findViewById(R.id.customer_id_search_listView);
		dataList = new ArrayList<CMCustomerInfo>(1);
		// The third argument switches the adapter to the label row style.
		adapter = new CMCustomerInfoAdapter(this, dataList, isLabel());
		listView.setAdapter(adapter);
		// Load-more stays hidden until a page comes back with at least 10 rows.
		listView.hiddenMore();
		listView.setonRefreshListener(new CustomListview.OnRefreshListener() {

			@Override
			public void onRefresh() {
				CMUtil.sendCacheCheck(CMSearchingActivity.this, handler);
			}
		});
		listView.setonHistoryListener(new CustomListview.onHistoryListener() {

			@Override
			public void onHistory() {
				// The page number advances before the query runs, so an empty page still leaves it
				// advanced.
				curpage++;
				toGetLocalData(curpage);
			}
		});
		// 第 0 行为下拉刷新头
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the refresh header and positions past the data are ignored;
				// position 3 maps to dataList index 2.
				if (position < 1 || position - 1 >= dataList.size()) {
					return;
				}
				CMCustomerInfo userinfo = dataList.get(position - 1);
				if (isLabel()) {
					selectcCmid = userinfo.id;
					Intent intent = new Intent(CMSearchingActivity.this, CMLabelDetailsActivity.class);
					intent.putExtra("cmId", userinfo.id);
					intent.putExtra("location", userinfo.location);
					intent.putExtra("labeltype", userinfo.labelType);
					// Request code 0; onActivityResult reads only the result code.
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				} else {
					hideInput();
					Intent intentdata = new Intent();
					intentdata.putExtra("cmid", userinfo.id);
					intentdata.putExtra("name", userinfo.name);
					intentdata.putExtra("code", userinfo.code);
					// The pick is returned directly, so back is skipped and no modify result is
					// set here.
					setResult(CMConfig.CM_RESULT_SEARCH_BACK, intentdata);
					finish();
					overridePendingTransition(android.R.anim.fade_in, R.anim.slide_down_out);
				}
			}
		});
	}

	/**
	 * Reuses one dialog while it exists and only calls show if it is not already showing.
	 */
	private void showGetOfflineDialog() {
		if (progressDialog == null)
			progressDialog = new CustomDialog(this);
		progressDialog.setMessage(getString(R.string.cm_str_offlinedown_hint));
		if (!progressDialog.isShowing()) {
			progressDialog.show(false);
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Clearing the reference makes the next showGetOfflineDialog build a new dialog.
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}

	/**
	 * 同步查询离线库，结果经 handler 追加到列表。
	 */
	private void toGetLocalData(int pageNo) {
		paramHashMap.put("page.currentPage", String.valueOf(pageNo));
		paramHashMap.put("shortcutKey", currentShort);
		paramHashMap.put("model_type", type);
		// Only select mode limits the query to approved customers.
		if (CMConfig.CM_TYPE_SELECT.equalsIgnoreCase(type)) {
			paramHashMap.put("approvaled", "true");
		}
		// Runs on the caller's thread, so the handler processes the result only after the current
		// event has finished.
		ArrayList<CMCustomerInfo> results = OfflineDataManager.getInstance(this).queryCustomerData(paramHashMap);
		Message msg = new Message();
		msg.what = LOCALDATA_GET_END;
		msg.obj = results;
		handler.sendMessage(msg);
	}

	/**
	 * 空白输入不查询；否则从第 1 页重新查询。
	 */
	private void search() {
		// Trimmed, so input made only of spaces is ignored and the current results stay.
		String text = searchEt.getText().toString().trim();
		if (text.length() > 0) {
			paramHashMap.put("queryStr", text);
			curpage = 1;
			dataList.clear();
			toGetLocalData(curpage);
			hideInput();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cases are chosen by result code; the request code is not used.
		switch (resultCode) {
		case CMConfig.CM_RESULT_CUSTOMERDETAIL_MODIFY_BACK:
			ismodify = true;
			search();
			break;
		case CMConfig.CM_RESULT_LABELDETAIL_INSERTDATABASE_BACK:
			ismodify = true;
			// 标注后需审核的客户加入待审核列表
			if (data.getIntExtra("labelType", 2) == 1 && !noapproveids.contains(selectcCmid)) {
				noapproveids.add(selectcCmid);
			}
			search();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.customer_id_but_cancel) {
			// The button's current text is the state: the search text means search, anything else
			// means leave.
			if (getString(R.string.customer_str_search).equals(cancelBut.getText().toString())) {
				search();
			} else {
				hideInput();
				back();
			}
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * 子界面改过数据时返回 117（标注模式带上 noapproveids），否则不设结果。
	 */
	private void back() {
		// With no change recorded no result is set, so the caller gets RESULT_CANCELED.
		if (ismodify) {
			if (isLabel()) {
				Intent it = new Intent();
				// The label caller gets the approval list, including ids added here.
				it.putExtra("noapproveids", noapproveids);
				setResult(CMConfig.CM_RESULT_SEARCH_MODIFY_BACK, it);
			} else {
				setResult(CMConfig.CM_RESULT_SEARCH_MODIFY_BACK);
			}
		}
		finish();
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_down_out);
	}

	private void showInput(final EditText editText) {
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		// 延迟到窗口可以接收键盘后再弹出
		new Handler().postDelayed(new Runnable() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// SHOW_FORCED keeps the keyboard up until it is hidden explicitly.
				inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
			}
		}, 100);
	}

	private void hideInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}
}
