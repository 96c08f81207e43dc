/*
 * Shows a paged list of orders fetched from the server, filtered by a status picked in a top-bar
 * popup or by the search screen, and lets the user open, confirm, cancel or copy an order. Every
 * request runs on an OrderHttpThread that posts its reply to the Handler built in initHandler,
 * which switches on msg.what and updates the shared orders list that the adapter displays. A
 * refresh resets to page 1 and replaces the list, while history raises the page and appends, and
 * the isOrderSearchRefresh flag tells the handler which of the two a reply belongs to. Confirm and
 * cancel go through OrderDetailActivity: its returned order is kept in updateOrder, sent to the
 * server, and on success swapped into the list by id. onCreate reads the intent before initView,
 * because initView depends on isOrderCopy, cmid and cname.
 */
package com.wellavan.lightapp.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import java.util.List;
import java.util.Locale;

public class OrderListActivity extends OrderBaseActivity implements
		View.OnClickListener ,MyAlertDialog.MyAlertDialogListener{
	/**
	 * Search filter shared by refresh, history and the search screen; onCreate fixes its page size
	 * at 10, but onActivityResult can replace the whole object with the one the search screen
	 * returns.
	 */
	private OrderSearchCondition condition = new OrderSearchCondition();
	private static final int ORDER_SEARCH_LIMIT = 10;
	/**
	 * One-based page number of the last page requested; history raises it before sending and the
	 * handler lowers it again when a history reply fails.
	 */
	private int orderCurrentPage = 1;
	/**
	 * True when the pending get-orders request is a refresh (replace the list), false for history
	 * (append); it is read only when the reply arrives, so it must still describe that request
	 * then.
	 */
	private boolean isOrderSearchRefresh = true;
	private ImageView order_topbar_img_left;
	private TextView order_topbar_tv_center;
	private ImageView order_topbar_img_arrow;
	private LinearLayout order_topbar_ll_center;
	private Button order_topbar_search;
	private ListView lv_group;
	private PopupWindow popupWindow;
	private String[] order_popup_down_type;
	private OrderSearchListViewAdapter searchListViewAdapter;
	private CustomListview order_list_lv;
	private TextView order_list_cname_tv;
	private TextView order_list_tv_nodata;
	private Handler handler;
	/**
	 * The adapter holds this same instance, so after initView the list is only changed in place
	 * (clear, addAll, set) and then notified, never reassigned.
	 */
	private List<Order> orders;
	/**
	 * Order returned by the detail screen and waiting for a confirm or cancel reply; the handler
	 * swaps it into orders by matching id.
	 */
	private Order updateOrder = new Order();
	private FrameLayout order_list_cover_fl;
	
	/**
	 * Read from the intent; when true, item clicks open OrderCopyActivity, the guide cover stays
	 * hidden and the customer name is shown above the list.
	 */
	private boolean isOrderCopy;
	private String cmid;
	private String cname;
	private MyAlertDialog alertDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.order_layout_orderlist);
		condition.setLimit(ORDER_SEARCH_LIMIT);
		order_popup_down_type = getResources().getStringArray(R.array.order_popup_down_type);
		alertDialog = new MyAlertDialog(this, this.getString(R.string.tips), MyAlertDialog.TYPE_ONE, this);
		getData();
		initHandler();
		initView();
		registListener();
	}
	private void getData(){
		Intent data = getIntent();
		isOrderCopy = data.getBooleanExtra("isOrderCopy", false);
		cmid = data.getStringExtra("cmid");
		cname = data.getStringExtra("cname");
		
		// A null or empty cmid leaves the condition's customer id untouched.
		if(cmid != null && !"".equals(cmid)){
			condition.setCmId(cmid);
		}
	}
	private void initHandler(){
		
		
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				// Get-orders reply. A valid reply with code "1" and at least one order shows the
				// list; a refresh clears it first so page 1 replaces old content, while history
				// appends to it.
				case OrderReqEvent.ORDER_REQ_GET_ORDERS: {
					OrderRspGetOrders orderRspGetOrders = (OrderRspGetOrders)msg.obj;
					if(orderRspGetOrders.isValidResult()){
						if(orderRspGetOrders.code != null && "1".equals(orderRspGetOrders.code)){
							if(orderRspGetOrders.orders != null &&
									orderRspGetOrders.orders.size() > 0){
								if(isOrderCopy){
									order_list_cname_tv.setVisibility(View.VISIBLE);
								}
								order_list_lv.setVisibility(View.VISIBLE);
								order_list_tv_nodata.setVisibility(View.GONE);
								if(isOrderSearchRefresh){
									orders.clear();

									dismissProgressDialog();
									orders.addAll(orderRspGetOrders.orders);
									searchListViewAdapter.notifyDataSetChanged();
									
									
								}else{
									dismissProgressDialog();
									orders.addAll(orderRspGetOrders.orders);
									searchListViewAdapter.notifyDataSetChanged();
								}
								
								// The "more" footer depends on the server total versus orders
								// loaded so far, e.g. total 25 with 20 loaded shows it, and with
								// 25 loaded hides it.
								if(orderRspGetOrders.total > orders.size()){
						        	order_list_lv.showMore();
						        }else{
						        	order_list_lv.hiddenMore();
						        }
								
							}else if(orderCurrentPage == 1){
								dismissProgressDialog();
								orders.clear();
								searchListViewAdapter.notifyDataSetChanged();
								order_list_cname_tv.setVisibility(View.GONE);
								order_list_lv.setVisibility(View.GONE);
								order_list_tv_nodata.setVisibility(View.VISIBLE);
							}else{
								dismissProgressDialog();
								order_list_lv.hiddenMore();
							}
						}else if(!isOrderSearchRefresh){
							dismissProgressDialog();
							orderCurrentPage = orderCurrentPage - 1;
						}else{
							dismissProgressDialog();
							order_list_lv.setVisibility(View.GONE);
							order_list_tv_nodata.setVisibility(View.VISIBLE);
							orders.clear();
							searchListViewAdapter.notifyDataSetChanged();
						}
						
					}else if(!isOrderSearchRefresh){
						dismissProgressDialog();
						orderCurrentPage = orderCurrentPage - 1;
						Toast.makeText(OrderListActivity.this, getString(R.string.order_net_error), Toast.LENGTH_SHORT).show();
					}else{
						dismissProgressDialog();
						order_list_lv.setVisibility(View.GONE);
						order_list_tv_nodata.setVisibility(View.VISIBLE);
						orders.clear();
						searchListViewAdapter.notifyDataSetChanged();
						Toast.makeText(OrderListActivity.this, getString(R.string.order_net_error), Toast.LENGTH_SHORT).show();
					}
					// Ends whichever pull gesture started this request, chosen by the same flag as
					// the branches above.
					if(isOrderSearchRefresh){
						order_list_lv.onRefreshComplete("");
					}else{
						order_list_lv.onHistoryComplete();
					}
					
					break;
				}
				// Confirm reply: code "1" writes updateOrder into the list, "-1" shows the
				// server's errorMsg in the alert dialog, and anything else, or an invalid reply,
				// shows a network-error toast.
				case OrderReqEvent.ORDER_REQ_CONFIRM_ORDER: {
					OrderRspConfirmOrder confirmOrder = (OrderRspConfirmOrder)msg.obj;
					if(confirmOrder.isValidResult()){
						if(confirmOrder.code != null && "1".equals(confirmOrder.code)){
							// Linear scan that replaces only the first order with the same id; if
							// none matches, the list is unchanged but still notified.
							for(int i = 0; i < orders.size(); i++){
								Order order = orders.get(i);
								if(order.getId().equals(updateOrder.getId())){
									orders.set(i, updateOrder);
									break;
								}
							}
							searchListViewAdapter.notifyDataSetChanged();
							dismissProgressDialog();
						}else if(confirmOrder.code != null && "-1".equals(confirmOrder.code)){
							dismissProgressDialog();
							alertDialog.setMessage(confirmOrder.errorMsg);
							alertDialog.show();
						}else{
							dismissProgressDialog();
							Toast.makeText(OrderListActivity.this, getString(R.string.order_net_error), Toast.LENGTH_SHORT).show();
						}
					}else{
						dismissProgressDialog();
						Toast.makeText(OrderListActivity.this, getString(R.string.order_net_error), Toast.LENGTH_SHORT).show();
					}
					
					break;
				}
				// Cancel reply, handled with the same code "1" / "-1" / other branches as the
				// confirm reply.
				case OrderReqEvent.ORDER_REQ_CANCLE_ORDER: {
					OrderRspCancleOrder cancleOrder = (OrderRspCancleOrder)msg.obj;
					if(cancleOrder.isValidResult()){
						if(cancleOrder.code != null && "1".equals(cancleOrder.code)){
							for(int i = 0; i < orders.size(); i++){
								Order order = orders.get(i);
								if(order.getId().equals(updateOrder.getId())){
									orders.set(i, updateOrder);
									break;
								}
							}
							searchListViewAdapter.notifyDataSetChanged();
							dismissProgressDialog();
						}else if(cancleOrder.code != null && "-1".equals(cancleOrder.code)){
							dismissProgressDialog();
							alertDialog.setMessage(cancleOrder.errorMsg);
							alertDialog.show();
						}else{
							dismissProgressDialog();
							Toast.makeText(OrderListActivity.this, getString(R.string.order_net_error), Toast.LENGTH_SHORT).show();
						}
					}else{
						dismissProgressDialog();
						Toast.makeText(OrderListActivity.this, getString(R.string.order_net_error), Toast.LENGTH_SHORT).show();
					}
					
					break;
				}
				default:
					break;
				}// switch
			}// handleMessage
		};
		
		
	}
	private void initView(){
		order_topbar_img_left = (ImageView)findViewById(R.id.order_topbar_img_left);
		order_topbar_tv_center = (TextView)findViewById(R.id.order_topbar_tv_center);
		// The title text drives both the popup choices in onClick and the status filter, so it
		// starts on the first label, which maps to an empty status.
		order_topbar_tv_center.setText(order_popup_down_type[0]);
		order_topbar_img_arrow = (ImageView)findViewById(R.id.order_topbar_img_arrow);
		order_topbar_img_arrow.setVisibility(View.VISIBLE);
		order_topbar_ll_center = (LinearLayout)findViewById(R.id.order_topbar_ll_center);
		order_topbar_search = (Button)findViewById(R.id.order_topbar_search);
		order_topbar_search.setVisibility(View.VISIBLE);
		
		order_list_cover_fl = (FrameLayout) findViewById(R.id.order_list_cover_fl);
		// The guide cover shows only while the preference still marks the first visit and never in
		// copy mode; tapping it clears that preference in onClick.
		if (OrderPreferenceUtils.getInstance(OrderListActivity.this)
				.isFirstOrderList()&&!isOrderCopy) {
			order_list_cover_fl.setVisibility(View.VISIBLE);
		} else {
			order_list_cover_fl.setVisibility(View.GONE);
		}
		order_list_cname_tv = (TextView)findViewById(R.id.order_list_cname_tv);
		
		order_list_lv = (CustomListview)findViewById(R.id.order_list_lv);
		
		order_list_tv_nodata = (TextView)findViewById(R.id.order_list_tv_nodata);
		
		if(!isOrderCopy){
			hideCart();
		}else if(cmid != null && !"".equals(cmid)){
			order_list_cname_tv.setVisibility(View.VISIBLE);
			order_list_cname_tv.setText(cname);
		}
		
		// OrderConstant.isFirstOrderList is static and is cleared here, so this choice runs once
		// until other code sets it true again; the special-shortcut preference starts on the third
		// label with status "0" instead of the first.
		if(OrderConstant.isFirstOrderList){
			OrderConstant.isFirstOrderList = false;
			if(OrderPreferenceUtils.getInstance(this).isSpecialShortCut()){
				order_topbar_tv_center.setText(order_popup_down_type[2]);
				condition.setOrderStatus("0");
			}else{
				order_topbar_tv_center.setText(order_popup_down_type[0]);
				condition.setOrderStatus("");
			}
		}
			
		
		orders = new ArrayList<Order>();
		// The adapter gets the same list object that the handler fills.
		searchListViewAdapter = new OrderSearchListViewAdapter(this, orders, true, isOrderCopy);
		order_list_lv.setAdapter(searchListViewAdapter);
		order_list_lv.setHeadViewBackgroundResource(R.color.order_bg);
		order_list_lv.setonRefreshListener(new CustomListview.OnRefreshListener() {
            @Override
            public void onRefresh() {
            	orderSearchRefresh();
            }
        });
		order_list_lv.setonHistoryListener(new CustomListview.onHistoryListener() {
			@Override
			public void onHistory() {
				orderSearchHistory();
			}
		});
		
		order_list_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				Intent intent = new Intent(OrderListActivity.this,
						OrderDetailActivity.class);
				// the list's header view takes position 0
				intent.putExtra("order",
						(Serializable) orders.get(position - 1));
				// 复制模式: 以所选订单为底稿新建订单
				if (isOrderCopy) {
					intent.setClass(OrderListActivity.this, OrderCopyActivity.class);
				}
				startActivityForResult(intent, OrderConstant.ORDERLISTACTIVITY_ORDERDETAIL_REQUESRCODE);
			}
		});
		
		// Confirm goes through the detail screen with isConfirmOrder set; the index passed by the
		// adapter is used without the header offset taken in the item-click handler above.
		searchListViewAdapter.setConfirmBtnOnClickListener(new OrderSearchListViewAdapter.OnConfirmBtnClickListener() {
			@Override
			public void onConfirmClickPostion(int position) {
				Intent intent = new Intent(OrderListActivity.this,
						OrderDetailActivity.class);
				intent.putExtra("order",
						(Serializable) orders.get(position));
				intent.putExtra("isConfirmOrder", true);
				startActivityForResult(intent, OrderConstant.ORDERLISTACTIVITY_ORDERDETAIL_REQUESRCODE);
			}
		});
		// Copy loads the chosen order into the cart through listOrder.
		searchListViewAdapter.setCopyOrderOnClickListener(new OrderSearchListViewAdapter.OnCopyClickListener() {
			
			@Override
			public void onCopyClickPosition(int position) {
				listOrder(position);
			}
		});
		
		// The "more" footer stays hidden until a reply's total shows there is more to load.
		order_list_lv.hiddenMore();
		order_list_lv.showRefresh();
	}
	private void registListener(){
		order_topbar_img_left.setOnClickListener(this);
		order_topbar_ll_center.setOnClickListener(this);
		order_topbar_search.setOnClickListener(this);
		order_list_cover_fl.setOnClickListener(this);
		
	}

	/**
	 * Clears the cart before adding, so the cart ends up holding only this order's products and
	 * customer; the activity then finishes, so leaving the cart does not return to this list.
	 */
	protected void listOrder(int position) {
		Order order = orders.get(position);
		CMCustomerInfo customerInfo = new CMCustomerInfo();
		customerInfo.id = order.getCmId();
		customerInfo.name = order.getCmName();
		OrderProductDataManager.getInstance(this)
				.clearCartData();
		OrderProductDataManager.getInstance(this)
				.addItemsToDatalist(
						(ArrayList) order
								.getProducts());
		OrderManager.getInstance(mContext).insertCartCustomer(customerInfo);
		Intent cart = new Intent(mContext,OrderCartActivity.class);
		this.startActivity(cart);
		OrderListActivity.this.finish();
		
	}
	/**
	 * The token is read from the "_token" preference with an empty default; the progress dialog
	 * shown here is dismissed by each branch of the handler's get-orders case.
	 */
	private void orderSearchHttpReq(OrderSearchCondition orderSearchCondition){
		showProgressDialog(getString(R.string.order_getorders_loading));
		String auth_code = ActivityUtil.getPreference(this,
				"_token", "");
		OrderReqGetOrders getOrders = new OrderReqGetOrders(auth_code,
				orderSearchCondition);
		new OrderHttpThread(handler, getOrders).start();
	}
	protected void orderSearchRefresh(){
		// Always restarts at page 1 with the current condition, including a condition just
		// returned by the search screen.
		orderCurrentPage = 1;
		isOrderSearchRefresh = true;
		condition.setPage(orderCurrentPage);
		orderSearchHttpReq(condition);
	}
	/**
	 * History loads the next page. A failed reply rolls the page counter back.
	 */
	protected void orderSearchHistory(){
		// Example: after pages 1 and 2 have loaded the counter is 2; this sets 3, and a failed
		// reply for page 3 sets it back to 2.
		orderCurrentPage = orderCurrentPage + 1;
		isOrderSearchRefresh = false;
		condition.setPage(orderCurrentPage);
		orderSearchHttpReq(condition);
	}
	private void orderConfrimHttpReq(Order order){
		showProgressDialog(getString(R.string.order_confirm_loading));
		String auth_code = ActivityUtil.getPreference(this,
				"_token", "");
		// The actual amount is sent as its String.valueOf form, together with the order's
		// products.
		OrderReqConfirmOrder confirmOrder = new OrderReqConfirmOrder(auth_code,order.getId(),
				String.valueOf(order.getActualAmount()), order.getProducts());
		new OrderHttpThread(handler, confirmOrder).start();
	}
	private void orderCancleHttpReq(Order order){
		showProgressDialog(getString(R.string.order_cancle_loading));
		String auth_code = ActivityUtil.getPreference(this,
				"_token", "");
		// Cancel sends the order id and the cancel reason carried by the order returned from the
		// detail screen.
		OrderReqCancleOrder cancleOrder = new OrderReqCancleOrder(auth_code, order.getId(), order.getCancelReason());
		new OrderHttpThread(handler, cancleOrder).start();
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.order_topbar_img_left:
			back();
			break;

		// The popup lists the three labels other than the current title; if the title matches none
		// of the four labels, the list is empty.
		case R.id.order_topbar_ll_center: {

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
			}else if (order_topbar_tv_center.getText().equals(order_popup_down_type[3])) {
				list.add(order_popup_down_type[0]);
				list.add(order_popup_down_type[1]);
				list.add(order_popup_down_type[2]);
			}
			
			showWindow(v,list);
			break;
		}
		case R.id.order_topbar_search: {
			Intent orderSearchIntent = new Intent(this,
					OrderSearchActivity.class);
			// The current condition is passed to the search screen, and the edited one comes back
			// in onActivityResult.
			orderSearchIntent.putExtra("condition",
					condition);
			orderSearchIntent.putExtra("isFromOrderList",
					true);
			startActivityForResult(orderSearchIntent, OrderConstant.ORDERLISTACTIVITY_ORDERSEARCH_REQUESRCODE);
			break;
		}
		case R.id.order_list_cover_fl:
			order_list_cover_fl.setVisibility(View.GONE);
			OrderPreferenceUtils.getInstance(OrderListActivity.this)
					.setFirstOrderList(false);
			break;
		// Closes the alert dialog that showed a server rejection, then shows the refresh state on
		// the list.
		case R.id.button3:
			alertDialog.dismiss();
			order_list_lv.showRefresh();
			
			break;
		default:
			break;
		}
	}
	/**
	 * Finishes with a slide-right exit animation; onBackPressed also comes through here so the
	 * back key gets the same animation.
	 */
	private void back() {
		this.finish();
		this.overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
	private void showWindow(View parent,final ArrayList<String> list) {

		// The popup and its list view are built on first use and reused; width is two-fifths of
		// the screen, e.g. 1080 px gives 1080/5*2 = 432.
		if (popupWindow == null) {
	        LayoutInflater layoutInflater 
	         = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);  	         
	        View view = layoutInflater.inflate(R.layout.order_popup_list, null);
	        lv_group = (ListView) view.findViewById(R.id.order_lvPopup);
			popupWindow = new PopupWindow(view,Global.getGlobal()
					.getScreenWidth()/5*2, LayoutParams.WRAP_CONTENT);
		} 


		OrderPopupAdapter groupAdapter = new OrderPopupAdapter(this, list);
		lv_group.setAdapter(groupAdapter);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// A background drawable is set alongside outside-touchable so that touches outside the
		// popup close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	
		// The x offset centres the popup under the title, e.g. a 600 px wide title and a 432 px
		// popup give (600-432)/2 = 84.
		popupWindow.showAsDropDown(parent, (parent.getWidth() - Global.getGlobal()
					.getScreenWidth()/5*2) / 2, 0);
		// The click listener is installed on every show because it captures this call's list,
		// whose order depends on the current title.
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String text=list.get(position);
				
				// Maps the label to a status: first label "", second "1", third "0", fourth "2",
				// matching the mapping in initView.
				if (order_popup_down_type[0].equals(text)) {
					condition.setOrderStatus("");
				}else if (order_popup_down_type[1].equals(text)) {
					condition.setOrderStatus("1");
				}else if (order_popup_down_type[2].equals(text)) {
					condition.setOrderStatus("0");
				}else if (order_popup_down_type[3].equals(text)) {
					condition.setOrderStatus("2");
				}
				order_topbar_tv_center.setText(text);
				
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				
				// A new filter always reloads from page 1.
				orderSearchRefresh();
			}
		});

		lv_group.setOnTouchListener(new View.OnTouchListener() {

			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch-up lower than three rows of the scaled 44 height closes the popup;
				// returning false lets the list still handle item clicks.
				int height = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP &&
						height > 
						Utils.getAnScreenHeightNum(44)*3
						&&popupWindow != null) {	
					popupWindow.dismiss();

				}
				
				return false;
			}
		});
	}

	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored, so the list and condition stay as they were.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case OrderConstant.ORDERLISTACTIVITY_ORDERSEARCH_REQUESRCODE://搜索返回
				// The search screen returns the whole condition, which replaces this one,
				// including its page size.
				condition = (OrderSearchCondition)data.getSerializableExtra("condition");
				orderSearchRefresh();
				break;
			case OrderConstant.ORDERLISTACTIVITY_ORDERDETAIL_REQUESRCODE://详情返回
				Order order = (Order)data.getSerializableExtra("order");
				// Stored before any request so the confirm or cancel reply can find the matching
				// order by id.
				updateOrder = order;
				// Status "1" (confirm) is stamped with the logged-in user id, that user's name
				// from offline data and the local time as "yyyy-MM-dd HH:mm" before sending; "2"
				// sends a cancel, and any other status sends nothing.
				if(updateOrder.getOrderStatus().equals("1")){//确认
					String confirmId = CustomLoginGlobal.getGlobal().getLoginUserId(this);
					updateOrder.setConfirmEmpId(confirmId);
					updateOrder.setConfirmEmpName(OfflineDataManager.getInstance(mContext).queryEmpNameById(confirmId));
					SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("yyyy-MM-dd HH:mm",Locale.getDefault());
			        String confirmTime = simpleDateFormatTime.format(new Date());
			        updateOrder.setConfirmTime(confirmTime);
			        orderConfrimHttpReq(updateOrder);
				}else if(updateOrder.getOrderStatus().equals("2")){
					orderCancleHttpReq(updateOrder);
				}
				
				break;

			default:
				break;
			}
		}

	}
}
