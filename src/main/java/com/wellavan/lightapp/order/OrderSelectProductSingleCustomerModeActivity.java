/*
 * Drives a two-pane ordering screen: one pane pages the product catalogue for the customer
 * currently tied to the cart, and the other lists orders with a status filter, search, confirm and
 * cancel. Each network call builds a request event and runs it on an OrderHttpThread. Its reply
 * comes back through InnerHandler, which updates lists, paging markers and views. Paging state is
 * shared between the request builders and the handler: the page string in mSearchProduct for
 * products, and orderCurrentPage with isOrderSearchRefresh for orders. The switch bar toggles
 * between panes, and results from child screens feed back through onActivityResult.
 */
package com.wellavan.lightapp.order;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.order.adapter.OrderPopupAdapter;
import com.wellavan.lightapp.order.adapter.OrderSearchListViewAdapter;
import com.wellavan.lightapp.order.adapter.OrderSelectProductListViewAdapter;
import com.wellavan.lightapp.order.data.OrderObserverManager;
import com.wellavan.lightapp.order.data.OrderPreferenceUtils;
import com.wellavan.lightapp.order.data.OrderProductDataManager;
import com.wellavan.lightapp.order.database.OrderManager;
import com.wellavan.lightapp.order.http.OrderHttpThread;
import com.wellavan.lightapp.order.http.OrderReqEvent;
import com.wellavan.lightapp.order.http.event.OrderReqCancleOrder;
import com.wellavan.lightapp.order.http.event.OrderReqConfirmOrder;
import com.wellavan.lightapp.order.http.event.OrderReqGetOrders;
import com.wellavan.lightapp.order.http.event.OrderReqGetProducts;
import com.wellavan.lightapp.order.http.event.OrderRspCancleOrder;
import com.wellavan.lightapp.order.http.event.OrderRspConfirmOrder;
import com.wellavan.lightapp.order.http.event.OrderRspGetOrders;
import com.wellavan.lightapp.order.http.event.OrderRspGetProducts;
import com.wellavan.lightapp.order.model.Order;
import com.wellavan.lightapp.order.model.OrderConstant;
import com.wellavan.lightapp.order.model.OrderObserable;
import com.wellavan.lightapp.order.model.OrderSearchCondition;
import com.wellavan.lightapp.order.model.Product;
import com.wellavan.lightapp.order.model.SearchProduct;
import com.wellavan.lightapp.order.qr.OrderCaptureActivity;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

/**
 * Receives clicks from its own views and from the dialog buttons through onClick, and cart and
 * collection events through update; it stays registered as an observer from onCreate until
 * onDestroy.
 */
public class OrderSelectProductSingleCustomerModeActivity extends OrderBaseActivity
		implements View.OnClickListener, Observer, MyAlertDialog.MyAlertDialogListener {
	/**
	 * Id and name of the cart customer, taken from the first row of queryCartCustomer or from a
	 * customer picker result; they stay null when no customer is stored, which copyOrder checks
	 * before opening the order list.
	 */
	private String cmid;
	private String cname;
	private LinearLayout order_selectproduct_ll;// 选择商品布局
	private TextView order_selectproduct_customer_name_tv;// 客户名称
	private TextView order_selectproduct_et;// 搜索框
	/**
	 * Empty-state view for the product list, shown only when a reply leaves the product list
	 * empty.
	 */
	private View mViewNodata;
	private Button order_selectproduct_qr_btn;// 扫码按钮
	private LinearLayout order_selectproduct_product_type_ll;// 商品分类按钮
	private LinearLayout order_selectproduct_product_collection_ll;// 商品收藏按钮
	private LinearLayout order_selectproduct_recent_order_ll;// 最近下单按钮
	private LinearLayout order_selectproduct_copy_order_ll;// 复制订单按钮
	private Button order_selectproduct_listview_mode_btn;// 商品列表显示模式
	private CustomListview order_selectproduct_lv;// 商品列表
	/**
	 * List inside the status popup; it is created with the popup on the first showWindow call and
	 * reused afterwards.
	 */
	private ListView lv_group;

	/**
	 * 1-based page of the order search; reset to 1 on refresh, incremented on load-more and
	 * decremented again when a load-more fails, so the next attempt repeats the same page.
	 */
	private int orderCurrentPage = 1;
	/**
	 * Filter sent with every order search. The page size is fixed at 10 in initData, and the
	 * status is set by the popup or by the first pane switch. The whole object is replaced by the
	 * search screen's result.
	 */
	private OrderSearchCondition condition = new OrderSearchCondition();
	private RelativeLayout order_main_order_search_rl;
	private CustomListview order_main_order_search_lv;
	private OrderSearchListViewAdapter searchListViewAdapter;
	private TextView order_main_order_search_tv_nodata;
	/**
	 * True while the pending order request is a pull-to-refresh and false for a load-more; the
	 * handler uses it to choose between replacing and appending the list, and to choose which
	 * completion call to make on the list view.
	 */
	private boolean isOrderSearchRefresh = true;
	/**
	 * Order returned by the detail screen and awaiting a confirm or cancel reply; on success it
	 * replaces the list entry with the same id.
	 */
	private Order updateOrder = new Order();

	private ImageView order_topbar_img_arrow;
	private LinearLayout order_topbar_ll_center;
	/**
	 * Label of the current status filter, one of the entries of order_popup_down_type; it is put
	 * back on the title when the search pane is shown again.
	 */
	private String shortCut;
	/**
	 * Status labels loaded from resources; the popup handler maps indices 0 to 3 to the status
	 * values "", "1", "0" and "2", so the array needs at least four entries.
	 */
	private String[] order_popup_down_type;
	private PopupWindow popupWindow;
	private TextView order_topbar_tv_center;
	private TextView order_selectproduct_count;

	/**
	 * Product query holding rows and page as strings; the page value also tells the handler
	 * whether a reply is a first page or a load-more.
	 */
	private SearchProduct mSearchProduct = new SearchProduct();

	private OrderSelectProductListViewAdapter mAdapter;
	// 购物车弹出框
	private CartWindow mCartWindow;
	/**
	 * Backing list shared with mAdapter; the handler clears it for page 1, appends otherwise, then
	 * notifies the adapter.
	 */
	private List<Product> mDataList;

	/**
	 * Receives HTTP replies; it is a static nested class holding the activity weakly, so a reply
	 * that arrives after the activity is gone is dropped.
	 */
	private InnerHandler handler;

	/**
	 * Whether product rows show images; read from preferences in getData and written back whenever
	 * modeSelect toggles it.
	 */
	private boolean mPicMode = true;// 有图片模式
	// 切换标签栏
	private TextView order_switchbar_orderreport_tv;
	private TextView order_switchbar_ordersearch_tv;
	private ImageView order_topbar_img_left;
	private Button order_topbar_search;
	private FrameLayout order_selectproduct_cover_fl;

	/**
	 * Orders shown in the search pane, shared with searchListViewAdapter; row positions from the
	 * list view are offset by one because of its header.
	 */
	private List<Order> orders;
	/**
	 * Two-button dialog that back uses to warn before a non-empty cart is discarded;
	 * confirmAlertDialog is a one-button dialog that shows server error messages for confirm or
	 * cancel.
	 */
	private MyAlertDialog alertDialog;
	private MyAlertDialog confirmAlertDialog;

	/**
	 * The order of calls matters. The handler must exist before any request, getData must fill
	 * cname before initView shows it, and initData must build mAdapter before initView attaches
	 * it. Listeners are registered last, once every view has been found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_layout_selectproduct_single_customer_mode);
		initHandler();
		getData();
		initData();
		initView();
		registListener();
		// 插入观察者
		OrderObserverManager.getInstances().addObserver(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads the first product page only when nothing is loaded yet, so returning from a child
		// screen keeps the current list and page.
		if (mDataList.size() == 0) {
			showProgressDialog();
			requestData(true);
		}
		// Redraws the rows so cart changes made in other screens show up.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		// Re-reads the cart customer and the image-mode preference after the refresh above has
		// started.
		getData();
	}

	/**
	 * Sets up state that needs no views: the order page size, the default status label from the
	 * first array entry, and the product adapter with its cart button callback.
	 */
	private void initData() {
		condition.setLimit(10);
		order_popup_down_type = getResources().getStringArray(
				R.array.order_popup_down_type);
		shortCut = order_popup_down_type[0];
		mDataList = new ArrayList<Product>();
		mAdapter = new OrderSelectProductListViewAdapter(mContext, mDataList);
		mAdapter.hasImage(mPicMode);
		// Each row's cart button carries its Product in the view tag; the cart window is built on
		// first use and is passed null when the tag is missing.
		mAdapter.setCartOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCartWindow == null) {
					mCartWindow = new CartWindow(mContext);
				}
				mCartWindow.showCartWindow(v.getTag() == null ? null
						: (Product) v.getTag());
			}
		});
	}

	private void initHandler() {
		handler = new InnerHandler(this);
	}

	/**
	 * Takes the first stored cart customer when there is one; when the query returns an empty
	 * list, cmid and cname keep their previous values.
	 */
	private void getData() {
		ArrayList<CMCustomerInfo> cs = OrderManager.getInstance(mContext)
				.queryCartCustomer();
		if (cs.size() > 0) {
			CMCustomerInfo customerInfo = cs.get(0);
			cmid = customerInfo.id;
			cname = customerInfo.name;
		}
		mPicMode = OrderPreferenceUtils.getInstance(mContext).getPicMode();
	}

	/**
	 * Builds a product query for 20 rows and starts it on a background thread; the reply reaches
	 * InnerHandler under ORDER_REQ_GET_PRODUCTS. A refresh resets the page to "1". A load-more
	 * advances the page first, so "3" becomes "4" before the reply is known, and
	 * rollbackProductPage must undo this on failure.
	 */
	private void requestData(boolean isRefresh) {
		mSearchProduct.setRows("20");
		if (isRefresh) {
			mSearchProduct.setPage("1");
		} else {
			mSearchProduct.setPage(Integer.parseInt(mSearchProduct.getPage())
					+ 1 + "");
		}
		// Auth token from preferences, or an empty string when none is saved.
		String auth_code = ActivityUtil.getPreference(OrderSelectProductSingleCustomerModeActivity.this, "_token", "");
		OrderReqGetProducts getProductEvt = new OrderReqGetProducts(auth_code,
				mSearchProduct);
		OrderHttpThread requestThread = new OrderHttpThread(handler,
				getProductEvt);
		requestThread.start();
	}

	/**
	 * Undoes the page advance of a failed load-more, so "4" goes back to "3"; page "1" is left as
	 * it is, so a failed refresh cannot go below the first page.
	 */
	private void rollbackProductPage() {
		if (!"1".equals(mSearchProduct.getPage())) {
			mSearchProduct.setPage(Integer.parseInt(mSearchProduct.getPage())
					- 1 + "");
		}
	}

	/**
	 * Finds the views and wires the order search list; the product pane is shown first, with the
	 * title set to the customer order label.
	 */
	private void initView() {
		order_topbar_img_left = (ImageView) findViewById(R.id.order_topbar_img_left);
		order_topbar_tv_center = (TextView) findViewById(R.id.order_topbar_tv_center);
		order_topbar_tv_center.setText(getResources().getString(
				R.string.customer_order));
		order_topbar_search = (Button) findViewById(R.id.order_topbar_search);
		order_topbar_ll_center = (LinearLayout) findViewById(R.id.order_topbar_ll_center);
		order_topbar_img_arrow = (ImageView) findViewById(R.id.order_topbar_img_arrow);
		order_selectproduct_cover_fl = (FrameLayout) findViewById(R.id.order_selectproduct_cover_fl);
		// The overlay shows only until the user taps it once; that tap clears the preference in
		// onClick.
		if (OrderPreferenceUtils.getInstance(this).isFirstOrderSelectProduct()) {
			order_selectproduct_cover_fl.setVisibility(View.VISIBLE);
		} else {
			order_selectproduct_cover_fl.setVisibility(View.GONE);
		}
		order_selectproduct_ll = (LinearLayout) findViewById(R.id.order_selectproduct_ll);
		order_selectproduct_customer_name_tv = (TextView) findViewById(R.id.order_selectproduct_customer_name_tv);
		order_selectproduct_customer_name_tv.setText(cname);
		order_selectproduct_et = (TextView) findViewById(R.id.order_selectproduct_et);
		order_selectproduct_qr_btn = (Button) findViewById(R.id.order_selectproduct_qr_btn);
		order_selectproduct_product_type_ll = (LinearLayout) findViewById(R.id.order_selectproduct_product_type_ll);
		order_selectproduct_product_collection_ll = (LinearLayout) findViewById(R.id.order_selectproduct_product_collection_ll);
		order_selectproduct_recent_order_ll = (LinearLayout) findViewById(R.id.order_selectproduct_recent_order_ll);
		order_selectproduct_copy_order_ll = (LinearLayout) findViewById(R.id.order_selectproduct_copy_order_ll);
		mViewNodata = findViewById(R.id.tv_nodata);
		order_selectproduct_count = (TextView) findViewById(R.id.order_selectproduct_count);
		order_selectproduct_listview_mode_btn = (Button) findViewById(R.id.order_selectproduct_listview_mode_btn);
		order_selectproduct_lv = (CustomListview) findViewById(R.id.order_selectproduct_lv);
		order_selectproduct_lv.setAdapter(mAdapter);
		// The load-more footer stays hidden until a full page of 20 products arrives.
		order_selectproduct_lv.hiddenMore();

		initModeSelect(mPicMode);

		// Both dialogs use this activity as their listener, so their buttons arrive in onClick as
		// button1, button2 and button3.
		alertDialog = new MyAlertDialog(this, getString(R.string.tips),
				MyAlertDialog.TYPE_TWO, this);
		confirmAlertDialog = new MyAlertDialog(this, getString(R.string.tips),
				MyAlertDialog.TYPE_ONE, this);

		order_main_order_search_rl = (RelativeLayout) findViewById(R.id.order_main_order_search_rl);
		order_main_order_search_lv = (CustomListview) findViewById(R.id.order_main_order_search_lv);
		order_main_order_search_tv_nodata = (TextView) findViewById(R.id.order_main_order_search_tv_nodata);
		order_switchbar_orderreport_tv = (TextView) findViewById(R.id.order_switchbar_orderreport_tv);
		order_switchbar_ordersearch_tv = (TextView) findViewById(R.id.order_switchbar_ordersearch_tv);
		orders = new ArrayList<Order>();
		searchListViewAdapter = new OrderSearchListViewAdapter(this, orders);
		order_main_order_search_lv.setAdapter(searchListViewAdapter);
		order_main_order_search_lv
				.setHeadViewBackgroundResource(R.color.white);
		// Pull-to-refresh reloads page 1 of the orders; the history listener below loads the next
		// page.
		order_main_order_search_lv.setonRefreshListener(new CustomListview.OnRefreshListener() {

			@Override
			public void onRefresh() {
				orderSearchRefresh();

			}
		});

		order_main_order_search_lv.setonHistoryListener(new CustomListview.onHistoryListener() {

			@Override
			public void onHistory() {
				orderSearchHistory();

			}
		});

		order_main_order_search_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Position 0 is the list header, so row data sits at position - 1; the header and
				// any footer position past the last order are ignored.
				if (position == 0 || position - 1 >= orders.size()) {
					return;
				}
				Intent intent = new Intent(
						OrderSelectProductSingleCustomerModeActivity.this,
						OrderDetailActivity.class);
				intent.putExtra("order", (Serializable) orders.get(position - 1));
				// Request code 104 brings the order, possibly changed, back to onActivityResult,
				// which sends the confirm or cancel request.
				startActivityForResult(intent, 104);
			}
		});

		// Unlike row clicks, the adapter reports a data index here, so no header offset is
		// subtracted.
		searchListViewAdapter.setConfirmBtnOnClickListener(new OrderSearchListViewAdapter.OnConfirmBtnClickListener() {

			@Override
			public void onConfirmClickPostion(int position) {
				Intent intent = new Intent(
						OrderSelectProductSingleCustomerModeActivity.this,
						OrderDetailActivity.class);
				intent.putExtra("order", (Serializable) orders.get(position));
				intent.putExtra("isConfirmOrder", true);
				startActivityForResult(intent, 104);

			}
		});

		searchListViewAdapter.setCopyOrderOnClickListener(new OrderSearchListViewAdapter.OnCopyClickListener() {

			@Override
			public void onCopyClickPosition(int position) {
				copyOrder(position);

			}
		});

		// Stays hidden until a reply shows that more orders remain than are loaded.
		order_main_order_search_lv.hiddenMore();

	}

	private void registListener() {
		order_topbar_search.setOnClickListener(this);
		order_topbar_img_left.setOnClickListener(this);
		order_selectproduct_qr_btn.setOnClickListener(this);
		order_selectproduct_product_type_ll.setOnClickListener(this);
		order_selectproduct_product_collection_ll.setOnClickListener(this);
		order_selectproduct_recent_order_ll.setOnClickListener(this);
		order_selectproduct_copy_order_ll.setOnClickListener(this);
		order_selectproduct_listview_mode_btn.setOnClickListener(this);
		order_selectproduct_et.setOnClickListener(this);
		order_selectproduct_cover_fl.setOnClickListener(this);

		order_selectproduct_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Same header offset as the order list: position 0 and any footer position
						// past the adapter's count open nothing.
						if (position - 1 < mAdapter.getCount() && position != 0) {
							Intent productDetail = new Intent(mContext,
									OrderProductDetailActivity.class);
							productDetail.putExtra("product",
									mAdapter.getItem(position - 1));
							startActivityForResult(productDetail, OrderConstant.ORDER_PRODUCT_DETAIL);
						}
					}
				});

		// Refresh restarts the products at page 1; history asks for the next page.
		order_selectproduct_lv.setonRefreshListener(new CustomListview.OnRefreshListener() {

			@Override
			public void onRefresh() {
				requestData(true);
			}
		});
		order_selectproduct_lv.setonHistoryListener(new CustomListview.onHistoryListener() {

			@Override
			public void onHistory() {
				requestData(false);
			}
		});

		order_switchbar_orderreport_tv.setOnClickListener(this);
		order_switchbar_ordersearch_tv.setOnClickListener(this);
		order_topbar_ll_center.setOnClickListener(this);
	}

	/**
	 * Single dispatcher for view clicks and dialog buttons; the ivProduct ids route to the same
	 * actions as their row layouts.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button2:
			alertDialog.dismiss();
			break;

		// Confirming the leave dialog empties the cart before closing, with the same result code
		// and animation that back uses for an empty cart.
		case R.id.button1:
			OrderProductDataManager.getInstance(this).clearCartData();
			setResult(OrderConstant.ORDERSELECTPRODUCT_ORDERMAINACTIVITY_RESULTCODE);
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			break;

		// Once a server error message is acknowledged, the order list reloads to show the current
		// state.
		case R.id.button3:
			confirmAlertDialog.dismiss();
			order_main_order_search_lv.showRefresh();
			break;

		case R.id.order_selectproduct_product_type_ll:
			productType();
			break;

		case R.id.ivProductType:
			productType();
			break;

		case R.id.order_selectproduct_product_collection_ll:
			productCollection();
			break;

		case R.id.ivProductCollection:
			productCollection();
			break;

		case R.id.order_selectproduct_recent_order_ll:
			recentOrder();
			break;

		case R.id.ivProductList:
			recentOrder();
			break;

		case R.id.order_selectproduct_copy_order_ll:
			copyOrder();
			break;

		case R.id.ivProductCopy:
			copyOrder();
			break;

		case R.id.order_selectproduct_et:
			productSearch("");
			break;

		case R.id.order_selectproduct_qr_btn:
			Intent qrintent = new Intent(this, OrderCaptureActivity.class);
			startActivityForResult(qrintent, OrderConstant.ORDER_QR_REQUESRCODE);
			break;

		case R.id.order_selectproduct_listview_mode_btn:
			modeSelect();
			break;

		case R.id.order_selectproduct_cover_fl:
			order_selectproduct_cover_fl.setVisibility(View.GONE);
			OrderPreferenceUtils.getInstance(this)
					.setFirstOrderSelectProduct(false);
			break;

		case R.id.order_switchbar_orderreport_tv:
			orderReportView();
			break;

		case R.id.order_switchbar_ordersearch_tv:
			orderSearchView();
			break;

		case R.id.order_topbar_img_left:
			back();
			break;

		// Builds the popup choices from the three labels other than the one in the title; if the
		// title matches none of them, the popup opens with an empty list.
		case R.id.order_topbar_ll_center:
			ArrayList<String> list = new ArrayList<String>();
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

		// Request code 103 returns an edited condition, which replaces the current one and
		// triggers a refresh.
		case R.id.order_topbar_search:
			Intent orderSearchIntent = new Intent(this,
					OrderSearchActivity.class);
			orderSearchIntent.putExtra("condition", condition);
			startActivityForResult(orderSearchIntent, 103);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the status filter dropdown under the title. The popup is 2/5 of the screen width, so
	 * it is 432 px on a 1080 px screen. The x offset centres it on the anchor: an anchor 540 px
	 * wide gives (540 - 432) / 2 = 54 px. The integer division runs before the multiply, so the
	 * width is rounded down to whole fifths.
	 */
	private void showWindow(View parent, final ArrayList<String> list) {
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.order_popup_list, null);
			lv_group = (ListView) view.findViewById(R.id.order_lvPopup);
			popupWindow = new PopupWindow(view,
					Global.getGlobal().getScreenWidth() / 5 * 2,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A new adapter is set on each call because the list of choices depends on the current
		// title.
		OrderPopupAdapter groupAdapter = new OrderPopupAdapter(this, list);
		lv_group.setAdapter(groupAdapter);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent,
				(parent.getWidth() - Global.getGlobal().getScreenWidth() / 5
						* 2)
						/ 2, 0);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Maps the chosen label to the status sent to the server, stores the label as the
				// new title, closes the popup and asks the order list to show its refresh.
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
				order_main_order_search_lv.showRefresh();
			}
		});

		lv_group.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// Releasing a touch below three times Utils.getAnScreenHeightNum(44) closes the
				// popup; returning false lets item clicks still be handled.
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y > (3 * Utils.getAnScreenHeightNum(44))) {
						if (popupWindow != null) {
							popupWindow.dismiss();
						}
					}
				}
				return false;
			}
		});
	}

	/**
	 * Opens product search. A non-empty string, such as a scanned code, is passed as the initial
	 * query, and the camera flag is set on every call.
	 */
	private void productSearch(String string) {
		Intent searchIntent = new Intent(this, OrderProductSearchActivity.class);
		if (!TextUtils.isEmpty(string)) {
			searchIntent.putExtra("search", string);
		}
		searchIntent.putExtra("camera", true);
		startActivity(searchIntent);
		overridePendingTransition(R.anim.slide_down_in, android.R.anim.fade_out);
	}

	/**
	 * The button's tag records the current mode as has_pic or no_pic; modeSelect reads the tag, so
	 * it must be set here before any click.
	 */
	private void initModeSelect(boolean mode) {
		if (mode) {
			order_selectproduct_listview_mode_btn.setTag("has_pic");
			order_selectproduct_listview_mode_btn
					.setBackgroundResource(R.drawable.list_icon);
		} else {
			order_selectproduct_listview_mode_btn.setTag("no_pic");
			order_selectproduct_listview_mode_btn
					.setBackgroundResource(R.drawable.list_no_pic_icon);
		}
	}

	/**
	 * Flips the mode based on the tag rather than mPicMode, saves it to preferences and redraws
	 * the rows with or without images.
	 */
	private void modeSelect() {
		if ("has_pic".equals(order_selectproduct_listview_mode_btn.getTag()
				.toString())) {
			order_selectproduct_listview_mode_btn.setTag("no_pic");
			order_selectproduct_listview_mode_btn
					.setBackgroundResource(R.drawable.list_no_pic_icon);
			mPicMode = false;
			OrderPreferenceUtils.getInstance(mContext).setPicMode(mPicMode);
			mAdapter.hasImage(mPicMode);
		} else {
			order_selectproduct_listview_mode_btn.setTag("has_pic");
			order_selectproduct_listview_mode_btn
					.setBackgroundResource(R.drawable.list_icon);
			mPicMode = true;
			OrderPreferenceUtils.getInstance(mContext).setPicMode(mPicMode);
			mAdapter.hasImage(mPicMode);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Opens the order list in copy mode for the cart customer; with no customer id it only shows a
	 * toast.
	 */
	private void copyOrder() {
		if (cmid != null && !"".equals(cmid)) {
			Intent intent = new Intent(this, OrderListActivity.class);
			intent.putExtra("isOrderCopy", true);
			intent.putExtra("cmid", cmid);
			intent.putExtra("cname", cname);
			startActivity(intent);
		} else {
			Toast.makeText(this, "请先选择客户", Toast.LENGTH_LONG).show();
		}
	}

	private void recentOrder() {
		Intent recentOrder = new Intent(mContext, OrderRecentlyActivity.class);
		startActivity(recentOrder);
	}

	private void productCollection() {
		Intent productCollection = new Intent(mContext,
				OrderProductCollectionActivity.class);
		startActivity(productCollection);
	}

	private void productType() {
		Intent productType = new Intent(mContext,
				OrderProductTypeSelectActivity.class);
		startActivity(productType);
	}

	/**
	 * Asks before leaving when the cart has products; otherwise it closes with the result code the
	 * order main screen expects.
	 */
	private void back() {
		if (OrderProductDataManager.getInstance(OrderSelectProductSingleCustomerModeActivity.this).getProductCount() > 0) {
			alertDialog.setMessage(getString(R.string.order_selectproduct_tip));
			alertDialog.show();
		} else {
			setResult(OrderConstant.ORDERSELECTPRODUCT_ORDERMAINACTIVITY_RESULTCODE);
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
	}

	static class InnerHandler extends Handler {
		private WeakReference<OrderSelectProductSingleCustomerModeActivity> wr;

		public InnerHandler(OrderSelectProductSingleCustomerModeActivity activity) {
			wr = new WeakReference<OrderSelectProductSingleCustomerModeActivity>(
					activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// The weak reference is cleared once the activity is collected, and replies for it are
			// then dropped.
			OrderSelectProductSingleCustomerModeActivity activity = wr.get();
			if (activity != null) {
				super.handleMessage(msg);
				switch (msg.what) {

				// Order search reply. On success with orders, a refresh replaces the list and a
				// load-more appends to it. The footer shows while total exceeds the loaded count:
				// a total of 25 with 20 loaded shows it, and 25 of 25 hides it.
				case OrderReqEvent.ORDER_REQ_GET_ORDERS:// 订单查询
					OrderRspGetOrders orderRspGetOrders = (OrderRspGetOrders) msg.obj;
					if (orderRspGetOrders.isValidResult()) {
						if (orderRspGetOrders.code != null
								&& "1".equals(orderRspGetOrders.code)) {
							if (orderRspGetOrders.orders != null
									&& orderRspGetOrders.orders.size() > 0) {
								activity.order_main_order_search_lv
										.setVisibility(View.VISIBLE);
								activity.order_main_order_search_tv_nodata
										.setVisibility(View.GONE);
								if (activity.isOrderSearchRefresh) {
									activity.orders.clear();
									activity.dismissProgressDialog();
									activity.orders
											.addAll(orderRspGetOrders.orders);
									activity.searchListViewAdapter
											.notifyDataSetChanged();
								} else {
									activity.dismissProgressDialog();
									activity.orders
											.addAll(orderRspGetOrders.orders);
									activity.searchListViewAdapter
											.notifyDataSetChanged();
								}
								if (orderRspGetOrders.total > activity.orders
										.size()) {
									activity.order_main_order_search_lv
											.showMore();
								} else {
									activity.order_main_order_search_lv
											.hiddenMore();
								}
							} else {
								// Empty page: on page 1 the list is cleared and the empty view is
								// shown; on later pages only the footer is hidden and the loaded
								// orders stay.
								if (activity.orderCurrentPage == 1) {
									activity.dismissProgressDialog();
									activity.orders.clear();
									activity.searchListViewAdapter
											.notifyDataSetChanged();
									activity.order_main_order_search_lv
											.setVisibility(View.GONE);
									activity.order_main_order_search_tv_nodata
											.setVisibility(View.VISIBLE);
								} else {
									activity.dismissProgressDialog();
									activity.order_main_order_search_lv
											.hiddenMore();
								}

							}
						} else if (!activity.isOrderSearchRefresh) {
							// A failed load-more keeps what is shown and steps the page back, so
							// the next attempt repeats it; the else branch below clears the list
							// after a failed refresh.
							activity.dismissProgressDialog();
							activity.orderCurrentPage--;
						} else {// code不为1，或者没有返回code
							activity.dismissProgressDialog();
							activity.order_main_order_search_lv
									.setVisibility(View.GONE);
							activity.order_main_order_search_tv_nodata
									.setVisibility(View.VISIBLE);
							activity.orders.clear();
							activity.searchListViewAdapter
									.notifyDataSetChanged();
						}

					} else {
						// An invalid reply is handled like a server failure: a refresh clears the
						// list, and a load-more rolls the page back.
						activity.dismissProgressDialog();
						if (activity.isOrderSearchRefresh) {
							activity.order_main_order_search_lv
									.setVisibility(View.GONE);
							activity.order_main_order_search_tv_nodata
									.setVisibility(View.VISIBLE);
							activity.orders.clear();
							activity.searchListViewAdapter.notifyDataSetChanged();
						} else {
							activity.orderCurrentPage--;
						}
					}
					// Ends whichever list animation the request started, after every outcome.
					if (activity.isOrderSearchRefresh) {
						activity.order_main_order_search_lv.onRefreshComplete("");
					} else {
						activity.order_main_order_search_lv.onHistoryComplete();
					}
					break;

				case OrderReqEvent.ORDER_REQ_GET_PRODUCTS:// 商品查询
					// Product reply. The page string decides which list animation to end, so it is
					// read before any rollback below changes it.
					activity.dismissProgressDialog();
					if ("1".equals(activity.mSearchProduct.getPage())) {
						activity.order_selectproduct_lv.onRefreshComplete("");
					} else {
						activity.order_selectproduct_lv.onHistoryComplete();
					}
					OrderRspGetProducts getProductEvt = (OrderRspGetProducts) msg.obj;
					if (getProductEvt.isValidResult()) {
						if ("1".equals(getProductEvt.code)) {
							// Exactly 20 products, the number of rows requested, means another
							// page may exist, so the footer shows; fewer hides it. If the last
							// page holds exactly 20, the footer stays up until the next request
							// comes back empty.
							if (getProductEvt.products.size() == 20) {
								activity.order_selectproduct_lv.showMore();
							} else {
								activity.order_selectproduct_lv.hiddenMore();
							}
							if ("1".equals(activity.mSearchProduct.getPage())) {
								activity.mDataList.clear();
							}
							// The empty view appears only when both this reply and the list are
							// empty; because page 1 cleared the list just above, an empty first
							// page shows it.
							if (getProductEvt.products.size() == 0 && activity.mDataList.isEmpty()) {
								activity.mViewNodata.setVisibility(View.VISIBLE);
							} else {
								activity.mViewNodata.setVisibility(View.GONE);
							}
							// The count label shows the server total, not the number of loaded
							// rows.
							activity.order_selectproduct_count.setText(getProductEvt.total
									+ "");
							activity.mDataList.addAll(
									activity.mDataList.size(),
									getProductEvt.products);
							activity.mAdapter.notifyDataSetChanged();
						} else {
							// An empty server message is replaced with a generic one before the
							// toast; the page advance is undone in both failure branches.
							String errorMsg = getProductEvt.errorMsg;
							if ("".equals(errorMsg)) {
								errorMsg = "未知,请联系管理员!";
							}
							activity.rollbackProductPage();
							activity.showToast("数据获取失败,原因:" + errorMsg);
						}
					} else {
						activity.rollbackProductPage();
						activity.showToast("数据获取失败,请检查网络设置!");
					}
					break;
				// Confirm reply. On code 1, the list entry whose id matches updateOrder is
				// replaced with it. Code -1 shows the server message in the one-button dialog,
				// whose button then refreshes the list. Anything else shows a network error toast.
				case OrderReqEvent.ORDER_REQ_CONFIRM_ORDER:// 确认订单
					OrderRspConfirmOrder confirmOrder = (OrderRspConfirmOrder) msg.obj;
					if (confirmOrder.isValidResult()) {
						if (confirmOrder.code != null
								&& "1".equals(confirmOrder.code)) {
							for (int i = 0; i < activity.orders.size(); i++) {
								if (activity.orders.get(i).getId()
										.equals(activity.updateOrder.getId())) {
									activity.orders.set(i,
											activity.updateOrder);
									break;
								}
							}
							activity.searchListViewAdapter.notifyDataSetChanged();
							activity.dismissProgressDialog();
						} else if (confirmOrder.code != null
								&& "-1".equals(confirmOrder.code)) {
							activity.dismissProgressDialog();
							activity.confirmAlertDialog
									.setMessage(confirmOrder.errorMsg);
							activity.confirmAlertDialog.show();
						} else {
							activity.dismissProgressDialog();
							Toast.makeText(activity,
									activity.getString(R.string.order_net_error),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						activity.dismissProgressDialog();
						Toast.makeText(activity,
								activity.getString(R.string.order_net_error),
								Toast.LENGTH_SHORT).show();
					}
					break;
				// Cancel reply, handled the same way as confirm.
				case OrderReqEvent.ORDER_REQ_CANCLE_ORDER:// 取消订单
					OrderRspCancleOrder cancleOrder = (OrderRspCancleOrder) msg.obj;
					if (cancleOrder.isValidResult()) {
						if (cancleOrder.code != null
								&& "1".equals(cancleOrder.code)) {
							for (int i = 0; i < activity.orders.size(); i++) {
								if (activity.orders.get(i).getId()
										.equals(activity.updateOrder.getId())) {
									activity.orders.set(i,
											activity.updateOrder);
									break;
								}
							}
							activity.searchListViewAdapter.notifyDataSetChanged();
							activity.dismissProgressDialog();
						} else if (cancleOrder.code != null
								&& "-1".equals(cancleOrder.code)) {
							activity.dismissProgressDialog();
							activity.confirmAlertDialog
									.setMessage(cancleOrder.errorMsg);
							activity.confirmAlertDialog.show();
						} else {
							activity.dismissProgressDialog();
							Toast.makeText(activity,
									activity.getString(R.string.order_net_error),
									Toast.LENGTH_SHORT).show();
						}
					} else {
						activity.dismissProgressDialog();
						Toast.makeText(activity,
								activity.getString(R.string.order_net_error),
								Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Back goes through the same cart check as the back icon in the top bar.
	 */
	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Matches the addObserver call in onCreate.
	 */
	@Override
	protected void onDestroy() {
		// 移除观察者
		OrderObserverManager.getInstances().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results with RESULT_OK are dispatched by request code; for other results only request
		// codes 114 and 117 are acted on.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Customer picker result; an empty id leaves the current customer unchanged.
			case OrderConstant.ORDER_SELECT_CUSTOMER_REQUESRCODE:
				CMCustomerInfo customerInfo = new CMCustomerInfo();
				customerInfo.id = data.getStringExtra("cmid");
				customerInfo.name = data.getStringExtra("name");
				customerInfo.code = data.getStringExtra("code");
				if (!TextUtils.isEmpty(customerInfo.id)) {
					cmid = customerInfo.id;
					cname = customerInfo.name;
					if (!OrderManager.getInstance(mContext)
							.updateCartCustomer(customerInfo)) {
						showToast("选择客户失败!");
					}
				}
				break;
			// Scanner result: the decoded text in the qrResult bundle opens product search as the
			// initial query.
			case OrderConstant.ORDER_QR_REQUESRCODE:
				Bundle bundle = data.getBundleExtra("qrResult");
				String orderCode = bundle.getString("result");
				productSearch(orderCode);
				break;

			case 103:
				condition = (OrderSearchCondition) data.getSerializableExtra("condition");
				order_main_order_search_lv.showRefresh();
				break;

			// The rows are redrawn only when the detail screen reports that an item was added to
			// the cart.
			case OrderConstant.ORDER_PRODUCT_DETAIL:
				if (data != null
						&& data.getBooleanExtra("isAddCart", false)) {
					mAdapter.notifyDataSetChanged();
				}
				break;

			// Status "1" stamps the order with the current user, that user's name from offline
			// data and the current time in yyyy-MM-dd HH:mm format, then sends a confirm. Status
			// "2" sends a cancel. Any other status sends nothing.
			case 104:// 从订单详情界面返回
				Order order = (Order) data.getSerializableExtra("order");
				if (order != null) {
					updateOrder = order;
					if (updateOrder.getOrderStatus().equals("1")) {
						String confirmId = CustomLoginGlobal.getGlobal()
								.getLoginUserId(this);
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
				break;

			// After the cart screen, the static IS_TO_SELECTPRODUCR flag decides whether to switch
			// back to the product pane.
			case 114:
				if (OrderConstant.IS_TO_SELECTPRODUCR) {
					orderReportView();
				}
				break;
			case OrderConstant.ORDERCARTACTIVITY_REQUESRCODE:
				if (OrderConstant.IS_TO_SELECTPRODUCR) {
					orderReportView();
				}
				break;
			default:
				break;
			}

		} else {
			// Cart closed without RESULT_OK: the order list refreshes unless the static flag marks
			// the visit as order reporting, in which case the product pane is shown.
			if (requestCode == 114) {
				if (!OrderPreferenceUtils.IS_FOR_OREDR_REPORT) {
					order_main_order_search_lv.showRefresh();
				} else {
					orderReportView();// 切换到订单上报页面
				}
			} else if (requestCode == 117) {
				if (!OrderPreferenceUtils.IS_FOR_OREDR_REPORT) {
					if (OrderConstant.isFirstOrderList) {// 第一次进入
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
					order_topbar_img_arrow.setVisibility(View.VISIBLE);
					order_topbar_search.setVisibility(View.VISIBLE);
					order_topbar_ll_center.setClickable(true);
					order_selectproduct_ll.setVisibility(View.GONE);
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
							.setTextColor(getResources()
									.getColor(
											R.color.order_switchbar_text_orange));
					order_switchbar_orderreport_tv.setTextColor(getResources()
							.getColor(R.color.order_switchbar_text_gary));
					// 自动刷新订单列表
					order_main_order_search_lv.showRefresh();
				}
			}

		}
	}

	/**
	 * Reacts only when the data argument is an instance of this activity class; the mark string on
	 * the observable decides the reaction.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (data != null && data instanceof OrderSelectProductSingleCustomerModeActivity) {
			OrderObserable o = (OrderObserable) observable;
			if ("addSuccess".equals(o.getMark())) {
				if (mCartWindow != null) {
					mCartWindow.collectionSuccess();
				}
			} else if ("delSuccess".equals(o.getMark())) {
				if (mCartWindow != null) {
					mCartWindow.cancelCollcetionSuccess();
				}
			} else if ("getCollectionSuccess".equals(o
					.getMark())) {
			} else if ("addCartSuccess".equals(o.getMark())) {
				// A cart addition redraws the rows and updates the cart state view.
				mAdapter.notifyDataSetChanged();
				cartViewState();
			}
		}
	}

	/**
	 * Starts a page-1 order search and marks it as a refresh, so the handler replaces the list.
	 */
	protected void orderSearchRefresh() {
		orderCurrentPage = 1;
		isOrderSearchRefresh = true;
		condition.setPage(orderCurrentPage);
		orderSearchHttpReq(condition);
	}

	/**
	 * Advances to the next page before the request is sent; the handler steps it back if the
	 * request fails.
	 */
	protected void orderSearchHistory() {
		orderCurrentPage++;
		isOrderSearchRefresh = false;
		condition.setPage(orderCurrentPage);
		orderSearchHttpReq(condition);
	}

	/**
	 * Sends the order id, the actual amount as a string and the product list; the reply is handled
	 * under ORDER_REQ_CONFIRM_ORDER.
	 */
	private void orderConfrimHttpReq(Order order) {
		showProgressDialog(getString(R.string.order_confirm_loading));
		String auth_code = ActivityUtil.getPreference(this, "_token",
				"");
		OrderReqConfirmOrder confirmOrder = new OrderReqConfirmOrder(auth_code,
				order.getId(), String.valueOf(order.getActualAmount()),
				order.getProducts());
		OrderHttpThread requestThread = new OrderHttpThread(handler,
				confirmOrder);
		requestThread.start();
	}

	/**
	 * Sends the order id and its cancel reason; the reply is handled under ORDER_REQ_CANCLE_ORDER.
	 */
	private void orderCancleHttpReq(Order order) {
		showProgressDialog(getString(R.string.order_cancle_loading));
		String auth_code = ActivityUtil.getPreference(this, "_token",
				"");
		OrderReqCancleOrder cancleOrder = new OrderReqCancleOrder(auth_code,
				order.getId(), order.getCancelReason());
		OrderHttpThread requestThread = new OrderHttpThread(handler,
				cancleOrder);
		requestThread.start();
	}

	/**
	 * Sends the shared condition, whose page was already set by the caller.
	 */
	private void orderSearchHttpReq(OrderSearchCondition orderSearchCondition) {
		String auth_code = ActivityUtil.getPreference(
				OrderSelectProductSingleCustomerModeActivity.this, "_token", "");
		OrderReqGetOrders getOrders = new OrderReqGetOrders(auth_code,
				orderSearchCondition);
		OrderHttpThread requestThread = new OrderHttpThread(handler, getOrders);
		requestThread.start();
	}

	/**
	 * Replaces the cart with the order's products and customer, then opens the cart with request
	 * code 114 so its result comes back to onActivityResult; position is a data index into orders,
	 * with no header offset.
	 */
	protected void copyOrder(int position) {
		Order order = orders.get(position);
		CMCustomerInfo customerInfo = new CMCustomerInfo();
		customerInfo.id = order.getCmId();
		customerInfo.name = order.getCmName();
		OrderProductDataManager.getInstance(OrderSelectProductSingleCustomerModeActivity.this).clearCartData();
		OrderProductDataManager.getInstance(OrderSelectProductSingleCustomerModeActivity.this).addItemsToDatalist(
				(ArrayList<Product>) order.getProducts());
		OrderManager.getInstance(mContext).insertCartCustomer(customerInfo);
		Intent cart = new Intent(mContext, OrderCartActivity.class);
		OrderSelectProductSingleCustomerModeActivity.this.startActivityForResult(cart, 114);
	}

	/**
	 * Shows the product pane. It hides the status arrow and search button, makes the title
	 * unclickable so the popup cannot open, and highlights the report tab.
	 */
	private void orderReportView() {
		order_topbar_img_arrow.setVisibility(View.GONE);
		order_topbar_tv_center.setText(getResources().getString(
				R.string.customer_order));
		order_topbar_ll_center.setClickable(false);
		order_topbar_search.setVisibility(View.GONE);
		order_main_order_search_rl.setVisibility(View.GONE);
		order_selectproduct_ll.setVisibility(View.VISIBLE);
		order_switchbar_orderreport_tv
				.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources().getDrawable(
								R.drawable.order_switchbar_orderreportbtn_press),
						null, null);
		order_switchbar_ordersearch_tv
				.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources()
								.getDrawable(
										R.drawable.order_switchbar_ordersearch_btn_normal),
						null, null);
		order_switchbar_orderreport_tv.setTextColor(getResources().getColor(
				R.color.order_switchbar_text_orange));
		order_switchbar_ordersearch_tv.setTextColor(getResources().getColor(
				R.color.order_switchbar_text_gary));
	}

	/**
	 * Shows the order pane. The first time an order list is opened, which a static flag tracks,
	 * the filter starts at label 2 (status "0") when the special shortcut preference is on, and at
	 * label 0 (all) otherwise. Later visits restore shortCut.
	 */
	private void orderSearchView() {
		if (OrderConstant.isFirstOrderList) {// 第一次进入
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
		order_topbar_img_arrow.setVisibility(View.VISIBLE);
		order_topbar_search.setVisibility(View.VISIBLE);
		order_topbar_ll_center.setClickable(true);
		order_selectproduct_ll.setVisibility(View.GONE);
		order_main_order_search_rl.setVisibility(View.VISIBLE);
		order_switchbar_ordersearch_tv
				.setCompoundDrawablesWithIntrinsicBounds(
						null,
						getResources()
								.getDrawable(
										R.drawable.order_switchbar_ordersearch_btn_press),
						null, null);
		order_switchbar_orderreport_tv.setCompoundDrawablesWithIntrinsicBounds(
				null, getResources()
						.getDrawable(
								R.drawable.order_switchbar_orderreportbtn_normal),
				null, null);
		order_switchbar_ordersearch_tv
				.setTextColor(getResources().getColor(
						R.color.order_switchbar_text_orange));
		order_switchbar_orderreport_tv.setTextColor(getResources().getColor(
				R.color.order_switchbar_text_gary));
		// 如果没有订单数据，则自动刷新一次
        if (orders.size() == 0) {
            order_main_order_search_lv.showRefresh();
        }
	}

}
