/*
 * Shows a pickable list of customers read from a local offline database and returns the chosen id
 * and name to the calling screen. Rows are filtered by a shortcut mode (all, my or near), by
 * screening conditions and by an optional fixed trade type. On start it downloads the offline
 * cache if no timestamp is stored; otherwise it reads page 1 locally, and pull-to-refresh asks the
 * server whether the cache has changed. The "near" mode needs a position first, so the location
 * callback feeds back into the same loading path. Local reads and the server cache replies both
 * arrive at one Handler, which updates the list and dismisses the shared progress dialog.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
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
import com.wellavan.lightapp.kehu.model.CMCustomerInfoAdapter;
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

/**
 * Handles clicks for the top bar, the search and screening switch bar and the location retry text
 * through the single onClick switch.
 */
public class OfflineCmSelectActivity extends Activity implements View.OnClickListener {
	
	/**
	 * Pull-to-refresh on this list starts a server cache check, and its load-more footer fetches
	 * the next local page.
	 */
	private CustomListview listView;
	private PopupWindow popupWindow;
	private PopupWindow popupAddWindow;
	private ListView lv_group;
	private ListView lv_add_group;
	private String[] popup_down_names;
	
	private TextView tv_nodata;
	private TextView tv_title;
	private TextView tv_screenresult;
	private LinearLayout ll_left_search;
	private LinearLayout ll_right_select;
	private LinearLayout ll_center;
	private LinearLayout layout_locfail ;
	private TextView tv_locfail ;
	private CustomDialog progressDialog;

	/**
	 * Conditions passed to the local query; toGetLocalData adds the page number, shortcutKey,
	 * approvaled and, when fixed, tradeType before each read.
	 */
	private HashMap<String ,String> paramHashMap;
	/**
	 * Raw key/value pairs from the "jsonStr" extra, forwarded unchanged to the search screen.
	 */
	private HashMap<String ,String> jsonHashmap;
	/**
	 * Base conditions: screening results rebuild paramHashMap from this map, it is handed to
	 * search, and it also receives queryPos once a location is found.
	 */
	private HashMap<String ,String> intentHashMap;
	private CMCustomerInfoAdapter adapter;
	/**
	 * Backing rows: replaced on a page-1 refresh and appended to on load-more.
	 */
	private ArrayList<CMCustomerInfo> dataList;
	
	/**
	 * One-based page counter: reset to 1 by torefreshLocalDdata and incremented by the history
	 * listener.
	 */
	private int curpage = 1;
	/**
	 * Tells the handler whether to replace the rows (true) or append to them (false).
	 */
	private boolean isRefreshLocalData = false;
	/**
	 * Cleared while a location request is pending so that no local read starts before a position
	 * exists.
	 */
	private boolean isAutoGetLocalData = true;
	
	/**
	 * One of "all", "my" or "near"; saved to preferences in back() so the next visit reopens in
	 * the same mode.
	 */
	private String currentShortcut;
	private static final String SHORTCUTKEY = "customer_shortcutkey";
	private static final String SHORTCUTKEY_ALL = "all";
	private static final String SHORTCUTKEY_MY = "my";
	private static final String SHORTCUTKEY_NEAR = "near";
	
	/**
	 * Message code for a finished local database read posted by toGetLocalData.
	 */
	private static final int LOCALDATA_GET_END = 10;
	
	private Handler handler;
	/**
	 * Taken from the "code" extra and returned unchanged in the result.
	 */
	private String code;
	/**
	 * When non-empty, it fixes the trade type for every query and hides the add button.
	 */
	private String superTradeType;
	
	//选定经销商类型
	private ArrayList<String> splitTradetypeList = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_main);
		initHandler();
		initView();
		LocationStateUtil.showMockLocationInfo(this);
	}

	private void initHandler(){
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Three message kinds arrive here: local page results, the server cache-check
				// reply and the offline-data download reply.
				switch (msg.what) {
				case LOCALDATA_GET_END:
					ArrayList<CMCustomerInfo> results = (ArrayList<CMCustomerInfo>) msg.obj;
					if(results!=null){
						// A page of fewer than 10 rows is treated as the last one; for example 7
						// rows hide the load-more footer.
						if (results.size()<10) {
							listView.hiddenMore();
						} else {
							if (!listView.getIsHistoryShow()) {
								listView.showMore();
							}
						}
						// A refresh swaps in the new list and hands it to the adapter; load-more
						// adds the rows to the current dataList.
						if(isRefreshLocalData){
							dataList = results;
							adapter.setData(dataList);
						}else{
							dataList.addAll(results);
						}
						if(dataList.size()==0){
							tv_nodata.setVisibility(View.VISIBLE);
						}else{
							tv_nodata.setVisibility(View.GONE);
						}
						// Any successful read hides the location failure panel and shows the list
						// again.
						layout_locfail.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					}
					// Only the load-more path closes the history state; a refresh leaves it
					// untouched.
					if(!isRefreshLocalData){
						listView.onHistoryComplete();
					}
					// The dialog is dismissed even when the query returned null.
					dismissProgressDialog();
					break;
				case ReqCustomLoginEvent.GET_CUSTOM_CACHECHECK_EVENT:
					RspCacheCheckEvt cacheCheckEvt = (RspCacheCheckEvt)msg.obj;
					// A download starts only for a valid reply that reports an update; the refresh
					// header is closed in every case.
					if (cacheCheckEvt.isValidResult()) {
						if (cacheCheckEvt.isHaveUpdate()) {
							//有更新的数据,开始更新
							showGetOfflineDialog();
							CMUtil.getOfflineData(OfflineCmSelectActivity.this,handler);
						}
					}
					listView.onRefreshComplete("");
					break;
				case ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT:
					RspCacheGetdataEvt cacheGetdataEvt = (RspCacheGetdataEvt)msg.obj;
					// Both branches reload page 1 from the local database, so a failed download
					// still shows the rows already stored; on failure the server message, or a
					// default network text when it is empty, is shown in a toast.
					if (cacheGetdataEvt.isValidResult()) { // 离线数据更新成功
						ActivityUtil.savePreference(OfflineCmSelectActivity.this, "dept", false);
						ActivityUtil.savePreference(OfflineCmSelectActivity.this, "emp", false);
						ActivityUtil.savePreference(OfflineCmSelectActivity.this, "cm", false);
						torefreshLocalDdata();
						dismissProgressDialog();
					} else {
						String message = cacheGetdataEvt.message;
						if(message==null || message.length()==0){
							message = "网络连接失败,请重试!"; 
						}
						torefreshLocalDdata();
						dismissProgressDialog();
						Toast.makeText(
								OfflineCmSelectActivity.this, 
								"数据更新失败，原因：" + message,
								Toast.LENGTH_LONG).show();
					}
					break;
				}
			}
		};
	}
	
	private void initView(){
		ImageView img_back = (ImageView) findViewById(R.id.cm_topbar_img_left);
		img_back.setOnClickListener(this);
		
		TextView tv_add = (TextView) findViewById(R.id.cm_topbar_tv_right);
		
		// With a fixed trade type the add button is hidden and the trade types are not loaded.
		superTradeType = getIntent().getStringExtra("superTradeType");
		if(superTradeType!=null && superTradeType.length()>0){
			tv_add.setVisibility(View.GONE);
		}else{
			tv_add.setOnClickListener(this);
			//经销商类型
			String cm_tradetype = CustomLoginGlobal.getGlobal().getCmTradeType(this);
			// A comma-separated value such as "1,3" becomes ["1","3"], and each entry offers one
			// kind of add screen; an empty value hides the add button.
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
		dataList = new ArrayList<CMCustomerInfo>(1);
		
		adapter = new CMCustomerInfoAdapter(this, dataList, false);
		listView.setAdapter(adapter);
		listView.hiddenMore();
		// Refresh only checks the server; the list reloads later, when the handler receives the
		// reply.
		listView.setonRefreshListener(new CustomListview.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				sendCacheCheck();
			}
		});
		// Load-more switches to append mode and reads the next page.
		listView.setonHistoryListener(new CustomListview.onHistoryListener() {
			public void onHistory() {
				curpage++;
				isRefreshLocalData = false;
				toGetLocalData(curpage);
			}
		});
		// List rows are offset by one, so position 1 maps to dataList index 0; positions past the
		// end of the data are ignored.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//没有+空一个item
				if((position-1)<dataList.size()){
					CMCustomerInfo userinfo = dataList.get(position-1);
					back(userinfo.id,userinfo.name);
				}
			}
		});
		
		// Must run before the auto-load check: it fills the query maps and may clear
		// isAutoGetLocalData and start a location request instead.
		parseJsonToMap();
		
		if(isAutoGetLocalData){
			isGetOffline();
		}
	}
	private void isGetOffline(){
		// An empty timestamp map means no offline data is stored, so a full download runs and its
		// reply arrives as GET_CUSTOM_CACHEGETDATA_EVENT.
		HashMap<String ,String> timeStampHashmap = OfflineDataManager.getInstance(OfflineCmSelectActivity.this).queryTimeStamp();
		if (timeStampHashmap.isEmpty()) {
			// 本地没有离线数据时先下载
			showGetOfflineDialog();
			CMUtil.getOfflineData(OfflineCmSelectActivity.this, handler);
		} else {
			torefreshLocalDdata();
			// If more than 600000 ms (10 minutes) have passed since CMConfig.TIME_SENDCACHEREQ,
			// the refresh header is opened.
			if (System.currentTimeMillis() - CMConfig.TIME_SENDCACHEREQ > 600000L ) {
				listView.showRefresh();
			}
		}
	}
	private void sendCacheCheck() {
		CMUtil.sendCacheCheck(this, handler);
	}
	/**
	 * Reads page 1 in replace mode, so the current rows are discarded.
	 */
	private void torefreshLocalDdata(){
		curpage = 1;
		isRefreshLocalData = true;
		toGetLocalData(curpage);
	}
	
	private void parseJsonToMap(){
		isAutoGetLocalData = true;
		
		intentHashMap = new HashMap<>();
		paramHashMap = new HashMap<String, String>();
		jsonHashmap = new HashMap<String, String>();
		//第一次进入的查询条件
		code = getIntent().getStringExtra("code");
		String jsonStr = getIntent().getStringExtra("jsonStr");
		// Each JSON key is copied as a string; a malformed string stops the loop, and keys read
		// before the failure are kept. The same pairs then seed both the search map and the query
		// map.
		if(jsonStr!=null && jsonStr.length()>0){
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(jsonStr);
				Iterator<String> iterator = jsonobj.keys();
				while(iterator.hasNext()){
					String key=iterator.next();
					String value = jsonobj.getString(key);
					jsonHashmap.put(key, value);
				}
			} catch (JSONException e) {
			}
			//搜索
			intentHashMap.putAll(jsonHashmap);
			//查询
			paramHashMap.putAll(jsonHashmap);
		}
		//判断经销商类别
		String tradeType = "";
		// The fixed trade type wins over the one in the JSON. "2" selects the agency labels, "3"
		// the store labels, and anything else the customer labels; index 0 is all, 1 is my and 2
		// is near.
		if(superTradeType!=null && superTradeType.length()>0){
			tradeType = superTradeType;
		}else{
			tradeType = jsonHashmap.get("tradeType");
		}
		if("2".equalsIgnoreCase(tradeType)){
			//经销商
			popup_down_names = getResources().getStringArray(R.array.customer_popup_down_name_agency);
		}else if("3".equalsIgnoreCase(tradeType)){
			//门店
			popup_down_names = getResources().getStringArray(R.array.customer_popup_down_name_store);
		}else{
			//客户
			popup_down_names = getResources().getStringArray(R.array.customer_popup_down_name);
		}
		//加载默认shortcutKey
		currentShortcut = ActivityUtil.getPreference(OfflineCmSelectActivity.this, SHORTCUTKEY, SHORTCUTKEY_NEAR);
		// The saved mode defaults to "near", and an unrecognized saved value is also turned into
		// "near".
		if(currentShortcut.equals(SHORTCUTKEY_ALL)){
			tv_title.setText(popup_down_names[0]);
		}else if(currentShortcut.equals(SHORTCUTKEY_MY)){
			tv_title.setText(popup_down_names[1]);
		}else{
			currentShortcut = SHORTCUTKEY_NEAR;
			tv_title.setText(popup_down_names[2]);
			
			// Near mode without a position postpones the local read until the location callback
			// calls isGetOffline.
			String pos = paramHashMap.get("queryPos");
			//当拿到的位置为空时重新获取定位信息，否则返回离线库
			if(pos==null || pos.trim().length()==0){
				isAutoGetLocalData = false;
				showProgressDialog();
				startGetLocation();
			}
		}
	}
	
	/**
	 * Queries the database on the calling thread, then posts the rows to the handler so the list
	 * is updated in a later message; for example page 2 sends "page.currentPage"="2". A fixed
	 * trade type overrides any tradeType set by screening.
	 */
	private void toGetLocalData(int pageNo){
		paramHashMap.put("page.currentPage", String.valueOf(pageNo));
		paramHashMap.put("shortcutKey", currentShortcut);
		paramHashMap.put("approvaled", "true");
		if(superTradeType!=null && superTradeType.length()>0){
			paramHashMap.put("tradeType", superTradeType);
		}
		ArrayList<CMCustomerInfo> customers = OfflineDataManager.getInstance(OfflineCmSelectActivity.this).queryCustomerData(paramHashMap);
		Message msg = new Message();
		msg.what = LOCALDATA_GET_END;
		msg.obj = customers;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
//		返回键监听
		case R.id.cm_topbar_img_left:
			back("","");
			break;
		// The popup offers the two modes other than the one shown in the title; for example a
		// title equal to index 1 offers indexes 0 and 2.
		case R.id.cm_topbar_ll_center:
			ArrayList<String> list = new ArrayList<String>();
			if(tv_title.getText().equals(popup_down_names[0])){
				list.add(popup_down_names[1]);
				list.add(popup_down_names[2]);
			}else if(tv_title.getText().equals(popup_down_names[1])){
				list.add(popup_down_names[0]);
				list.add(popup_down_names[2]);
			}else if(tv_title.getText().equals(popup_down_names[2])){
				list.add(popup_down_names[0]);
				list.add(popup_down_names[1]);
			}
			showWindow(view,list);
			break;
		case R.id.cm_topbar_tv_right:
			//单类新计入页面
			if(splitTradetypeList.size() == 1) {
				Intent addCustomerIntent = new Intent(OfflineCmSelectActivity.this,
						CMAddCustomerActivity.class);
				HashMap<String, String> jsonhashmap = new HashMap<String, String>();
				jsonhashmap.put("tradeType", splitTradetypeList.get(0));
				addCustomerIntent.putExtra("jsonhashmap", jsonhashmap);
				startActivityForResult(addCustomerIntent, 0);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			else if(splitTradetypeList.size() > 1) {
				ArrayList<String> addpoplist = new ArrayList<String>();
				for (int i = 0; i < splitTradetypeList.size(); i++) {
					if ("1".equalsIgnoreCase(splitTradetypeList.get(i))) {
						addpoplist.add(getString(R.string.cm_str_addcostumer));
					} else if ("2".equalsIgnoreCase(splitTradetypeList.get(i))) {
						addpoplist.add(getString(R.string.cm_str_addagency));
					} else if ("3".equalsIgnoreCase(splitTradetypeList.get(i))) {
						addpoplist.add(getString(R.string.cm_str_addstore));
					}
				}
				showAddWindow(view, addpoplist);
			}
			break;
		case R.id.cm_id_switchbar_left:
			Intent searchitent = new Intent(OfflineCmSelectActivity.this, CMSearchingActivity.class);
			//重新设置搜索框查询类型
			if(superTradeType!=null && superTradeType.length()>0){
				intentHashMap.put("tradeType", superTradeType);
			}
			searchitent.putExtra("intentHashMap", intentHashMap);
			searchitent.putExtra("jsonHashMap",jsonHashmap);
			searchitent.putExtra("shortcutKey",currentShortcut);
			searchitent.putExtra("type","offlinecmselect");
			startActivityForResult(searchitent, 0);
			overridePendingTransition(R.anim.slide_down_in, android.R.anim.fade_out);
			break;
		case R.id.cm_id_switchbar_right:
			Intent screenitent = new Intent(OfflineCmSelectActivity.this, CMScreeningActivity.class);
			startActivityForResult(screenitent, 0);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		// Retry after a failed or timed-out location.
		case R.id.cm_id_main_tv_locfail:
			showProgressDialog();
			startGetLocation();
			break;
		default:
			break;
		}
	}
	
	private void showWindow(View parent, final ArrayList<String> list) {
		// The popup and its list view are created once and reused, while the adapter is rebuilt on
		// each call. The width is two-fifths of the screen: on a 1080 px screen that is 432 px,
		// and an x-offset of (anchor width - 432) / 2 centres the popup under the anchor.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.cm_popup_list, null);
			lv_group = (ListView) view.findViewById(R.id.cm_lvPopup);
			popupWindow = new PopupWindow(view,Global.getGlobal().getScreenWidth()/5*2, LayoutParams.WRAP_CONTENT);
		} 
		CMCustomerPopupAdapter groupAdapter = new CMCustomerPopupAdapter(this, list, false); 
		lv_group.setAdapter(groupAdapter);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		
		// A background drawable is set so the popup closes on an outside touch.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent,(parent.getWidth()-Global.getGlobal().getScreenWidth()/5*2)/2, 0);
		
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long i) {
				// Choosing a mode drops the district and type screening conditions and hides the
				// screening result label before the reload.
				isAutoGetLocalData = true;
				paramHashMap.remove("queryDistId");
				paramHashMap.remove("queryTypeId");
				tv_screenresult.setVisibility(View.GONE);
				String text = list.get(position);
				if(popup_down_names[0].equals(text)){
					currentShortcut = "all";
				}else if(popup_down_names[1].equals(text)){
					currentShortcut = "my";
				}else if(popup_down_names[2].equals(text)){
					currentShortcut = "near";
					String pos = paramHashMap.get("queryPos");
					//当拿到的位置为空时重新获取定位信息，否则返回离线库
					if(pos==null || pos.trim().length()==0){
						isAutoGetLocalData = false;
						showProgressDialog();
						startGetLocation();
					}
				}
				tv_title.setText(text);
				//初始化数据
				if(tv_nodata.getVisibility() == View.VISIBLE){
					tv_nodata.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
				}
				// The rows are cleared first; near mode without a position leaves the list empty
				// until the location callback loads it.
				dataList.clear();
				adapter.setData(dataList);
				adapter.notifyDataSetChanged();
				listView.hiddenMore();
				
				if(isAutoGetLocalData){
					torefreshLocalDdata();
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		lv_group.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// An ACTION_UP lower than three rows of 44 scaled units closes the popup;
				// returning false lets item clicks still be handled.
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > Utils.getAnScreenHeightNum(44) * 3) {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					}
				}
				return false;
			}
		});
	}
	
	private void showAddWindow(View parent, final ArrayList<String> list) {
		// The add popup is aligned to the anchor's right edge: its x-offset is the anchor width
		// minus two-fifths of the screen.
		if (popupAddWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.cm_add_popup_list, null, true);
			lv_add_group = (ListView) view.findViewById(R.id.cm_addlvPopup);
			popupAddWindow = new PopupWindow(view,Global.getGlobal().getScreenWidth()/5*2, LayoutParams.WRAP_CONTENT);
		} 
		CMCustomerPopupAdapter groupAdapter = new CMCustomerPopupAdapter(this, list, true); 
		lv_add_group.setAdapter(groupAdapter);
		popupAddWindow.setFocusable(true);
		popupAddWindow.setOutsideTouchable(true);
		
		popupAddWindow.setBackgroundDrawable(new BitmapDrawable());
		popupAddWindow.showAsDropDown(parent,parent.getWidth()-Global.getGlobal().getScreenWidth()/5*2, 0);
		
		lv_add_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> adapterView, View view,
					int position, long i) {
				if (popupAddWindow != null) {
					popupAddWindow.dismiss();
				}
				HashMap<String, String> jsonhashmap = new HashMap<String, String>();
				// The clicked position indexes splitTradetypeList to pick the trade type passed to
				// the add screen.
				jsonhashmap.put("tradeType", splitTradetypeList.get(position));
				Intent addCustomerIntent = new Intent(OfflineCmSelectActivity.this,
						CMAddCustomerActivity.class);
				addCustomerIntent.putExtra("jsonhashmap", jsonhashmap);
				startActivityForResult(addCustomerIntent, 0);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
	}
	
	/**
	 * Shares one dialog with the download hint; only the message changes, and show is skipped
	 * while the dialog is already visible.
	 */
	private void showProgressDialog(){
		if(progressDialog == null){
			progressDialog = new CustomDialog(this);
		}
		progressDialog.setMessage(getString(R.string.customer_str_lochint));
		if(! progressDialog.isShowing()){
			progressDialog.show(false);
		}
	}
	private void showGetOfflineDialog(){
		if(progressDialog == null){
			progressDialog = new CustomDialog(this);
		}
		progressDialog.setMessage(getString(R.string.cm_str_offlinedown_hint));
		if(! progressDialog.isShowing()){
			progressDialog.show(false);
		}
	}
	private void dismissProgressDialog(){
        
		// The field is set to null only after a visible dialog is dismissed, so the next show
		// builds a new dialog.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on resultCode only; every child screen is started with request code 0.
		switch (resultCode) {
		// A pick made in search is returned straight to the caller.
		case CMConfig.CM_RESULT_SEARCH_BACK:
			String cmid = data.getStringExtra("cmid");
			String name = data.getStringExtra("name");
			back(cmid,name);
			
			break;
		case CMConfig.CM_RESULT_SCREEN_BACK:
			// Screening rebuilds the query from the base conditions plus one key/value pair, so
			// only the latest screening condition applies.
			paramHashMap.clear();
			paramHashMap.putAll(intentHashMap);
			
			String key =data.getStringExtra("key");
			String value = data.getStringExtra("value");
			paramHashMap.put(key, value);
			
			tv_screenresult.setVisibility(View.VISIBLE);
			torefreshLocalDdata();
			
			break;
		// A customer was stored locally, so the rows are reloaded.
		case CMConfig.CM_RESULT_ADDCUSTOMER_INSERTDATABASE_BACK:
			backFresh();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Resets and reloads the list like a mode change, but keeps the current screening conditions.
	 */
	private void backFresh() {
		isAutoGetLocalData = true;
		if(currentShortcut == "near"){
			String pos = paramHashMap.get("queryPos");
			//当拿到的位置为空时重新获取定位信息，否则返回离线库
			if(pos==null || pos.trim().length()==0){
				isAutoGetLocalData = false;
				showProgressDialog();
				startGetLocation();
			}
		}
		//初始化数据
		if(tv_nodata.getVisibility() == View.VISIBLE){
			tv_nodata.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		dataList.clear();
		adapter.setData(dataList);
		adapter.notifyDataSetChanged();
		listView.hiddenMore();
		
		if(isAutoGetLocalData){
			torefreshLocalDdata();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back returns an empty id and name with RESULT_OK, and the key is still passed on to
			// super.
			case KeyEvent.KEYCODE_BACK:
				back("","");
				break;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void back(String cmid,String name){
		//保持切换查询类型
		ActivityUtil.savePreference(
				OfflineCmSelectActivity.this, SHORTCUTKEY, currentShortcut);
		Intent intentdata = new Intent();
		intentdata.putExtra("cmid",cmid);
		intentdata.putExtra("name",name);
		intentdata.putExtra("code", code);
		setResult(RESULT_OK, intentdata);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	protected void onDestroy() {
		// Stops location, closes the dialog and closes the database held by the shared
		// OfflineDataManager instance.
		stopGetLocation();
		dismissProgressDialog();
		OfflineDataManager.getInstance(this).closeDataBase();
		super.onDestroy();
	};
	///////////////////////////////////定位///////////////////////////////////////////////
	private WqLocationClient			locationclient;
	/**
	 * Created once, then reused for every location request.
	 */
	private KaoQinLocationListener		locationListener;
	/**
	 * Counts location requests; its parity chooses the provider used by the next attempt.
	 */
	private int 						freshtimes		=	0;										// 请求定位的次数
	//定位结果回调
	class KaoQinLocationListener implements WqLocationListener {

		public void OnReceivedLocation(final WqLocation wqLocation) {
			// The client stops after the first result, and the UI work is posted to the main
			// thread because it touches views.
			stopGetLocation();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (wqLocation != null) {
						// A position is stored as "latitude,longitude" in both maps, then
						// isGetOffline downloads or reads page 1 with it.
						String postition = String.format("%s,%s",
								wqLocation.getLatitude(),
								wqLocation.getLongitude());
						//更新地址
						intentHashMap.put("queryPos", postition);
						paramHashMap.put("queryPos", postition);
						//刷新列表
						isGetOffline();
						
					} else {//定位信息为空

						// A null location shows the failure panel, whose text starts a retry when
						// clicked.
						dismissProgressDialog();
						tv_nodata.setVisibility(View.GONE);
						layout_locfail.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}
			});
		}

		/**
		 * 定位失败回调
		 */
		@Override
		public void onTimeOut() {
			// A timeout shows the same failure panel as a null location.
			stopGetLocation();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					dismissProgressDialog();
					tv_nodata.setVisibility(View.GONE);
					layout_locfail.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);

				}
			});
		}
	}

	/**
	 * 开始获取位置信息
	 */
	private void startGetLocation() {
		if (locationListener == null) {
			locationListener = new KaoQinLocationListener();
		}
		if (locationclient == null) {
			locationclient = new WqLocationClient(locationListener);
		}
		 // An even count calls setBdOnly and an odd count calls setGdOnly, so the first request
		 // and a retry use different providers.
		 if (freshtimes % 2  == 0) { // 每次请求交替使用两种定位方式
			 locationclient.setBdOnly(); 
		 }else{
		 	locationclient.setGdOnly();
		 } 
		
		// After 10000 ms without a fix, onTimeOut is called.
		locationclient.setTimeout(10000);
		locationclient.init(this);
		locationclient.start();
		freshtimes++;
	}	
	
	// 停止定位
	private void stopGetLocation() {
		// Does nothing if location was never started.
		if (locationclient != null) {
			locationclient.stop();
		}
	}
}
