/*
 * Lets the user pick several customers from a local offline customer store and hands the chosen
 * list back to the calling screen. onCreate preloads the already-chosen customers named in the
 * intent, builds a Handler, then sets up the views. Rows are loaded page by page: toGetLocalData
 * queries OfflineDataManager and posts LOCALDATA_GET_END, and the handler then replaces or extends
 * the list. When the saved shortcut is "near" and no queryPos is known, a location fix is fetched
 * first, and its callback goes on to isGetOffline, which either downloads the offline package or
 * loads local rows. selectCustomerInfos is the shared selection: filterFunction marks rows against
 * it, item taps add to or remove from it, a search result replaces it, and the confirm button
 * returns it with RESULT_OK.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.RspCacheCheckEvt;
import com.welmerex.custom.login.http.event.RspCacheGetdataEvt;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.model.CMCustomerInfoMultiModeAdapter;
import com.wellavan.lightapp.kehu.model.CMCustomerPopupAdapter;
import com.wellavan.lightapp.kehu.util.CMUtil;
import com.wellavan.lightapp.loc.LocationStateUtil;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class OfflineCmSelectMultiModeActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Preference key for the chosen shortcut. Both back methods save it, and parseJsonToMap reads
	 * it back, defaulting to SHORTCUTKEY_NEAR.
	 */
	private static final String SHORTCUTKEY = "customer_shortcutkey";
	private static final String SHORTCUTKEY_MY = "my";
	private static final String SHORTCUTKEY_ALL = "all";
	private static final String SHORTCUTKEY_NEAR = "near";

	/**
	 * Message code that toGetLocalData posts so the handler applies one page of local rows.
	 */
	private static final int LOCALDATA_GET_END = 10;

	private CustomListview listView;
	private CMCustomerInfoMultiModeAdapter adapter;
	private ArrayList<CMCustomerInfo> dataList;
	private Handler handler;
	private String superTradeType;
	private String[] popup_down_names;// 弹出菜单的三种选择
	private PopupWindow popupWindow;// 查询类型选择框
	private TextView tv_title;
	private LinearLayout ll_center;
	private ListView lv_group;
	private ListView lv_add_group;
	private TextView tv_nodata;
	private Button cm_id_select_btn;
	private String code;
	/**
	 * One-based page number sent as page.currentPage. torefreshLocalDdata resets it to 1, and the
	 * history (load-more) listener increments it.
	 */
	private int curpage = 1;
	/**
	 * When true, the next LOCALDATA_GET_END replaces the list. When false, it appends a page.
	 */
	private boolean isRefreshLocalData = false;
	private String currentShortcut;
	private WqLocationClient locationclient;
	private KaoQinLocationListener locationListener;
	/**
	 * Cleared when a location fix must come first, so loading waits for OnReceivedLocation instead
	 * of running at once.
	 */
	private boolean isAutoGetLocalData = true;
	private CustomDialog progressDialog;
	/**
	 * Counts location attempts. Its parity picks which provider setting startGetLocation applies.
	 */
	private int freshtimes = 0;
	private PopupWindow popupAddWindow;// 新增类型选择框
	/**
	 * intentHashMap is the base filter set. It is passed to the search screen and restored after
	 * screening. paramHashMap is the working query given to queryCustomerData, which also gets
	 * paging, shortcut and screening keys added. jsonHashmap holds the raw jsonStr keys.
	 */
	private HashMap<String, String> intentHashMap;
	private HashMap<String, String> paramHashMap;
	private HashMap<String, String> jsonHashmap;
	private TextView tv_screenresult;

	private LinearLayout ll_left_search;
	private LinearLayout ll_right_select;
	private LinearLayout layout_locfail;
	private TextView tv_locfail;
	/**
	 * Trade types from getCmTradeType, split on commas. Their count decides whether the add button
	 * opens a screen directly or shows a popup.
	 */
	private ArrayList<String> splitTradetypeList = new ArrayList<String>();

	/**
	 * Read from jsonStr and passed as-is to queryCustomerByIds to preload the selection.
	 */
	private String customerIds;

	private ArrayList<CMCustomerInfo> selectCustomerInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_main);
		getData();
		initHandler();
		initView();
		LocationStateUtil.showMockLocationInfo(this);
	}

	/**
	 * If jsonStr is missing or unparsable, or lacks customerIds, customerIds keeps its current
	 * value, and the query still runs with it.
	 */
	private void getData() {
		selectCustomerInfos = new ArrayList<CMCustomerInfo>();
		String jsonStr = this.getIntent().getStringExtra("jsonStr");
		if (jsonStr != null && jsonStr.length() > 0) {
			try {
				JSONObject jsonobj = new JSONObject(jsonStr);
				customerIds = jsonobj.getString("customerIds");
			} catch (JSONException e) {
			}
		}
		selectCustomerInfos.addAll(OfflineDataManager.getInstance(this)
				.queryCustomerByIds(customerIds));
	}

	private void initHandler() {
		// The Handler is created in onCreate, so it runs on the main thread. It receives local
		// pages from toGetLocalData and server replies from the CMUtil calls that are given this
		// handler.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOCALDATA_GET_END: {
					@SuppressWarnings("unchecked")
					ArrayList<CMCustomerInfo> results = (ArrayList<CMCustomerInfo>) msg.obj;
					if (results != null) {
						// A page with fewer than 10 rows is taken as the last one, so the
						// load-more footer is hidden. For example, 7 rows calls hiddenMore, while
						// 10 rows shows more unless history loading is already showing.
						if (results.size() < 10) {
							listView.hiddenMore();
						} else {
							if (!listView.getIsHistoryShow()) {
								listView.showMore();
							}
						}
						// Refresh mode replaces dataList with the filtered page and gives it to
						// the adapter. Append mode adds the page to dataList in place.
						if (isRefreshLocalData) {
							dataList = filterFunction(results);
							adapter.setData(dataList);
						} else {
							dataList.addAll(filterFunction(results));
						}

						if (dataList.size() == 0) {
							tv_nodata.setVisibility(View.VISIBLE);
						} else {
							tv_nodata.setVisibility(View.GONE);
						}
						layout_locfail.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						cm_id_select_btn.setVisibility(View.VISIBLE);
						cm_id_select_btn.setText("确定("
								+ selectCustomerInfos.size() + ")");
						adapter.notifyDataSetChanged();
					}

					// Only an append ends the load-more state. The progress dialog is dismissed in
					// every case, including when results is null.
					if (!isRefreshLocalData) {
						listView.onHistoryComplete();
					}
					dismissProgressDialog();

				}
					break;

				// Reply to the pull-to-refresh check. If the server reports an update, the
				// download dialog is shown and offline data is requested, and that reply comes
				// back as GET_CUSTOM_CACHEGETDATA_EVENT. The refresh header is closed either way.
				case ReqCustomLoginEvent.GET_CUSTOM_CACHECHECK_EVENT: {
					RspCacheCheckEvt cacheCheckEvt = (RspCacheCheckEvt) msg.obj;
					if (cacheCheckEvt.isValidResult()) {
						if (cacheCheckEvt.isHaveUpdate()) {
							showGetOfflineDialog();
							CMUtil.getOfflineData(
									OfflineCmSelectMultiModeActivity.this,
									handler);
						}
					}
					listView.onRefreshComplete("");
				}
					break;

				// After a good download the dept, emp and cm preference flags are set false and
				// the list reloads from page 1. On failure the list still reloads from the
				// existing local data, and a long toast shows the reason.
				case ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT: {
					RspCacheGetdataEvt cacheGetdataEvt = (RspCacheGetdataEvt) msg.obj;
					if (cacheGetdataEvt.isValidResult()) {
						ActivityUtil.savePreference(
								OfflineCmSelectMultiModeActivity.this, "dept",
								false);
						ActivityUtil.savePreference(
								OfflineCmSelectMultiModeActivity.this, "emp",
								false);
						ActivityUtil.savePreference(
								OfflineCmSelectMultiModeActivity.this, "cm",
								false);
						torefreshLocalDdata();
						dismissProgressDialog();
					} else {

						String message = cacheGetdataEvt.message;
						// An absent or empty server message is replaced by a default
						// network-failure text.
						if (message == null || message.length() == 0) {
							message = "网络连接失败,请重试!";
						}
						torefreshLocalDdata();
						dismissProgressDialog();
						Toast.makeText(
								OfflineCmSelectMultiModeActivity.this,
								"数据更新失败，原因："
										+ message, Toast.LENGTH_LONG).show();
					}

				}
					break;

				default:
					break;
				}

			}

		};
	}

	/**
	 * 初始化
	 */
	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.cm_topbar_img_left);
		img_back.setOnClickListener(this);
		TextView tv_add = (TextView) findViewById(R.id.cm_topbar_tv_right);
		// A superTradeType from the intent fixes the trade type and hides the add button.
		// Otherwise the add button stays visible only when configured trade types exist.
		superTradeType = this.getIntent().getStringExtra("superTradeType");
		if (superTradeType != null && superTradeType.length() > 0) {
			tv_add.setVisibility(View.GONE);
		} else {
			tv_add.setOnClickListener(OfflineCmSelectMultiModeActivity.this);
			String cm_tradetype = CustomLoginGlobal.getGlobal()
					.getCmTradeType(this);
			if (cm_tradetype != null && !cm_tradetype.equalsIgnoreCase("")) {
				Utils.splitStr(cm_tradetype, ',', splitTradetypeList);
			} else {
				tv_add.setVisibility(View.GONE);
			}
		}
		ImageView img_arrow = (ImageView) findViewById(R.id.cm_topbar_img_arrow);
		img_arrow.setVisibility(View.VISIBLE);
		ll_center = (LinearLayout) findViewById(R.id.cm_topbar_ll_center);
		ll_center.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.cm_topbar_tv_center);

		ll_left_search = (LinearLayout) findViewById(R.id.cm_id_switchbar_left);
		ll_left_search.setOnClickListener(this);
		ll_right_select = (LinearLayout) findViewById(R.id.cm_id_switchbar_right);
		ll_right_select.setOnClickListener(this);
		tv_screenresult = (TextView) findViewById(R.id.cm_id_main_screenresult);
		tv_nodata = (TextView) findViewById(R.id.cm_id_main_tv_nodata);
		layout_locfail = (LinearLayout) findViewById(R.id.cm_id_main_layout_locfail);
		tv_locfail = (TextView) findViewById(R.id.cm_id_main_tv_locfail);
		tv_locfail.setOnClickListener(this);
		listView = (CustomListview) findViewById(R.id.cm_id_main_listView);
		cm_id_select_btn = (Button) findViewById(R.id.cm_id_select_btn);
		cm_id_select_btn.setOnClickListener(this);

		// The list starts empty, and the adapter is given this same list object.
		dataList = new ArrayList<CMCustomerInfo>(1);
		adapter = new CMCustomerInfoMultiModeAdapter(
				OfflineCmSelectMultiModeActivity.this, dataList, false);
		listView.setAdapter(adapter);
		listView.hiddenMore();
		// Pull-to-refresh asks the server whether the offline data changed. Load-more moves to the
		// next page in append mode.
		listView.setonRefreshListener(new CustomListview.OnRefreshListener() {

			@Override
			public void onRefresh() {
				sendCacheCheck();
			}
		});
		listView.setonHistoryListener(new CustomListview.onHistoryListener() {

			@Override
			public void onHistory() {
				curpage++;
				isRefreshLocalData = false;
				toGetLocalData(curpage);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Positions are offset by one, so position 1 maps to dataList index 0. Taps past
				// the last row are ignored.
				if ((position - 1) < dataList.size()) {
					CMCustomerInfo userinfo = dataList.get(position - 1);
					CMCustomerInfo edituserinfo = new CMCustomerInfo();
					// Tapping toggles the row. A checked row is unchecked and its id removed from
					// the selection; an unchecked row is checked and appended. The row object's
					// check flag is flipped in place, and the button count is refreshed.
					if (userinfo.check) {
						edituserinfo = userinfo;
						edituserinfo.check = false;
						dataList.set(position - 1, edituserinfo);
						adapter.notifyDataSetChanged();
						for (int i = 0; i < selectCustomerInfos.size(); i++) {
							if (selectCustomerInfos.get(i).id
									.equals(userinfo.id)) {
								selectCustomerInfos.remove(i);
							}
						}
						cm_id_select_btn.setText("确定("
								+ selectCustomerInfos.size() + ")");
					} else {
						edituserinfo = userinfo;
						edituserinfo.check = true;
						dataList.set(position - 1, edituserinfo);
						selectCustomerInfos.add(userinfo);
						adapter.notifyDataSetChanged();
					}
					cm_id_select_btn.setText("确定(" + selectCustomerInfos.size()
							+ ")");
				}
			}
		});

		// parseJsonToMap may clear isAutoGetLocalData and start a location fix. In that case the
		// first load happens from the location callback instead of here.
		parseJsonToMap();
		if (isAutoGetLocalData) {
			isGetOffline();
		}

	}

	/**
	 * 根据本地数据库是否有客户来判断是否请求更新离线包
	 */
	private void isGetOffline() {
		// An empty timestamp table is taken to mean no offline package yet, so it is downloaded.
		// Otherwise local rows load at once, and the refresh header is shown when
		// CMConfig.TIME_SENDCACHEREQ is over 600000 ms old. For example, 660000 ms since then
		// shows it, and 300000 ms does not.
		HashMap<String, String> timeStampHashmap = OfflineDataManager
				.getInstance(this).queryTimeStamp();
		if (timeStampHashmap.isEmpty()) {
			showGetOfflineDialog();
			CMUtil.getOfflineData(OfflineCmSelectMultiModeActivity.this,
					handler);
		} else {
			torefreshLocalDdata();
			if ((System.currentTimeMillis() - CMConfig.TIME_SENDCACHEREQ) > 10 * 60 * 1000) {
				listView.showRefresh();
			}
		}

	}

	/**
	 * 向服务器验证离线数据是否更新
	 */
	private void sendCacheCheck() {
		CMUtil.sendCacheCheck(OfflineCmSelectMultiModeActivity.this, handler);
	}

	/**
	 * 根据条件刷新下方列表
	 */
	private void torefreshLocalDdata() {
		// Resets to page 1 and switches to replace mode before loading.
		curpage = 1;
		isRefreshLocalData = true;
		toGetLocalData(curpage);
	}

	/**
	 * 从上一个页面获取数据
	 */
	private void parseJsonToMap() {
		// 是否自动获取本地数据
		isAutoGetLocalData = true;
		// The three maps are rebuilt on each call, and every jsonStr value is read as a string. A
		// parse error partway keeps the keys read so far, and those are still copied into the
		// other two maps.
		intentHashMap = new HashMap<String, String>();
		paramHashMap = new HashMap<String, String>();
		jsonHashmap = new HashMap<String, String>();
		code = getIntent().getStringExtra("code");
		String jsonStr = this.getIntent().getStringExtra("jsonStr");
		if (jsonStr != null && jsonStr.length() > 0) {
			try {
				JSONObject jsonobj = new JSONObject(jsonStr);
				Iterator<String> iterator = jsonobj.keys();
				// 遍历jsonobject数据，添加到Map对象
				while (iterator.hasNext()) {
					String key = iterator.next().toString();
					String value = jsonobj.getString(key);
					jsonHashmap.put(key, value);
				}
			} catch (JSONException e) {
			}
			intentHashMap.putAll(jsonHashmap);
			paramHashMap.putAll(jsonHashmap);
		}
		// superTradeType overrides the tradeType key. "2" selects the
		// customer_popup_down_name_agency array, "3" selects customer_popup_down_name_store, and
		// anything else selects customer_popup_down_name. Indexes 0, 1 and 2 of the chosen array
		// are used for the all, my and near shortcuts.
		String tradeType = null;
		if (superTradeType != null && superTradeType.length() > 0) {
			tradeType = superTradeType;
		} else {
			tradeType = jsonHashmap.get("tradeType");
		}
		if ("2".equalsIgnoreCase(tradeType)) {

			popup_down_names = getResources().getStringArray(
					R.array.customer_popup_down_name_agency);
		} else if ("3".equalsIgnoreCase(tradeType)) {
			popup_down_names = getResources().getStringArray(
					R.array.customer_popup_down_name_store);
		} else {
			popup_down_names = getResources().getStringArray(
					R.array.customer_popup_down_name);
		}

		// Any saved value other than all or my is treated as near. Near with no queryPos fetches a
		// location first and defers loading.
		currentShortcut = ActivityUtil.getPreference(this, SHORTCUTKEY,
				SHORTCUTKEY_NEAR);
		if (currentShortcut.equals(SHORTCUTKEY_ALL)) {
			tv_title.setText(popup_down_names[0]);
		} else if (currentShortcut.equals(SHORTCUTKEY_MY)) {
			tv_title.setText(popup_down_names[1]);
		} else {
			currentShortcut = SHORTCUTKEY_NEAR;
			tv_title.setText(popup_down_names[2]);
			String queryPos = paramHashMap.get("queryPos");
			if ((queryPos == null) || (queryPos.trim().length() == 0)) {
				isAutoGetLocalData = false;
				showProgressDialog();
				startGetLocation();
			}
		}

	}

	/**
	 * 从本地取数据
	 * 
	 * @param pageNo
	 */

	private void toGetLocalData(int pageNo) {
		// Adds the page, shortcut, approvaled=true and any fixed trade type to the query. The rows
		// are then posted rather than applied here, so the list update runs in a later handler
		// pass on the main thread.
		paramHashMap.put("page.currentPage", String.valueOf(pageNo));
		paramHashMap.put("shortcutKey", currentShortcut);
		paramHashMap.put("approvaled", "true");
		if (superTradeType != null && superTradeType.length() > 0) {
			paramHashMap.put("tradeType", superTradeType);
		}
		ArrayList<CMCustomerInfo> customers = filterFunction(OfflineDataManager
				.getInstance(OfflineCmSelectMultiModeActivity.this)
				.queryCustomerData(paramHashMap));
		Message msg = new Message();
		msg.what = LOCALDATA_GET_END;
		msg.obj = customers;
		handler.sendMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cm_topbar_img_left:
			back();
			break;
		case R.id.cm_topbar_tv_right: {

			// With exactly one configured trade type, the add screen opens directly for it. With
			// several, a popup shows a label for each of "1", "2" and "3", and showAddWindow maps
			// the tapped row back by position. With none, the tap does nothing.
			if (splitTradetypeList.size() == 1) {
				Intent addCustomerIntent = new Intent(
						OfflineCmSelectMultiModeActivity.this,
						CMAddCustomerActivity.class);
				HashMap<String, String> jsonhashmap = new HashMap<String, String>();
				jsonhashmap.put("tradeType", splitTradetypeList.get(0));
				addCustomerIntent
						.putExtra("jsonhashmap", (HashMap) jsonhashmap);
				startActivityForResult(addCustomerIntent, 0);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);
			} else if (splitTradetypeList.size() > 1) {
				ArrayList<String> addpoplist = new ArrayList<String>();
				for (int i = 0; i < splitTradetypeList.size(); i++) {
					if ("1".equalsIgnoreCase(splitTradetypeList.get(i))) {
						addpoplist
								.add(getString(R.string.cm_str_addcostumer));
					} else if ("2".equalsIgnoreCase(splitTradetypeList.get(i))) {
						addpoplist.add(getString(R.string.cm_str_addagency));
					} else if ("3".equalsIgnoreCase(splitTradetypeList.get(i))) {
						addpoplist.add(getString(R.string.cm_str_addstore));
					}
				}
				showAddWindow(v, addpoplist);
			}
		}
			break;

		// The current title is matched against the three names, and the menu offers the other two.
		// If none matches, the menu is empty.
		case R.id.cm_topbar_ll_center: {// 改变下方列表显示的客户
			ArrayList<String> list = new ArrayList<String>();
			if (tv_title.getText().equals(popup_down_names[0])) {// 所有客户
				list.add(popup_down_names[1]);
				list.add(popup_down_names[2]);
			} else if (tv_title.getText().equals(popup_down_names[1])) {// 我的客户
				list.add(popup_down_names[0]);
				list.add(popup_down_names[2]);
			} else if (tv_title.getText().equals(popup_down_names[2])) {// 附近的客户
				list.add(popup_down_names[0]);
				list.add(popup_down_names[1]);
			}
			showWindow(v, list);
		}

			break;

		// Retrying from the failure text starts a new fix, and the changed parity of freshtimes
		// switches the provider setting.
		case R.id.cm_id_main_tv_locfail: {
			showProgressDialog();
			startGetLocation();
		}
			break;

		// The search screen gets the base filters, raw JSON, shortcut and current selection. A
		// result with code 10 replaces the selection in onActivityResult.
		case R.id.cm_id_switchbar_left: {
			Intent searchitent = new Intent(
					OfflineCmSelectMultiModeActivity.this,
					CMSearchingMultiModeActivity.class);
			if (superTradeType != null && superTradeType.length() > 0) {
				intentHashMap.put("tradeType", superTradeType);
			}
			searchitent.putExtra("intentHashMap", intentHashMap);
			searchitent.putExtra("jsonHashMap", jsonHashmap);
			searchitent.putExtra("shortcutKey", currentShortcut);
			searchitent.putExtra("type", "offlinecmselect");
			searchitent.putExtra("selectCustomerInfos", selectCustomerInfos);
			startActivityForResult(searchitent, 0);
			overridePendingTransition(R.anim.slide_down_in,
					android.R.anim.fade_out);
		}
			break;
		case R.id.cm_id_switchbar_right: {
			Intent screenitent = new Intent(
					OfflineCmSelectMultiModeActivity.this,
					CMScreeningActivity.class);
			startActivityForResult(screenitent, 0);
			overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_left_out);
		}
			break;
		case R.id.cm_id_select_btn: {
			back(selectCustomerInfos);
		}
			break;
		default:
			break;
		}

	}

	/**
	 * 显示选择客户范围的PopupWindow。
	 * 
	 * @param parent
	 * @param list
	 */
	private void showWindow(View parent, final ArrayList<String> list) {
		// The popup view is inflated once and reused. Its width is two fifths of the screen; for
		// example 1080 / 5 * 2 = 432. The x offset (parent width − 432) / 2 centres it under the
		// parent.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.cm_popup_list, null);
			lv_group = (ListView) view.findViewById(R.id.cm_lvPopup);
			popupWindow = new PopupWindow(view, Global.getGlobal()
					.getScreenWidth() / 5 * 2, LayoutParams.WRAP_CONTENT);
		}

		CMCustomerPopupAdapter groupAdapter = new CMCustomerPopupAdapter(
				OfflineCmSelectMultiModeActivity.this, list, false);
		lv_group.setAdapter(groupAdapter);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set so that outside touches can dismiss the focusable popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置菜单显示的位置
		popupWindow.showAsDropDown(parent, (parent.getWidth() - Global
				.getGlobal().getScreenWidth() / 5 * 2) / 2, 0);

		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				// Choosing a shortcut drops the district and type screening and hides the
				// screening label. Near with no queryPos defers loading to the location callback.
				isAutoGetLocalData = true;
				paramHashMap.remove("queryDistId");
				paramHashMap.remove("queryTypeId");
				tv_screenresult.setVisibility(View.GONE);

				String text = list.get(position);
				if (popup_down_names[0].equals(text)) {// 筛选所有客户
					currentShortcut = SHORTCUTKEY_ALL;
				} else if (popup_down_names[1].equals(text)) {// 筛选我的客户
					currentShortcut = SHORTCUTKEY_MY;
				} else if (popup_down_names[2].equals(text)) {// 筛选附近的客户
					currentShortcut = SHORTCUTKEY_NEAR;
					String queryPos = paramHashMap.get("queryPos");
					if ((queryPos == null) || (queryPos.trim().length() == 0)) {
						isAutoGetLocalData = false;
						showProgressDialog();
						startGetLocation();
					}
				}
				tv_title.setText(text);
				// 如果列表之前是没有数据的，则需要重新显示下方列表
				if (tv_nodata.getVisibility() == View.VISIBLE) {
					tv_nodata.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					cm_id_select_btn.setVisibility(View.VISIBLE);
					cm_id_select_btn.setText("确定("
							+ selectCustomerInfos.size() + ")");

				}
				// The list is emptied before reloading, so old rows do not stay visible while a
				// load or location fix is pending.
				dataList.clear();
				adapter.setData(dataList);
				adapter.notifyDataSetChanged();
				listView.hiddenMore();

				if (isAutoGetLocalData) {
					torefreshLocalDdata();
				}
				if (popupWindow != null)
					popupWindow.dismiss();

			}
		});

		// On ACTION_UP below three row heights (3 × getAnScreenHeightNum(44)) the popup closes.
		// Returning false lets item clicks still be delivered.
		lv_group.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > Utils.getAnScreenHeightNum(44) * 3) {
						if (popupWindow != null)
							popupWindow.dismiss();
					}
				}
				return false;
			}
		});

	}

	/**
	 * 显示新增的PopupWindow的。
	 * 
	 * @param parent
	 * @param list
	 */
	private void showAddWindow(final View parent, final ArrayList<String> list) {
		if (popupAddWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.cm_add_popup_list,
					null, true);
			lv_add_group = (ListView) view.findViewById(R.id.cm_addlvPopup);
			popupAddWindow = new PopupWindow(view, Global.getGlobal()
					.getScreenWidth() / 5 * 2, LayoutParams.WRAP_CONTENT);
		}

		CMCustomerPopupAdapter groupAdapter = new CMCustomerPopupAdapter(
				OfflineCmSelectMultiModeActivity.this, list, true);
		lv_add_group.setAdapter(groupAdapter);
		popupAddWindow.setFocusable(true);
		popupAddWindow.setOutsideTouchable(true);
		popupAddWindow.setBackgroundDrawable(new BitmapDrawable());
		// 设置菜单显示的位置
		popupAddWindow.showAsDropDown(parent, (parent.getWidth() - Global
				.getGlobal().getScreenWidth() / 5 * 2), 0);

		lv_add_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (popupAddWindow != null)
					popupAddWindow.dismiss();

				HashMap<String, String> jsonhashmap = new HashMap<String, String>();
				// The tapped position is used directly as an index into splitTradetypeList.
				jsonhashmap.put("tradeType", splitTradetypeList.get(position));
				Intent addCustomerIntent = new Intent(
						OfflineCmSelectMultiModeActivity.this,
						CMAddCustomerActivity.class);
				addCustomerIntent.putExtra("jsonhashmap",
						(HashMap) jsonhashmap);
				startActivityForResult(addCustomerIntent, 0);
				overridePendingTransition(R.anim.slide_right_in,
						R.anim.slide_left_out);

			}
		});

	}

	/**
	 * This shares one progressDialog with showGetOfflineDialog and only changes its message when
	 * it is already showing. dismissProgressDialog drops the instance, so the next call creates a
	 * new one.
	 */
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomDialog(this);
		}
		progressDialog.setMessage(getString(R.string.customer_str_lochint));
		if (!progressDialog.isShowing()) {
			progressDialog.show(false);
		}
	}

	private void showGetOfflineDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomDialog(this);
		}
		progressDialog.setMessage(getString(R.string.cm_str_offlinedown_hint));
		if (!progressDialog.isShowing()) {
			progressDialog.show(false);
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@SuppressWarnings({ "unchecked" })
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every launch uses request code 0, so results are told apart by resultCode. Code 10
		// replaces the selection with the returned list and re-marks the rows already shown.
		switch (resultCode) {
		case 10: {
			selectCustomerInfos.clear();
			ArrayList<CMCustomerInfo> list = (ArrayList<CMCustomerInfo>) data
					.getSerializableExtra("selectCustomerInfos");
			selectCustomerInfos.addAll(list);
			cm_id_select_btn.setText("确定(" + selectCustomerInfos.size() + ")");
			adapter.setData(filterFunction(dataList));
			adapter.notifyDataSetChanged();
		}
			break;
		// 刷新数据
		case CMConfig.CM_RESULT_SCREEN_BACK: {
			paramHashMap.clear();
			paramHashMap.putAll(intentHashMap);
			String key = data.getStringExtra("key");
			String value = data.getStringExtra("value");
			paramHashMap.put(key, value);
			tv_screenresult.setVisibility(View.VISIBLE);
			torefreshLocalDdata();
		}
			break;
		// A newly saved customer reloads the list through backFresh.
		case CMConfig.CM_RESULT_ADDCUSTOMER_INSERTDATABASE_BACK:
			backFresh();
			break;
		default:
			break;
		}

	}

	/**
	 * 从新增界面返回刷新列表
	 */
	private void backFresh() {
		// Follows the same flow as choosing a shortcut in showWindow. Near with no queryPos
		// fetches a location first; otherwise the list is emptied and reloaded from page 1.
		isAutoGetLocalData = true;
		if (currentShortcut == SHORTCUTKEY_NEAR) {
			String queryPos = paramHashMap.get("queryPos");

			if ((queryPos == null) || (queryPos.trim().length() == 0)) {
				isAutoGetLocalData = false;
				showProgressDialog();
				startGetLocation();
			}

		}
		// 如果列表之前是没有数据的，则需要重新显示下方列表
		if (tv_nodata.getVisibility() == View.VISIBLE) {
			tv_nodata.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			cm_id_select_btn.setVisibility(View.VISIBLE);
			cm_id_select_btn.setText("确定(" + selectCustomerInfos.size() + ")");
		}
		dataList.clear();
		adapter.setData(dataList);
		adapter.notifyDataSetChanged();
		listView.hiddenMore();

		if (isAutoGetLocalData) {
			torefreshLocalDdata();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Leaves without setting a result, so the caller receives no selection.
	 */
	private void back() {
		ActivityUtil.savePreference(this, SHORTCUTKEY, currentShortcut);
		OfflineCmSelectMultiModeActivity.this.finish();
		OfflineCmSelectMultiModeActivity.this.overridePendingTransition(
				R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	protected void onDestroy() {
		// Stops any running location request, closes the dialog, and closes the local database.
		stopGetLocation();
		dismissProgressDialog();
		OfflineDataManager.getInstance(OfflineCmSelectMultiModeActivity.this)
				.closeDataBase();
		super.onDestroy();
	}

	/**
	 * The listener and client are created once and reused. Each attempt has a 10-second timeout.
	 * An even freshtimes applies setBdOnly and an odd one setGdOnly, so the first attempt uses
	 * setBdOnly and a retry uses setGdOnly.
	 */
	private void startGetLocation() {
		if (locationListener == null) {
			locationListener = new KaoQinLocationListener();
		}
		if (locationclient == null) {
			locationclient = new WqLocationClient(locationListener);
		}
		if (freshtimes % 2 == 0) {
			locationclient.setBdOnly();
		} else {
			locationclient.setGdOnly();
		}
		locationclient.setTimeout(10 * 1000);
		locationclient.init(OfflineCmSelectMultiModeActivity.this);
		locationclient.start();
		freshtimes++;

	}

	private void stopGetLocation() {
		if (locationclient != null) {
			locationclient.stop();
		}
	}

	/**
	 * Both callbacks stop location updates and post their UI work with runOnUiThread, so it runs
	 * on the main thread whatever thread delivers them.
	 */
	class KaoQinLocationListener implements WqLocationListener {

		@Override
		public void OnReceivedLocation(final WqLocation wqLocation) {
			stopGetLocation();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The fix is stored as "latitude,longitude" in both the base and working maps,
					// so later searches and queries see it. isGetOffline then downloads or loads.
					// A null location shows the failure layout instead.
					if (wqLocation != null) {
						String postition = String.format("%s,%s",
								wqLocation.getLatitude(),
								wqLocation.getLongitude());
						intentHashMap.put("queryPos", postition);
						paramHashMap.put("queryPos", postition);
						isGetOffline();
					} else {
						dismissProgressDialog();
						tv_nodata.setVisibility(View.GONE);
						layout_locfail.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
						cm_id_select_btn.setVisibility(View.GONE);
					}
				}
			});

		}

		@Override
		public void onTimeOut() {
			stopGetLocation();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					dismissProgressDialog();
					tv_nodata.setVisibility(View.GONE);
					layout_locfail.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					cm_id_select_btn.setVisibility(View.GONE);
					cm_id_select_btn.setVisibility(View.GONE);
				}
			});

		}
	}

	/**
	 * 过滤选中的客户，设为选中状态为true ArrayList<CMCustomerInfo> 需要过滤的数据集
	 */
	private ArrayList<CMCustomerInfo> filterFunction(
			ArrayList<CMCustomerInfo> customerInfo) {
		// Marks each row whose id is in the selection and clears the mark on every other row. The
		// rows are changed in place and the same list is returned. When nothing is selected, every
		// mark is cleared.
		if (selectCustomerInfos != null) {
			for (int i = 0; i < customerInfo.size(); i++) {
				customerInfo.get(i).check = false;
				for (int j = 0; j < selectCustomerInfos.size(); j++) {
					// Ids are compared with equals, so a row with a null id is never marked.
					if (customerInfo.get(i).id != null
							&& customerInfo.get(i).id
									.equals(selectCustomerInfos.get(j).id)) {
						customerInfo.get(i).check = true;
						break;
					} else {
						customerInfo.get(i).check = false;
					}
				}
			}
		}
		return customerInfo;

	}

	/**
	 * 选择客户返回
	 */
	private void back(ArrayList<CMCustomerInfo> selectempInfos) {
		// Saves the shortcut, then returns the caller's code and the selected customers with
		// RESULT_OK before finishing.
		ActivityUtil.savePreference(this, "customer_shortcutkey",
				currentShortcut);
		Intent intentdata = new Intent();
		intentdata.putExtra("code", code);
		intentdata.putExtra("selectCustomerInfos", selectempInfos);
		OfflineCmSelectMultiModeActivity.this.setResult(RESULT_OK, intentdata);
		OfflineCmSelectMultiModeActivity.this.finish();
		OfflineCmSelectMultiModeActivity.this.overridePendingTransition(
				R.anim.slide_left_in, R.anim.slide_right_out);

	}
}
