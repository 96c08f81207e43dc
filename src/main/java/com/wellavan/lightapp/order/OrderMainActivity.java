/*
 * Drives the customer-order screen, which has two tabs: picking a customer to order for, and
 * listing, filtering, confirming, cancelling or copying existing orders. On the order tab, a
 * location fix sets the customer query to nearby or all customers. The query reads offline
 * customer data, which a cache check or download may refresh first. The order tab runs HTTP
 * requests on OrderHttpThread. Database reads, HTTP replies and offline-data replies all come back
 * through one Handler, keyed by msg.what, which updates the shared lists and page counters. Many
 * flags (isSearchCustomer, isRefreshLocalData, isOrderSearchRefresh,
 * isSearchToRefreshCustomerData) must be set before a request is sent, because the handler reads
 * them only when the reply arrives.
 */
package com.wellavan.lightapp.order;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.RspCacheCheckEvt;
import com.welmerex.custom.login.http.event.RspCacheGetdataEvt;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.CMAddCustomerActivity;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.util.CMUtil;
import com.wellavan.lightapp.loc.LocationStateUtil;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.order.adapter.OrderCustomerInfoAdapter;
import com.wellavan.lightapp.order.adapter.OrderPopupAdapter;
import com.wellavan.lightapp.order.adapter.OrderSearchListViewAdapter;
import com.wellavan.lightapp.order.data.OrderPreferenceUtils;
import com.wellavan.lightapp.order.data.OrderProductDataManager;
import com.wellavan.lightapp.order.database.OrderManager;
import com.wellavan.lightapp.order.http.OrderHttpThread;
import com.wellavan.lightapp.order.http.OrderReqEvent;
import com.wellavan.lightapp.order.http.event.OrderReqCancleOrder;
import com.wellavan.lightapp.order.http.event.OrderReqConfirmOrder;
import com.wellavan.lightapp.order.http.event.OrderReqGetOrders;
import com.wellavan.lightapp.order.http.event.OrderRspCancleOrder;
import com.wellavan.lightapp.order.http.event.OrderRspConfirmOrder;
import com.wellavan.lightapp.order.http.event.OrderRspGetOrders;
import com.wellavan.lightapp.order.model.Order;
import com.wellavan.lightapp.order.model.OrderConstant;
import com.wellavan.lightapp.order.model.OrderSearchCondition;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OrderMainActivity extends OrderBaseActivity implements
		View.OnClickListener, MyAlertDialog.MyAlertDialogListener {

	private ImageView order_topbar_img_left;
	private TextView order_topbar_tv_center;
	private Button order_topbar_search;// 搜索
	private LinearLayout order_topbar_ll_center;
	private ImageView order_topbar_img_arrow;
	private ListView lv_group;
	private PopupWindow popupWindow;
	private FrameLayout order_main_cover_fl;
	private FrameLayout order_main_list_cover_fl;

	// 下单
	private LinearLayout order_main_order_report_ll;
	private LinearLayout order_main_order_report_tip_ll;
	private EditText order_main_order_report_customer_search_et;
	private Button order_main_order_report_customer_add_btn;
	private CustomListview order_main_order_report_lv;
	private TextView order_main_order_report_tv_nodata;
	private LinearLayout order_main_order_report_havedata_ll;
	private LinearLayout order_main_order_report_ll_locfail;
	private TextView order_main_order_report_tv_locfail;
	private LinearLayout order_main_order_report_filter_ll;
	private TextView order_main_order_report_filter_tv;
	private TextView order_main_order_report_filter_btv;
	private ImageView order_main_order_report_customer_search_et_iv;

	// 订单搜索
	private RelativeLayout order_main_order_search_rl;
	private CustomListview order_main_order_search_lv;
	private TextView order_main_order_search_tv_nodata;

	private TextView order_switchbar_orderreport_tv;
	private TextView order_switchbar_ordersearch_tv;

	/**
	 * msg.what for the customer rows that toGetLocalData reads from the offline database; it must
	 * not equal any request code the handler also switches on.
	 */
	private static final int LOCALDATA_GET_END = 10;
	/**
	 * Page number for the nearby/all customer list; reset to 1 on each refresh and raised by one
	 * on each load-more.
	 */
	private int curpage = 1;
	private int curpageSearch = 1;// 客户查询分页
	private CustomDialog progressDialog;
	/**
	 * Rows shown in normal (non-keyword) mode; on refresh the handler replaces it with the reply
	 * list, otherwise it appends to it.
	 */
	private ArrayList<CMCustomerInfo> dataList;
	private OrderCustomerInfoAdapter adapter;
	/**
	 * Rows shown in keyword-search mode, kept apart from dataList so that clearing the search
	 * returns to the normal list's own paging.
	 */
	private ArrayList<CMCustomerInfo> quaryDataList = new ArrayList<CMCustomerInfo>();
	/**
	 * Chooses replace (true) or append (false) when the LOCALDATA_GET_END reply arrives, so it
	 * must be set before toGetLocalData runs.
	 */
	private boolean isRefreshLocalData = false;// 首页数据刷新标志
	private InputMethodManager manager;
	private Handler handler;
	/**
	 * Gates whether location callbacks go on to load local customer data through isGetOffline.
	 */
	private boolean isAutoGetLocalData = true;

	/**
	 * Query parameters for the offline customer lookup, reused across calls, so keys persist
	 * between queries; queryPos in particular is set only by a successful location fix and is
	 * never removed.
	 */
	private HashMap<String, String> paramHashMap = new HashMap<String, String>();

	// 获取订单列表
	private List<Order> orders;
	private OrderSearchListViewAdapter searchListViewAdapter;
	/**
	 * Page of the order list; set to 1 on refresh and raised by load-more, then stepped back by
	 * the handler if a load-more reply fails.
	 */
	private int orderCurrentPage = 1;
	/**
	 * Filter sent with every order query; its limit is set to 10 in initData, its status comes
	 * from the popup choice, and OrderSearchActivity may replace it entirely.
	 */
	private OrderSearchCondition condition = new OrderSearchCondition();
	/**
	 * Tells the ORDER_REQ_GET_ORDERS reply whether to replace the order list (true) or append a
	 * page (false).
	 */
	private boolean isOrderSearchRefresh = true;

	private MyAlertDialog alertDialog;

	/**
	 * True while the order tab is showing; it stops cache-check and offline-download replies from
	 * reloading the customer list.
	 */
	private boolean isSearchToRefreshCustomerData;// 搜索刷新标识

	/**
	 * Four popup labels; index 0 to 3 map to order status "", "1", "0" and "2" in showWindow's
	 * item click.
	 */
	private String[] order_popup_down_type;
	/**
	 * Label of the last chosen popup filter, restored as the title when returning to the order
	 * tab.
	 */
	private String shortCut;

	/**
	 * Count of location attempts; even counts use setBdOnly and odd counts use setGdOnly.
	 */
	private int freshtimes = 0;

	/**
	 * Tab that was showing when the activity is left; back() saves it so the next launch opens the
	 * same tab.
	 */
	private boolean isTabOrderReport = true;// 离开框架 标识 true 下单 false 订单管理

	/**
	 * Order returned by the detail screen, sent for confirm or cancel; on a code "1" reply it
	 * replaces the list entry with the same id.
	 */
	private Order updateOrder = new Order();

	private KaoQinLocationListener locationListener;
	private WqLocationClient locationclient;
	/**
	 * Cleared by startGetLocation, so orderReportView only starts a location request the first
	 * time the order tab is entered.
	 */
	private boolean isFirstLocation = true;
	/**
	 * Selects shortcutKey "near" or "all" in the customer query, and whether the handler shows the
	 * customer list or the location-failed view in normal mode.
	 */
	private boolean isLocationSucceed = false;

	/**
	 * True while the search box holds non-blank text; it switches paging to curpageSearch and
	 * quaryDataList.
	 */
	private boolean isSearchCustomer = false;// 是否选中根据关键字搜索客户

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With the toSelectProduct extra, product selection opens at once; this activity still
		// builds its views and starts loading underneath, and handles the result in
		// onActivityResult.
		if (getIntent().getBooleanExtra("toSelectProduct", false)) {
			Intent intent = new Intent(this, OrderSelectProductActivity.class);
			startActivityForResult(intent, OrderConstant.ORDERMAINACTIVITY_ORDERSELECTPRODUCT_REQUESRCODE);
		}

		setContentView(R.layout.order_layout_main);
		// initHandler must run before any data load, and initView before registListener and before
		// the tab/location start below, since they use the handler and the views.
		hideCart();
		// 初始化数据
		initData();
		initHandler();
		// 获取控件ID
		initView();
		// 控件事件监听
		registListener();

		// 左划下单才自动获取定位和离线数据
		if (OrderPreferenceUtils.getInstance(this).isLeftOrderReport()) {
			isSearchToRefreshCustomerData = false;
			startGetLocation();
		} else {// 左滑订单查询，自动检测更新离线数据.
			// The order tab opens first here, so the cache-check reply only syncs data; the flag
			// set next stops it reloading the customer list.
			CMUtil.sendCacheCheck(OrderMainActivity.this, handler);
			isSearchToRefreshCustomerData = true;
			orderSearchView();
		}

		LocationStateUtil.showMockLocationInfo(this);

	}

	private void initData() {
		condition.setLimit(10);// 订单查询limit设为10条
		order_popup_down_type = getResources().getStringArray(
				R.array.order_popup_down_type);
		// The first label (status "") is the default filter title until the user picks another.
		shortCut = order_popup_down_type[0];
		// The activity is the dialog's listener; the R.id.button3 case in onClick dismisses it and
		// refreshes the order list.
		alertDialog = new MyAlertDialog(this, getString(R.string.tips),
				MyAlertDialog.TYPE_ONE, this);
	}

	private void initHandler() {
		// Created on the UI thread in onCreate, so every message, including those from
		// OrderHttpThread and the offline loaders, is handled on the UI thread.
		handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOCALDATA_GET_END: {
					// The cast needs no check because only toGetLocalData sends this what; a null
					// list skips the display update but still ends load-more and closes the
					// progress dialog.
					ArrayList<CMCustomerInfo> results = (ArrayList<CMCustomerInfo>) msg.obj;
					if (results != null) {

						// Fewer than 10 rows means the last page: for example, page 2 returning 4
						// rows hides load-more, while a full 10 rows shows it again unless a load
						// is already showing.
						if (results.size() < 10) {
							order_main_order_report_lv.hiddenMore();
						} else {
							// 正常显示底部
							if (!order_main_order_report_lv.getIsHistoryShow()) {
								order_main_order_report_lv.showMore();
							}
						}
						// Keyword mode hides the location-failed and no-data views, because in
						// this mode an empty result is shown by the filter view, which offers to
						// create a customer named after the key.
						if (isSearchCustomer) {// 关键字搜索状态
							// 界面显示处理
							order_main_order_report_ll_locfail
									.setVisibility(View.GONE);
							order_main_order_report_tv_nodata
									.setVisibility(View.GONE);
							// Refresh replaces the list with the reply, while load-more appends;
							// the TextWatcher clears quaryDataList before each new key, so even
							// the append path starts from empty.
							if (isRefreshLocalData) { // 刷新
								quaryDataList = results;
								adapter.setData(quaryDataList);

								if (quaryDataList.size() == 0) {// 无数据

									order_main_order_report_filter_ll
											.setVisibility(View.VISIBLE);
									order_main_order_report_filter_tv
											.setText(DailyUtils
													.markText(
															"没有找到\""
																	+ order_main_order_report_customer_search_et
																			.getText()
																			.toString()
																			.trim()
																	+ "\"相关结果",
															order_main_order_report_customer_search_et
																	.getText()
																	.toString()
																	.trim(),
															getResources()
																	.getColor(
																			R.color.order_select_product_price_text)));
									order_main_order_report_havedata_ll
											.setVisibility(View.GONE);

								} else {// 有数据
									order_main_order_report_filter_ll
											.setVisibility(View.GONE);
									order_main_order_report_havedata_ll
											.setVisibility(View.VISIBLE);
								}

							} else {
								quaryDataList.addAll(results);
								adapter.setData(quaryDataList);
								if (quaryDataList.size() == 0) {// 无数据
									order_main_order_report_filter_ll
											.setVisibility(View.VISIBLE);
									order_main_order_report_filter_tv
											.setText(DailyUtils
													.markText(
															"没有找到\""
																	+ order_main_order_report_customer_search_et
																			.getText()
																			.toString()
																			.trim()
																	+ "\"相关结果",
															order_main_order_report_customer_search_et
																	.getText()
																	.toString()
																	.trim(),
															getResources()
																	.getColor(
																			R.color.order_select_product_price_text)));
									order_main_order_report_havedata_ll
											.setVisibility(View.GONE);
								} else {// 有数据
									order_main_order_report_filter_ll
											.setVisibility(View.GONE);
									order_main_order_report_havedata_ll
											.setVisibility(View.VISIBLE);
								}
							}
						}
						// 非关键字搜索状态
						else {
							// Normal mode: the customer list appears only after a successful
							// location fix; without one, the location-failed view is shown
							// whatever rows came back.
							order_main_order_report_filter_ll
									.setVisibility(View.GONE);
							// 本地结果
							if (isLocationSucceed) {// 如果定位成功显示附近客户
								order_main_order_report_ll_locfail
										.setVisibility(View.GONE);
								if (isRefreshLocalData) { // 刷新
									dataList = results;
									adapter.setData(dataList);
									if (dataList.size() == 0) {// 本地结果无数据
										order_main_order_report_tv_nodata
												.setVisibility(View.VISIBLE);
									} else {// 本地结果有数据
										order_main_order_report_havedata_ll
												.setVisibility(View.VISIBLE);
										order_main_order_report_tv_nodata
												.setVisibility(View.GONE);
									}
								} else {
									// Load-more: for example, 10 rows already shown plus 4 more
									// gives 14 rows in the same list the adapter holds.
									dataList.addAll(results);
									adapter.setData(dataList);
									if (dataList.size() > 0) {
										order_main_order_report_havedata_ll
												.setVisibility(View.VISIBLE);
										order_main_order_report_tv_nodata
												.setVisibility(View.GONE);
									} else {
										order_main_order_report_havedata_ll
												.setVisibility(View.GONE);
										order_main_order_report_tv_nodata
												.setVisibility(View.VISIBLE);
									}
								}
							} else {// 未定位成功
								order_main_order_report_havedata_ll
										.setVisibility(View.GONE);
								order_main_order_report_tv_nodata
										.setVisibility(View.GONE);
								order_main_order_report_ll_locfail
										.setVisibility(View.VISIBLE);
							}
						}

						// 数据刷新
						adapter.notifyDataSetChanged();
					}
					// Only a load-more needs onHistoryComplete; a refresh is closed by
					// onRefreshComplete in the cache-check reply.
					if (!isRefreshLocalData) {
						// 停止加载数据
						order_main_order_report_lv.onHistoryComplete();
					}
					dismissProgressDialog();
				}
					break;
				// Reply to CMUtil.sendCacheCheck; onRefreshComplete at the end runs for every
				// reply, valid or not, so the pull-refresh header always closes.
				case ReqCustomLoginEvent.GET_CUSTOM_CACHECHECK_EVENT: {
					RspCacheCheckEvt cacheCheckEvt = (RspCacheCheckEvt) msg.obj;
					if (cacheCheckEvt.isValidResult()) {
						// If the server has newer data, the offline download starts and its reply
						// arrives in the CACHEGETDATA case; otherwise the local rows are reloaded
						// now, unless the order tab is showing.
						if (cacheCheckEvt.isHaveUpdate()) {

							showProgressDialog(getString(R.string.cm_str_offlinedown_hint));
							// 开始同步数据
							CMUtil.getOfflineData(OrderMainActivity.this,
									handler);

						} else {
							if (!isSearchToRefreshCustomerData) {
								// 没有更新直接刷新数据
								torefreshLocalDdata();
							}
						}

					}

					// 隐藏刷新
					order_main_order_report_lv.onRefreshComplete("");
				}
					break;
				// Reply to CMUtil.getOfflineData. On success or failure the customer list reloads
				// from whatever local data exists, unless the order tab is showing; only failure
				// adds a toast.
				case ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT: {
					RspCacheGetdataEvt cacheGetdataEvt = (RspCacheGetdataEvt) msg.obj;

					if (cacheGetdataEvt.isValidResult()) {

						// On success the dept, emp and cm preference flags are set to false.
						ActivityUtil.savePreference(OrderMainActivity.this,
								"dept", false);
						ActivityUtil.savePreference(OrderMainActivity.this,
								"emp", false);
						ActivityUtil.savePreference(OrderMainActivity.this,
								"cm", false);

						if (!isSearchToRefreshCustomerData) {
							// 刷新数据
							torefreshLocalDdata();
						}
						dismissProgressDialog();
					} else {
						String message = cacheGetdataEvt.message;
						// An empty or missing server message falls back to the generic
						// network-error string for the toast.
						if (message == null || message.length() == 0) {
							message = getString(R.string.order_net_error);
						}

						if (!isSearchToRefreshCustomerData) {
							// 刷新数据
							torefreshLocalDdata();
						}

						dismissProgressDialog();
						Toast.makeText(OrderMainActivity.this,
								"数据更新失败，原因：" + message, Toast.LENGTH_LONG)
								.show();
					}
				}
					break;
				// Order list reply. Only code "1" counts as success. Any other code, or an invalid
				// reply, empties the list and shows the no-data view; on a load-more it keeps the
				// list and steps the page back.
				case OrderReqEvent.ORDER_REQ_GET_ORDERS:
					OrderRspGetOrders orderRspGetOrders = (OrderRspGetOrders) msg.obj;
					if (orderRspGetOrders.isValidResult()) {
						if (orderRspGetOrders.code != null
								&& "1".equals(orderRspGetOrders.code)) {
							if (orderRspGetOrders.orders != null
									&& orderRspGetOrders.orders.size() > 0) {
								order_main_order_search_lv
										.setVisibility(View.VISIBLE);
								order_main_order_search_tv_nodata
										.setVisibility(View.GONE);
								if (isOrderSearchRefresh) {// 刷新
									orders.clear();
									dismissProgressDialog();
									orders.addAll(orderRspGetOrders.orders);
									searchListViewAdapter
											.notifyDataSetChanged();
								} else {
									dismissProgressDialog();
									orders.addAll(orderRspGetOrders.orders);
									searchListViewAdapter
											.notifyDataSetChanged();
								}

								// Load-more stays visible while the server total exceeds what is
								// held: for example, total 25 and 20 held shows it, and a final
								// page of 5 makes 25 and hides it.
								if (orderRspGetOrders.total > orders.size()) {
									order_main_order_search_lv.showMore();
								} else {
									order_main_order_search_lv.hiddenMore();
								}
							} else {// 服务器无数据时
								// An empty page 1 means no orders match at all, so the list is
								// cleared; an empty later page only hides load-more, and
								// orderCurrentPage keeps its raised value.
								if (orderCurrentPage == 1) {// 无数据服务器已经根据搜索分页返回
									dismissProgressDialog();
									orders.clear();
									searchListViewAdapter.notifyDataSetChanged();
									order_main_order_search_lv
											.setVisibility(View.GONE);
									order_main_order_search_tv_nodata
											.setVisibility(View.VISIBLE);
								} else {
									dismissProgressDialog();
									order_main_order_search_lv.hiddenMore();
								}
							}
						} else if (!isOrderSearchRefresh) {
							dismissProgressDialog();
							orderCurrentPage--;
						} else {
							dismissProgressDialog();
							order_main_order_search_lv.setVisibility(View.GONE);
							order_main_order_search_tv_nodata
									.setVisibility(View.VISIBLE);
							orders.clear();
							searchListViewAdapter.notifyDataSetChanged();
						}

					} else if (!isOrderSearchRefresh) {
						dismissProgressDialog();
						orderCurrentPage--;
					} else {
						// 异常处理
						dismissProgressDialog();
						order_main_order_search_lv.setVisibility(View.GONE);
						order_main_order_search_tv_nodata
								.setVisibility(View.VISIBLE);
						orders.clear();
						searchListViewAdapter.notifyDataSetChanged();
					}
					// Closes whichever list gesture started the request, chosen by the same
					// isOrderSearchRefresh flag the request was sent with.
					if (isOrderSearchRefresh) {
						order_main_order_search_lv.onRefreshComplete("");
					} else {
						order_main_order_search_lv.onHistoryComplete();
					}
					break;

				// Reply to orderConfrimHttpReq. Code "1" writes the locally edited updateOrder
				// into the list, "-1" shows the server's errorMsg in the alert dialog, and
				// anything else shows a network-error toast.
				case OrderReqEvent.ORDER_REQ_CONFIRM_ORDER:
					OrderRspConfirmOrder confirmOrder = (OrderRspConfirmOrder) msg.obj;
					if (confirmOrder.isValidResult()) {
						if (confirmOrder.code != null
								&& "1".equals(confirmOrder.code)) {
							// Replaces only the first order whose id matches updateOrder; if the
							// list was refreshed and no longer holds it, nothing changes except a
							// redraw.
							for (int i = 0; i < orders.size(); i++) {
								Order order = orders.get(i);
								if (order.getId().equals(updateOrder.getId())) {
									orders.set(i, updateOrder);
									break;
								}
							}
							searchListViewAdapter.notifyDataSetChanged();
							dismissProgressDialog();
						} else if (confirmOrder.code != null
								&& "-1".equals(confirmOrder.code)) {
							dismissProgressDialog();
							alertDialog.setMessage(confirmOrder.errorMsg);
							alertDialog.show();
						} else {
							dismissProgressDialog();
							Toast.makeText(OrderMainActivity.this,
									getString(R.string.order_net_error),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						dismissProgressDialog();
						Toast.makeText(OrderMainActivity.this,
								getString(R.string.order_net_error),
								Toast.LENGTH_SHORT).show();
					}
					break;

				// Reply to orderCancleHttpReq; it follows the same code "1" / "-1" / other rules
				// as the confirm reply.
				case OrderReqEvent.ORDER_REQ_CANCLE_ORDER:
					OrderRspCancleOrder cancleOrder = (OrderRspCancleOrder) msg.obj;
					if (cancleOrder.isValidResult()) {
						if (cancleOrder.code != null
								&& "1".equals(cancleOrder.code)) {
							for (int i = 0; i < orders.size(); i++) {
								Order order = orders.get(i);
								if (order.getId().equals(updateOrder.getId())) {
									orders.set(i, updateOrder);
									break;
								}
							}
							searchListViewAdapter.notifyDataSetChanged();
							dismissProgressDialog();
						} else if (cancleOrder.code != null
								&& "-1".equals(cancleOrder.code)) {
							dismissProgressDialog();
							alertDialog.setMessage(cancleOrder.errorMsg);
							alertDialog.show();
						} else {
							dismissProgressDialog();
							Toast.makeText(OrderMainActivity.this,
									getString(R.string.order_net_error),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						dismissProgressDialog();
						Toast.makeText(OrderMainActivity.this,
								getString(R.string.order_net_error),
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};
	}

	/**
	 * 获取相关控件id
	 *
	 */
	private void initView() {

		order_topbar_img_left = (ImageView) findViewById(R.id.order_topbar_img_left);
		order_topbar_tv_center = (TextView) findViewById(R.id.order_topbar_tv_center);
		order_topbar_tv_center.setText(getResources().getString(
				R.string.customer_order));

		order_topbar_ll_center = (LinearLayout) findViewById(R.id.order_topbar_ll_center);
		order_topbar_img_arrow = (ImageView) findViewById(R.id.order_topbar_img_arrow);
		order_topbar_search = (Button) findViewById(R.id.order_topbar_search);
		order_main_cover_fl = (FrameLayout) findViewById(R.id.order_main_cover_fl);
		// The guide overlay shows until tapped; the tap handler in onClick clears the preference
		// so it never shows again.
		if (OrderPreferenceUtils.getInstance(this).isFirstOrderMain()) {
			order_main_cover_fl.setVisibility(View.VISIBLE);
		} else {
			order_main_cover_fl.setVisibility(View.GONE);
		}

		order_main_list_cover_fl = (FrameLayout) findViewById(R.id.order_main_list_cover_fl);

		// 下单
		order_main_order_report_ll = (LinearLayout) findViewById(R.id.order_main_order_report_ll);
		order_main_order_report_tip_ll = (LinearLayout) findViewById(R.id.order_main_order_report_tip_ll);
		order_main_order_report_customer_search_et = (EditText) findViewById(R.id.order_main_order_report_customer_search_et);
		order_main_order_report_customer_add_btn = (Button) findViewById(R.id.order_main_order_report_customer_add_btn);
		order_main_order_report_lv = (CustomListview) findViewById(R.id.order_main_order_report_lv);
		order_main_order_report_tv_nodata = (TextView) findViewById(R.id.order_main_order_report_tv_nodata);
		order_main_order_report_havedata_ll = (LinearLayout) findViewById(R.id.order_main_order_report_havedata_ll);
		// 未定位成功提示
		order_main_order_report_ll_locfail = (LinearLayout) findViewById(R.id.order_main_order_report_ll_locfail);
		order_main_order_report_tv_locfail = (TextView) findViewById(R.id.order_main_order_report_tv_locfail);

		// 关键字检索无结果
		order_main_order_report_filter_ll = (LinearLayout) findViewById(R.id.order_main_order_report_filter_ll);
		order_main_order_report_filter_tv = (TextView) findViewById(R.id.order_main_order_report_filter_tv);
		order_main_order_report_filter_btv = (TextView) findViewById(R.id.order_main_order_report_filter_btv);

		order_main_order_report_customer_search_et_iv = (ImageView) findViewById(R.id.order_main_order_report_customer_search_et_iv);

		// 订单搜索
		order_main_order_search_rl = (RelativeLayout) findViewById(R.id.order_main_order_search_rl);
		order_main_order_search_lv = (CustomListview) findViewById(R.id.order_main_order_search_lv);
		order_main_order_search_tv_nodata = (TextView) findViewById(R.id.order_main_order_search_tv_nodata);

		order_switchbar_orderreport_tv = (TextView) findViewById(R.id.order_switchbar_orderreport_tv);
		order_switchbar_ordersearch_tv = (TextView) findViewById(R.id.order_switchbar_ordersearch_tv);

		// 获取manager
		manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// 客户Adapter
		dataList = new ArrayList<CMCustomerInfo>(1);
		adapter = new OrderCustomerInfoAdapter(this, dataList, false);
		order_main_order_report_lv.setAdapter(adapter);

		// 下单 隐藏加载更多
		order_main_order_report_lv.hiddenMore();
		order_main_order_report_lv.setHeadViewBackgroundResource(R.color.white);

		order_main_order_report_lv.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏键盘
				hideKeyboard();
				// Returns false so that after hiding the keyboard the list still gets the touch
				// for scrolling and item clicks.
				return false;
			}
		});

		// 刷新数据
		order_main_order_report_lv
				.setonRefreshListener(new CustomListview.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 隐藏提示和空白背景
						// 检查离线数据更新
						sendCacheCheck();
					}
				});
		// 加载更多
		order_main_order_report_lv
				.setonHistoryListener(new CustomListview.onHistoryListener() {

					@Override
					public void onHistory() {

						// Each mode keeps its own page counter, so leaving keyword mode does not
						// disturb the normal list's paging; the key is trimmed and lowercased as
						// the TextWatcher does.
						if (isSearchCustomer) {// 关键字搜索状态
							curpageSearch++;
							isRefreshLocalData = false;
							toGetLocalData(
									curpageSearch,
									order_main_order_report_customer_search_et
											.getText().toString().trim().toLowerCase());
						} else {
							curpage++;
							isRefreshLocalData = false;
							toGetLocalData(curpage, null);
						}

					}
				});
		// 点击客户执行选择商品Activity

		order_main_order_report_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 点击item后执行选择商品界面
						CMCustomerInfo customerInfo = adapter.getData().get(
								position - 1);
						// The cart holds one customer: insert when none exists, otherwise
						// overwrite it; on a database failure it stops with a toast and never
						// opens product selection.
						if (OrderManager.getInstance(mContext)
								.queryCartCustomer().size() == 0) {
							// 将当前客户插入数据库
							if (!OrderManager.getInstance(mContext)
									.insertCartCustomer(customerInfo)) {
								showToast("选择客户失败!");
								return;
							}
						} else {
							if (!OrderManager.getInstance(mContext)
									.updateCartCustomer(customerInfo)) {
								showToast("选择客户失败!");
								return;
							}
						}
						// 跳转
						Intent intent = new Intent(OrderMainActivity.this,
								OrderSelectProductActivity.class);
						startActivityForResult(intent, OrderConstant.ORDERMAINACTIVITY_ORDERSELECTPRODUCT_REQUESRCODE);

					}
				});

		/********* 订单搜索 **********/
		orders = new ArrayList<Order>();
		searchListViewAdapter = new OrderSearchListViewAdapter(this, orders);
		order_main_order_search_lv.setAdapter(searchListViewAdapter);
		order_main_order_search_lv.setHeadViewBackgroundResource(R.color.white);

		// 刷新数据
		order_main_order_search_lv
				.setonRefreshListener(new CustomListview.OnRefreshListener() {
					@Override
					public void onRefresh() {
						orderSearchRefresh();
					}
				});
		// 加载更多
		order_main_order_search_lv
				.setonHistoryListener(new CustomListview.onHistoryListener() {

					@Override
					public void onHistory() {
						orderSearchHistory();
					}
				});
		order_main_order_search_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Intent intent = new Intent(OrderMainActivity.this,
								OrderDetailActivity.class);
						// The same one-row offset as the customer list applies here, while the
						// adapter's confirm callback below passes a data index and uses it
						// unchanged.
						intent.putExtra("order", (Serializable) orders
								.get(position - 1));
						startActivityForResult(intent, OrderConstant.ORDERMAINACTIVITY_ORDERDETAIL_REQUESRCODE);
					}
				});
		searchListViewAdapter
				.setConfirmBtnOnClickListener(new OrderSearchListViewAdapter.OnConfirmBtnClickListener() {
					@Override
					public void onConfirmClickPostion(int position) {
						Intent intent = new Intent(OrderMainActivity.this,
								OrderDetailActivity.class);
						intent.putExtra("order", (Serializable) orders
								.get(position));
						// Opens the same detail screen in confirm mode; the changed order comes
						// back through ORDERMAINACTIVITY_ORDERDETAIL_REQUESRCODE in
						// onActivityResult.
						intent.putExtra("isConfirmOrder", true);
						// 跳转到确认订单界面
						startActivityForResult(intent, OrderConstant.ORDERMAINACTIVITY_ORDERDETAIL_REQUESRCODE);
					}
				});

		// 设置再来一单监听器
		searchListViewAdapter
				.setCopyOrderOnClickListener(new OrderSearchListViewAdapter.OnCopyClickListener() {
					@Override
					public void onCopyClickPosition(int position) {
						// 再来一单处理
						copyOrder(position);
					}
				});
		order_main_order_search_lv.hiddenMore();
	}

	/**
	 * 从第一页重新查询订单
	 */
	protected void orderSearchRefresh() {
		// Reset page, mode flag and condition page together, because the reply handler reads all
		// three to decide between replace and append.
		orderCurrentPage = 1;
		isOrderSearchRefresh = true;
		condition.setPage(orderCurrentPage);
		orderSearchHttpReq(condition);
	}

	/**
	 * Load-more: the page is raised before sending, and the handler steps it back if the reply
	 * fails.
	 */
	protected void orderSearchHistory() {
		orderCurrentPage++;
		isOrderSearchRefresh = false;
		condition.setPage(orderCurrentPage);
		orderSearchHttpReq(condition);
	}

	private void orderConfrimHttpReq(Order order) {
		showProgressDialog(getString(R.string.order_confirm_loading));

		// The auth token comes from the _token preference, defaulting to an empty string; the
		// progress dialog is closed by the confirm reply handler.
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		OrderReqConfirmOrder confirmOrder = new OrderReqConfirmOrder(auth_code,
				order.getId(), String.valueOf(order.getActualAmount()),
				order.getProducts());
		// The reply is handled by the handler's ORDER_REQ_CONFIRM_ORDER case.
		new OrderHttpThread(handler, confirmOrder).start();
	}

	private void orderCancleHttpReq(Order order) {
		showProgressDialog(getString(R.string.order_cancle_loading));
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		OrderReqCancleOrder cancleOrder = new OrderReqCancleOrder(auth_code,
				order.getId(), order.getCancelReason());
		// The reply is handled by the handler's ORDER_REQ_CANCLE_ORDER case, which also closes the
		// progress dialog.
		new OrderHttpThread(handler, cancleOrder).start();
	}

	/**
	 * 订单查询请求
	 *
	 * @param orderSearchCondition
	 */
	private void orderSearchHttpReq(OrderSearchCondition orderSearchCondition) {
		// The condition is read when the request is built, so its page and status must already be
		// set by the caller.
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		OrderReqGetOrders getOrders = new OrderReqGetOrders(auth_code,
				orderSearchCondition);
		new OrderHttpThread(handler, getOrders).start();
	}

	/**
	 * 再来一单处理
	 *
	 * @param position
	 */
	protected void copyOrder(int position) {
		// Here the position is a data index from the adapter callback, so no head-row offset
		// applies.
		Order order = orders.get(position);
		// The cart customer is rebuilt from the order's customer id and name only.
		CMCustomerInfo customerInfo = new CMCustomerInfo();
		customerInfo.id = order.getCmId();
		customerInfo.name = order.getCmName();
		// The old cart is cleared before the copied products are added, so the new cart holds
		// exactly this order's products.
		OrderProductDataManager.getInstance(this).clearCartData();

		OrderProductDataManager.getInstance(this).addItemsToDatalist(
				(ArrayList) order.getProducts());

		// 设置当前订单客户
		OrderManager.getInstance(mContext).insertCartCustomer(customerInfo);

		Intent cart = new Intent(mContext, OrderCartActivity.class);
		// What happens after the cart closes is decided by IS_FOR_OREDR_REPORT in the ORDERCOPY
		// branch of onActivityResult.
		startActivityForResult(cart, OrderConstant.ORDERMAINACTIVITY_ORDERCOPY_REQUESRCODE);
	}

	private void isGetOffline() {
		// 检测是否本地有离线数据
		HashMap<String, String> timeStampHashmap = OfflineDataManager
				.getInstance(this).queryTimeStamp();
		// With no saved timestamps, nothing has been downloaded yet, so the full download runs and
		// its reply reloads the list. Otherwise local rows load at once, and showRefresh is called
		// when more than 600000 ms (10 minutes) have passed since CMConfig.TIME_SENDCACHEREQ. Both
		// paths open a progress dialog that a later handler reply closes.
		if (timeStampHashmap.isEmpty()) {// 没有先获取数据
			// 显示进度对话框
			showProgressDialog(getString(R.string.cm_str_offlinedown_hint));
			CMUtil.getOfflineData(OrderMainActivity.this, handler);
		} else {
			// 查询本地离线数据
			// 显示进度对话框
			showProgressDialog(getString(R.string.cm_str_offlinedown_hint));

			// 刷新数据
			torefreshLocalDdata();
			// 距上次检查更新超过10分钟
			if ((System.currentTimeMillis() - CMConfig.TIME_SENDCACHEREQ) > 600000L) {
				// 显示刷新控件
				order_main_order_report_lv.showRefresh();

			}
		}
	}

	/**
	 * 页面控件事件注册
	 */
	private void registListener() {
		order_topbar_img_left.setOnClickListener(this);
		order_topbar_search.setOnClickListener(this);
		order_main_order_report_customer_search_et_iv.setOnClickListener(this);
		order_main_order_report_customer_add_btn.setOnClickListener(this);
		order_switchbar_orderreport_tv.setOnClickListener(this);
		order_switchbar_ordersearch_tv.setOnClickListener(this);
		order_main_order_report_tv_locfail.setOnClickListener(this);
		order_main_order_report_filter_btv.setOnClickListener(this);
		order_topbar_ll_center.setOnClickListener(this);
		order_main_cover_fl.setOnClickListener(this);
		order_main_list_cover_fl.setOnClickListener(this);

		// Every text change queries again straight away, so each typed character runs a new
		// database lookup on the UI thread.
		order_main_order_report_customer_search_et
				.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence charSequence,
							int start, int before, int count) {
						// Blank or whitespace-only text leaves keyword mode and reloads page 1 of
						// the normal list as a refresh; non-blank text restarts keyword paging at
						// page 1.
						if (charSequence.toString().trim().length() > 0) {
							order_main_order_report_tip_ll
									.setVisibility(View.GONE);
							order_main_order_report_customer_search_et_iv
									.setVisibility(View.VISIBLE);
							isSearchCustomer = true;
							curpageSearch = 1;
							String key = charSequence.toString().trim().toLowerCase();// 搜索的Key
							quaryDataList.clear();
							toGetLocalData(curpageSearch, key);

						} else {
							order_main_order_report_tip_ll
									.setVisibility(View.VISIBLE);
							order_main_order_report_customer_search_et_iv
									.setVisibility(View.GONE);
							isSearchCustomer = false;
							curpage = 1;
							isRefreshLocalData = true;
							// 关键字无结果隐藏 刷新布局
							order_main_order_report_filter_ll
									.setVisibility(View.GONE);
							toGetLocalData(curpage, null);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable editable) {

					}
				});

	}

	/**
	 * 数据刷新时
	 *
	 */
	private void sendCacheCheck() {
		// Hides the keyword no-results view so it does not stay over the list while the refresh
		// runs.
		if (order_main_order_report_filter_ll.getVisibility() == View.VISIBLE) {// 如果可见隐藏
			order_main_order_report_filter_ll.setVisibility(View.GONE);
		}
		CMUtil.sendCacheCheck(OrderMainActivity.this, handler);
	}

	/**
	 * Resets both page counters and forces replace mode before querying, so the reply rebuilds
	 * whichever list the current mode shows.
	 */
	private void torefreshLocalDdata() {
		curpage = 1;
		curpageSearch = 1;
		isRefreshLocalData = true;
		if (isSearchCustomer) {
			// 获取本地数据
			toGetLocalData(curpageSearch,
					order_main_order_report_customer_search_et.getText()
							.toString().trim().toLowerCase());
		} else {
			// 获取本地数据
			toGetLocalData(curpage, null);
		}

	}

	/**
	 * 隐藏输入键盘
	 */
	private void hideKeyboard() {
		// Skips the call when the window's soft-input mode is SOFT_INPUT_STATE_HIDDEN, and when no
		// view has focus, since there is no window token to pass.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * Runs the database query on the calling thread, then posts the result as a LOCALDATA_GET_END
	 * message, so the handler shows it after the current call returns.
	 */
	private void toGetLocalData(int pageNo, String key) {
		paramHashMap.put("page.currentPage", String.valueOf(pageNo));
		// In normal mode the key is null, which replaces any key left by an earlier search.
		paramHashMap.put("search_key", key);

		// 设置shortcutKey

		if (isLocationSucceed) {
			// The shortcutKey depends on the location state when the query is made, so a query
			// made before a fix arrives uses all.
			paramHashMap.put("shortcutKey", "near");
		} else {
			paramHashMap.put("shortcutKey", "all");
		}

		// 增加客户参数
		paramHashMap.put("approvaled", "true");// 下单需要审批通过的客户
		if (OrderPreferenceUtils.getInstance(this).hasSupplier()) {
			paramHashMap.put("tradeType", "3");
		} else {
			paramHashMap.put("tradeType", "1");
		}

		// 查询客户信息
		ArrayList<CMCustomerInfo> customers = OfflineDataManager
				.getInstance(this).queryCustomerData(paramHashMap);

		Message msg = new Message();
		msg.what = LOCALDATA_GET_END;
		msg.obj = customers;
		handler.sendMessage(msg);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Button of the alert dialog that shows a server error for confirm or cancel; closing it
		// reloads the order list.
		case R.id.button3:
			alertDialog.dismiss();
			order_main_order_search_lv.showRefresh();
			break;

		case R.id.order_main_order_report_customer_search_et_iv:
			// 清空搜索关键字
			order_main_order_report_customer_search_et.setText("");
			break;
		case R.id.order_main_order_report_customer_add_btn:
			// 新建客户
			addNewCustomer();
			break;
		case R.id.order_main_order_report_filter_btv:
			// 新建客户
			addNewCustomer();
			break;

		case R.id.order_main_order_report_tv_locfail:

			// Retries location on demand; the fix or the timeout decides which view replaces the
			// location-failed view.
			showProgressDialog(getString(R.string.customer_str_lochint));
			startGetLocation();

			break;

		case R.id.order_main_cover_fl:
			order_main_cover_fl.setVisibility(View.GONE);
			OrderPreferenceUtils.getInstance(this).setFirstOrderMain(false);
			break;

		case R.id.order_main_list_cover_fl:
			order_main_list_cover_fl.setVisibility(View.GONE);
			OrderPreferenceUtils.getInstance(this).setFirstOrderList(false);
			break;

		// 切换模块
		case R.id.order_switchbar_orderreport_tv:// 下单
			orderReportView();
			break;
		case R.id.order_switchbar_ordersearch_tv:// 订单管理

			orderSearchView();
			break;

		case R.id.order_topbar_img_left:
			// 返回
			back();
			break;

		case R.id.order_topbar_ll_center:
			ArrayList<String> list = new ArrayList<String>();
			// The popup offers the three filters other than the one in the title; if the title
			// matches no label, the list is empty.
			if (order_topbar_tv_center.getText().equals(order_popup_down_type[0])) {
				list.add(order_popup_down_type[1]);
				list.add(order_popup_down_type[2]);
				list.add(order_popup_down_type[3]);
			} else if (order_topbar_tv_center.getText().equals(order_popup_down_type[1])) {
				list.add(order_popup_down_type[0]);
				list.add(order_popup_down_type[2]);
				list.add(order_popup_down_type[3]);
			} else if (order_topbar_tv_center.getText().equals(order_popup_down_type[2])) {
				list.add(order_popup_down_type[0]);
				list.add(order_popup_down_type[1]);
				list.add(order_popup_down_type[3]);
			} else if (order_topbar_tv_center.getText().equals(order_popup_down_type[3])) {
				list.add(order_popup_down_type[0]);
				list.add(order_popup_down_type[1]);
				list.add(order_popup_down_type[2]);
			}
			showWindow(v, list);
			break;

		case R.id.order_topbar_search:
			Intent orderSearchIntent = new Intent(this,
					OrderSearchActivity.class);
			orderSearchIntent.putExtra("condition", condition);
			startActivityForResult(orderSearchIntent, OrderConstant.ORDERMAINACTIVITY_ORDERSEARCH_REQUESRCODE);
			break;

		default:
			break;
		}
	}

	private void orderSearchView() {
		// Set first, so cache replies that arrive while this tab shows leave the customer list
		// alone.
		isSearchToRefreshCustomerData = true;

		isTabOrderReport = false;
		// 首次进入订单列表时设置默认筛选条件
		if (OrderConstant.isFirstOrderList) {
			// OrderConstant.isFirstOrderList is a static flag, so the default filter is applied
			// once per process and not once per activity.
			OrderConstant.isFirstOrderList = false;
			if (OrderPreferenceUtils.getInstance(this).isSpecialShortCut()) {
				order_topbar_tv_center.setText(order_popup_down_type[2]);
				condition.setOrderStatus("0");
			} else {
				order_topbar_tv_center.setText(order_popup_down_type[0]);
				condition.setOrderStatus("");
			}
		} else {
			order_topbar_tv_center.setText(shortCut);
		}

		if (OrderPreferenceUtils.getInstance(this).isFirstOrderList()) {
			order_main_list_cover_fl.setVisibility(View.VISIBLE);
		} else {
			order_main_list_cover_fl.setVisibility(View.GONE);
		}
		order_topbar_img_arrow.setVisibility(View.VISIBLE);
		order_topbar_search.setVisibility(View.VISIBLE);
		order_topbar_ll_center.setClickable(true);

		order_main_order_report_ll.setVisibility(View.GONE);
		order_main_order_search_rl.setVisibility(View.VISIBLE);
		order_switchbar_ordersearch_tv
				.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(
								R.drawable.order_switchbar_ordersearch_btn_press),
						null, null);
		order_switchbar_orderreport_tv.setCompoundDrawablesWithIntrinsicBounds(
				null,
				getResources().getDrawable(
						R.drawable.order_switchbar_orderreportbtn_normal),
				null, null);
		order_switchbar_ordersearch_tv
				.setTextColor(getResources().getColor(R.color.order_switchbar_text_orange));
		order_switchbar_orderreport_tv
				.setTextColor(getResources().getColor(R.color.order_switchbar_text_gary));

		// Loads the orders only when the list is empty, so switching tabs back and forth keeps the
		// orders already loaded.
		if (orders.size() == 0) {
			order_main_order_search_lv.showRefresh();
		}

	}

	private void orderReportView() {

		// Lets cache-check and download replies reload the customer list again now that this tab
		// is showing.
		isSearchToRefreshCustomerData = false;

		if (isFirstLocation) {
			startGetLocation();
		}

		isTabOrderReport = true;

		order_topbar_img_arrow.setVisibility(View.GONE);
		order_topbar_tv_center.setText(getResources().getString(
				R.string.customer_order));
		// The title is plain text on this tab, so the filter popup cannot open from it.
		order_topbar_ll_center.setClickable(false);

		order_topbar_search.setVisibility(View.GONE);
		order_main_order_report_ll.setVisibility(View.VISIBLE);
		order_main_order_search_rl.setVisibility(View.GONE);

		order_switchbar_orderreport_tv
				.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(
								R.drawable.order_switchbar_orderreportbtn_press),
						null, null);
		order_switchbar_ordersearch_tv
				.setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(
								R.drawable.order_switchbar_ordersearch_btn_normal),
						null, null);
		order_switchbar_orderreport_tv
				.setTextColor(getResources().getColor(R.color.order_switchbar_text_orange));
		order_switchbar_ordersearch_tv
				.setTextColor(getResources().getColor(R.color.order_switchbar_text_gary));

	}

	/**
	 * 新建客户
	 *
	 */
	private void addNewCustomer() {
		Intent intent = new Intent(this, CMAddCustomerActivity.class);
		HashMap<String, String> jsonhashmap = new HashMap<String, String>();
		if (OrderPreferenceUtils.getInstance(this).hasSupplier()) {
			jsonhashmap.put("tradeType", "3");
		} else {
			jsonhashmap.put("tradeType", "1");
		}
		// The supplier rule matches toGetLocalData's tradeType, and the search text is offered as
		// the new customer's name; the result returns through
		// CM_RESULT_ADDCUSTOMER_INSERTDATABASE_BACK.
		intent.putExtra("jsonhashmap", jsonhashmap);
		intent.putExtra("customer_name", order_main_order_report_customer_search_et.getText().toString()
				.trim());
		startActivityForResult(intent, OrderConstant.ORDER_ADD_CUSTOMER_REQUESRCODE);
	}

	/**
	 *
	 * 显示弹出框
	 *
	 * @param parent
	 */
	private void showWindow(View parent, final ArrayList<String> list) {

		// The popup and its list are created once and reused; each call only sets a new adapter
		// and listeners for the current choices.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

			View view = layoutInflater.inflate(R.layout.order_popup_list, null);

			lv_group = (ListView) view.findViewById(R.id.order_lvPopup);

			// The width is two fifths of the screen using integer steps: for example 1080 / 5 * 2
			// = 432 pixels.
			popupWindow = new PopupWindow(view,
					Global.getGlobal().getScreenWidth() / 5 * 2,
					ViewGroup.LayoutParams.WRAP_CONTENT);

		}
		OrderPopupAdapter groupAdapter = new OrderPopupAdapter(this, list);
		lv_group.setAdapter(groupAdapter);
		// Focusable, outside-touchable and given a background, so a touch outside or the back key
		// closes it.
		popupWindow.setFocusable(true);// 这个很重要
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// The x offset centres the popup under the title: with a title 600 wide and a popup 432
		// wide, (600 - 432) / 2 = 84.
		popupWindow.showAsDropDown(parent, (parent.getWidth() - Global.getGlobal().getScreenWidth()
				/ 5 * 2)
				/ 2, 0);

		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The chosen label maps by its index in order_popup_down_type to a status, and the
				// order list is then reloaded from page 1.
				String text = list.get(position);
				if (order_popup_down_type[0].equals(text)) {
					condition.setOrderStatus("");
				} else if (order_popup_down_type[1].equals(text)) {
					condition.setOrderStatus("1");
				} else if (order_popup_down_type[2].equals(text)) {
					condition.setOrderStatus("0");
				} else if (order_popup_down_type[3].equals(text)) {
					condition.setOrderStatus("2");
				}
				shortCut = text;
				order_topbar_tv_center.setText(shortCut);
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// 刷新
				orderSearchRefresh();
			}
		});

		lv_group.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// When a touch is released below three times Utils.getAnScreenHeightNum(44), the
				// popup closes; returning false still lets item clicks work.
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// 点击列表项以下的空白区域时关闭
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

	@Override
	protected void onDestroy() {
		// Stops location updates before the offline database is closed, so a late callback cannot
		// start a query on a closed database.
		stopGetLocation();
		OfflineDataManager.getInstance(this).closeDataBase();
		super.onDestroy();
	}

	/**
	 * 返回
	 */
	private void back() {
		// Saves the current tab so the next onCreate opens order search or starts location for
		// ordering.
		OrderPreferenceUtils.getInstance(this).setLeftOrderReport(
				isTabOrderReport);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// resultCode is checked before requestCode, so a new-customer result or the product
		// screen's own code wins whatever request started it. The new customer is put in the cart
		// the same way as a list tap, then product selection opens.
		if (resultCode == CMConfig.CM_RESULT_ADDCUSTOMER_INSERTDATABASE_BACK) {// 创建客户成功
			// 客户查询成功 应该加入到购物车
			CMCustomerInfo customerInfo = (CMCustomerInfo) data.getSerializableExtra("customerInfo");
			// 跳转
			Intent intent = new Intent(OrderMainActivity.this,
					OrderSelectProductActivity.class);
			if (OrderManager.getInstance(mContext).queryCartCustomer().size() == 0) {
				// 将当前客户插入数据库
				if (!OrderManager.getInstance(mContext).insertCartCustomer(
						customerInfo)) {
					showToast("选择客户失败!");
					return;
				}
			} else {
				if (!OrderManager.getInstance(mContext).updateCartCustomer(
						customerInfo)) {
					showToast("选择客户失败!");
					return;
				}
			}

			startActivityForResult(intent, OrderConstant.ORDERMAINACTIVITY_ORDERSELECTPRODUCT_REQUESRCODE);
		}
		// 更新客户信息成功更新列表界面
		else if (resultCode == OrderConstant.ORDERSELECTPRODUCT_ORDERMAINACTIVITY_RESULTCODE) {
			// The product screen asked for a customer-list reload; calling showRefresh on the list
			// is how it is triggered here.
			order_main_order_report_lv.showRefresh();

		} else if (resultCode == RESULT_OK) {
			// 搜索界面返回
			if (requestCode == OrderConstant.ORDERMAINACTIVITY_ORDERSEARCH_REQUESRCODE) {
				// The search screen returns a whole new condition object, which replaces the old
				// filter, then page 1 is loaded again.
				condition = (OrderSearchCondition) data
						.getSerializableExtra("condition");
				orderSearchRefresh();
			}
			// 订单详情界面返回
			else if (requestCode == OrderConstant.ORDERMAINACTIVITY_ORDERDETAIL_REQUESRCODE) {
				Order order = (Order) data.getSerializableExtra("order");
				if (order != null) {
					updateOrder = order;
					// Status "1" sends a confirm, stamped with the logged-in user's id, that
					// user's name from the offline database, and the current local time as
					// yyyy-MM-dd HH:mm; status "2" sends a cancel; any other status sends nothing.
					if (updateOrder.getOrderStatus().equals("1")) {
						String confirmId = CustomLoginGlobal.getGlobal()
								.getLoginUserId(OrderMainActivity.this);
						updateOrder.setConfirmEmpId(confirmId);
						updateOrder.setConfirmEmpName(OfflineDataManager
								.getInstance(mContext).queryEmpNameById(
										confirmId));
						String confirmTime = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm", Locale.getDefault())
								.format(new Date());
						updateOrder.setConfirmTime(confirmTime);
						orderConfrimHttpReq(updateOrder);
					} else if (updateOrder.getOrderStatus().equals("2")) {
						orderCancleHttpReq(updateOrder);
					}
				}
			}

		} else if (requestCode == OrderConstant.ORDERMAINACTIVITY_ORDERCOPY_REQUESRCODE) {
			// Shows either the order list again or the order tab, depending on the static
			// IS_FOR_OREDR_REPORT flag.
			if (!OrderPreferenceUtils.IS_FOR_OREDR_REPORT) {
				orderSearchRefresh();
			} else {
				orderReportView();
			}
		} else if (requestCode == OrderConstant.ORDERMAINACTIVITY_ORDERSELECTPRODUCT_REQUESRCODE) {
			// Moves to the order tab much as orderSearchView does, but leaves
			// isSearchToRefreshCustomerData as it is and always reloads the order list.
			if (!OrderPreferenceUtils.IS_FOR_OREDR_REPORT) {
				isTabOrderReport = false;
				// 首次进入订单列表时设置默认筛选条件
				if (OrderConstant.isFirstOrderList) {
					OrderConstant.isFirstOrderList = false;
					if (OrderPreferenceUtils.getInstance(this)
							.isSpecialShortCut()) {
						order_topbar_tv_center
								.setText(order_popup_down_type[2]);
						condition.setOrderStatus("0");
					} else {
						order_topbar_tv_center
								.setText(order_popup_down_type[0]);
						condition.setOrderStatus("");
					}
				} else {
					order_topbar_tv_center.setText(shortCut);
				}

				if (OrderPreferenceUtils.getInstance(this).isFirstOrderList()) {
					order_main_list_cover_fl.setVisibility(View.VISIBLE);
				} else {
					order_main_list_cover_fl.setVisibility(View.GONE);
				}
				order_topbar_img_arrow.setVisibility(View.VISIBLE);
				order_topbar_search.setVisibility(View.VISIBLE);
				order_topbar_ll_center.setClickable(true);

				order_main_order_report_ll.setVisibility(View.GONE);
				order_main_order_search_rl.setVisibility(View.VISIBLE);
				order_switchbar_ordersearch_tv
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources()
										.getDrawable(
												R.drawable.order_switchbar_ordersearch_btn_press),
								null, null);
				order_switchbar_orderreport_tv
						.setCompoundDrawablesWithIntrinsicBounds(
								null,
								getResources()
										.getDrawable(
												R.drawable.order_switchbar_orderreportbtn_normal),
								null, null);
				order_switchbar_ordersearch_tv
						.setTextColor(getResources().getColor(R.color.order_switchbar_text_orange));
				order_switchbar_orderreport_tv
						.setTextColor(getResources().getColor(R.color.order_switchbar_text_gary));
				order_main_order_search_lv.showRefresh();
			}
		}

	}

	private void startGetLocation() {
		// The dialog is closed by the listener's fix or timeout handling; isFirstLocation is
		// cleared here so orderReportView does not start a second request.
		showProgressDialog(getString(R.string.customer_str_lochint));
		isFirstLocation = false;
		// The listener and client are created once and reused, so each retry only changes the
		// provider and starts again.
		if (locationListener == null) {
			locationListener = new KaoQinLocationListener();
		}
		if (locationclient == null) {
			locationclient = new WqLocationClient(locationListener);
		}
		// 交替使用两种定位方式
		if (freshtimes % 2 == 0) {
			// Providers alternate on each attempt: for example the first call (freshtimes 0) uses
			// setBdOnly, and a retry (freshtimes 1) uses setGdOnly.
			locationclient.setBdOnly();
		} else {
			locationclient.setGdOnly();
		}
		locationclient.setTimeout(10000);
		locationclient.init(this);
		locationclient.start();

		freshtimes++;
	}

	private void stopGetLocation() {
		if (locationclient != null) {
			locationclient.stop();
		}
	}

	/**
	 * Callbacks stop the client first, then change views inside runOnUiThread, because the code
	 * does not assume it is called on the UI thread.
	 */
	class KaoQinLocationListener implements WqLocationListener {
		@Override
		public void OnReceivedLocation(final WqLocation wqLocation) {
			stopGetLocation();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A null location counts as a failure: local data still loads with shortcutKey
					// all, but the location-failed view stays over the list.
					if (wqLocation != null) {
						isLocationSucceed = true;
						// Formats queryPos as latitude then longitude, joined by a comma; it stays
						// in paramHashMap for all later customer queries.
						String postition = String.format("%s,%s",
								wqLocation.getLatitude(),
								wqLocation.getLongitude());
						paramHashMap.put("queryPos", postition);
						// This dialog is closed before isGetOffline opens its own loading dialog.
						dismissProgressDialog();
						if (isAutoGetLocalData) {
							isGetOffline();
						}

					} else {
						isLocationSucceed = false;
						if (isAutoGetLocalData) {
							isGetOffline();
						}
						dismissProgressDialog();
						order_main_order_report_tv_nodata
								.setVisibility(View.GONE);
						order_main_order_report_havedata_ll
								.setVisibility(View.GONE);
						order_main_order_report_ll_locfail
								.setVisibility(View.VISIBLE);
					}
				}
			});

		}

		@Override
		public void onTimeOut() {

			stopGetLocation();
			// Set before posting the runnable, so the query that isGetOffline starts already uses
			// shortcutKey all.
			isLocationSucceed = false;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (isAutoGetLocalData) {
						isGetOffline();
					}
					dismissProgressDialog();
					order_main_order_report_tv_nodata.setVisibility(View.GONE);
					order_main_order_report_havedata_ll.setVisibility(View.GONE);
					order_main_order_report_ll_locfail.setVisibility(View.VISIBLE);
				}
			});

		}
	}

}
