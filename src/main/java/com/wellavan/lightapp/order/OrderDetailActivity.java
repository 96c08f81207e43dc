/*
 * Shows one order in a list, with order facts in a header row and an optional total row in a
 * footer, and lets the user confirm or cancel that order. Intent extras pick one of two modes.
 * When opened from a push, the order is fetched by number over HTTP before the view is built, and
 * confirm or cancel goes to the server on a background OrderHttpThread whose reply comes back
 * through the Handler. Otherwise the order arrives in the intent, and the changed order is handed
 * back to the caller with setResult. Setup must run getData, then initHandler, then either the
 * fetch or initView followed by registListener.
 */
package com.wellavan.lightapp.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.gaea.client.view.MyAlertDialog.MyAlertDialogListener;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.order.OrderCancleWindow.OrderCancleWindowConfirmOnClick;
import com.wellavan.lightapp.order.adapter.OrderDetailListViewAdapter;
import com.wellavan.lightapp.order.adapter.OrderDetailListViewAdapter.OrderTotalAmountDataChangedListener;
import com.wellavan.lightapp.order.data.OrderPreferenceUtils;
import com.wellavan.lightapp.order.http.OrderHttpThread;
import com.wellavan.lightapp.order.http.OrderReqEvent;
import com.wellavan.lightapp.order.http.event.OrderReqCancleOrder;
import com.wellavan.lightapp.order.http.event.OrderReqConfirmOrder;
import com.wellavan.lightapp.order.http.event.OrderReqGetOrders;
import com.wellavan.lightapp.order.http.event.OrderRspCancleOrder;
import com.wellavan.lightapp.order.http.event.OrderRspConfirmOrder;
import com.wellavan.lightapp.order.http.event.OrderRspGetOrders;
import com.wellavan.lightapp.order.model.Order;
import com.wellavan.lightapp.order.model.OrderSearchCondition;
import com.wellavan.lightapp.view.photopreview.Photo;
import com.wellavan.lightapp.view.photopreview.PhotoPreviewActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * The anonymous Handler built in initHandler is an inner class tied to this activity, which is the
 * case this lint check reports.
 */
@SuppressLint("HandlerLeak")
public class OrderDetailActivity extends OrderBaseActivity implements OnClickListener, OrderCancleWindowConfirmOnClick, OrderTotalAmountDataChangedListener, MyAlertDialogListener{
	
	//上一页面传过来的参数
	private boolean isConfirmOrder;
	/**
	 * When true, fetch, confirm and cancel all go through the server instead of returning a result
	 * to the caller.
	 */
	private boolean isFromPush;
	/**
	 * Read only in push mode, where it is the search key for fetching the order.
	 */
	private String orderNo;
	/**
	 * Taken from the intent, or an empty Order when absent. In push mode it is replaced by the
	 * first fetched order.
	 */
	private Order order;
	/**
	 * Created only in push mode and shown on every failed fetch. onClick handles R.id.button3 by
	 * dismissing it and leaving the screen.
	 */
	private MyAlertDialog alertDialog;
	private OrderSearchCondition condition = new OrderSearchCondition();

	
	/**
	 * Built on the main thread, so handleMessage runs on the UI thread. Each reply arrives with
	 * msg.what set to the request type and msg.obj holding the response.
	 */
	private Handler handler;
	private ImageView order_topbar_img_left;
	private TextView order_topbar_tv_center;
	
	private ListView order_detail_product_lv;
	private OrderDetailListViewAdapter adapter;
	private LinearLayout order_detail_info_ll;
	private ImageView order_detail_info_yqr_iv;
	private TextView order_detail_info_name_tv;
	private TextView order_detail_info_code_tv;
	private TextView order_detail_info_orderamount_tv;
	private TextView order_detail_info_discountamount_tv;
	private TextView order_detail_info_submitemp_tv;
	private TextView order_detail_info_type_tv;
	private TextView order_detail_info_submitdate_tv;
	private LinearLayout order_detail_info_date_ll;
	private TextView order_detail_info_date_tv;
	private LinearLayout order_detail_info_supplier_ll;
	private TextView order_detail_info_supplier_tv;
	private LinearLayout order_detail_info_remark_ll;
	private TextView order_detail_info_remark_tv;
	private LinearLayout order_detail_info_canclereason_ll;
	private TextView order_detail_info_canclereason_tv;
	private LinearLayout order_detail_info_confirm_ll;
	private TextView order_detail_info_confirm_tv;
	private LinearLayout order_detail_info_confirmtime_ll;
	private TextView order_detail_info_confirmtime_tv;
	private Button order_detail_info_pic_btn;
	/**
	 * Built in getData before either mode's path runs, so the cancel button can use it whenever
	 * the view is wired. Its choice comes back through onOrderCancleWindowBtnClick.
	 */
	private OrderCancleWindow cancleWindow;

	private TextView order_detail_total_pirce_tv;
	/**
	 * Shown only in confirm mode. Its text is parsed as the confirmed actual amount when the OK
	 * button is pressed.
	 */
	private EditText order_detail_total_pirce_et;
	
	private LinearLayout order_detail_bottom_ll;
	private Button order_detail_cancle_btn;
	private Button order_detail_ok_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_layout_detail);
		hideCart();
	
		getData();
		
		// The handler must exist before orderSearchHttpReq hands it to the thread, or the reply
		// would have nowhere to go.
		initHandler();
		// In push mode no views are looked up and no listeners are set until the fetch returns a
		// usable order.
		if(isFromPush){
			// Created before the request so every failure branch in the handler can show it.
			alertDialog = new MyAlertDialog(this, getString(R.string.tips), getString(R.string.order_get_failed),
					MyAlertDialog.TYPE_ONE, this);
			// Searches page 1 with a limit of 10, though only the first returned order is used.
			condition.setLimit(10);
			condition.setPage(1);
			condition.setOrderNo(orderNo);
			orderSearchHttpReq(condition);
		}else{
			initView();
			registListener();
		}
	}
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// The view is built only if the result is valid, code is "1", the list is
				// non-empty and its first element is non-null. Every other path dismisses the
				// progress dialog and shows the failure dialog, leaving the screen unbuilt.
				case OrderReqEvent.ORDER_REQ_GET_ORDERS:
					OrderRspGetOrders orderRspGetOrders = (OrderRspGetOrders) msg.obj;
					if(orderRspGetOrders.isValidResult()){
						if(orderRspGetOrders.code != null && "1".equals(orderRspGetOrders.code)){
							if(orderRspGetOrders.orders != null && orderRspGetOrders.orders.size() > 0){
								dismissProgressDialog();
								order = orderRspGetOrders.orders.get(0);
								if(order == null){
									alertDialog.show();
								}else{
									initView();
									registListener();
								}
							}else{
								dismissProgressDialog();
								alertDialog.show();
							}
						}else{
							dismissProgressDialog();
							alertDialog.show();
						}
					}else{
						dismissProgressDialog();
						alertDialog.show();
					}
					break;
				// Code "1" toasts success and closes. Code "-1" shows the server's errorMsg and
				// stays open so the user can try again. Any other code, or an invalid result,
				// shows the generic network error.
				case OrderReqEvent.ORDER_REQ_CONFIRM_ORDER:
					OrderRspConfirmOrder confirmOrder = (OrderRspConfirmOrder) msg.obj;
					if(confirmOrder.isValidResult()){
						if(confirmOrder.code != null && "1".equals(confirmOrder.code)){
							dismissProgressDialog();
							Toast.makeText(OrderDetailActivity.this, getString(R.string.order_confirm_succeed), Toast.LENGTH_SHORT).show();
							back();
						}else if(confirmOrder.code != null && "-1".equals(confirmOrder.code)){
							dismissProgressDialog();
							Toast.makeText(OrderDetailActivity.this, confirmOrder.errorMsg, Toast.LENGTH_SHORT).show();
						}else{
							dismissProgressDialog();
							Toast.makeText(OrderDetailActivity.this, getString(R.string.order_net_error), Toast.LENGTH_SHORT).show();
						}
					}else{
						dismissProgressDialog();
						Toast.makeText(OrderDetailActivity.this, getString(R.string.order_net_error), Toast.LENGTH_SHORT).show();
					}
					break;
				// Handled exactly like the confirm reply, with the cancel strings.
				case OrderReqEvent.ORDER_REQ_CANCLE_ORDER:
					OrderRspCancleOrder cancleOrder = (OrderRspCancleOrder) msg.obj;
					if(cancleOrder.isValidResult()){
						if(cancleOrder.code != null && "1".equals(cancleOrder.code)){
							dismissProgressDialog();
							Toast.makeText(OrderDetailActivity.this, getString(R.string.order_cancle_succeed), Toast.LENGTH_SHORT).show();
							back();
						}else if(cancleOrder.code != null && "-1".equals(cancleOrder.code)){
							dismissProgressDialog();
							Toast.makeText(OrderDetailActivity.this, cancleOrder.errorMsg, Toast.LENGTH_SHORT).show();
						}else{
							dismissProgressDialog();
							Toast.makeText(OrderDetailActivity.this, getString(R.string.order_net_error), Toast.LENGTH_SHORT).show();
						}
					}else{
						dismissProgressDialog();
						Toast.makeText(OrderDetailActivity.this, getString(R.string.order_net_error), Toast.LENGTH_SHORT).show();
					}
					break;
				}
			}
		};
	}

	/**
	 * Missing boolean extras default to false. A missing order becomes a blank Order so later code
	 * has an object to read and fill.
	 */
	private void getData() {
		Intent data = getIntent();
		isConfirmOrder = data.getBooleanExtra("isConfirmOrder", false);
		isFromPush = data.getBooleanExtra("isFromPush", false);
		orderNo = data.getStringExtra("orderNo");
		order = (Order) data.getSerializableExtra("order");
		if(order == null){
			order = new Order();
		}
		cancleWindow = new OrderCancleWindow(this);
		cancleWindow.setOrderCancleWindowConfirmOnClickListener(this);
	}
	
	/**
	 * Sends the token stored under "_token" (empty if unset). The progress dialog shown here is
	 * dismissed by the handler branch that receives the reply.
	 */
	private void orderSearchHttpReq(OrderSearchCondition orderSearchCondition) {
		showProgressDialog(getString(R.string.order_getorders_loading));
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		OrderReqGetOrders getOrders = new OrderReqGetOrders(auth_code, orderSearchCondition);
		new OrderHttpThread(handler, getOrders).start();
	}
	
	/**
	 * The amount is sent as text via String.valueOf, so 120.5 becomes "120.5", along with the id
	 * and the product list already stored on the order.
	 */
	private void orderConfrimHttpReq(Order order) {
		showProgressDialog(getString(R.string.order_confirm_loading));
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		OrderReqConfirmOrder confirmOrder = new OrderReqConfirmOrder(auth_code,
				order.getId(), 
				String.valueOf(order.getActualAmount()), 
				order.getProducts());
		new OrderHttpThread(handler, confirmOrder).start();
	}
	
	/**
	 * Sends the order id and whatever cancel reason is currently set on the order.
	 */
	private void orderCancleHttpReq(Order order) {
		showProgressDialog(getString(R.string.order_cancle_loading));
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		OrderReqCancleOrder cancleOrder = new OrderReqCancleOrder(auth_code, 
				order.getId(), 
				order.getCancelReason()); 
		new OrderHttpThread(handler, cancleOrder).start();
	}

	/**
	 * Fills every view from the current order. registListener relies on the views found here, so
	 * this must run first.
	 */
	private void initView() {
		order_topbar_img_left = (ImageView) findViewById(R.id.order_topbar_img_left);
		order_topbar_tv_center = (TextView) findViewById(R.id.order_topbar_tv_center);
		// The confirm title needs both conditions. For example, status "1" with isConfirmOrder
		// true still shows the detail title.
		if("0".equals(order.getOrderStatus()) && isConfirmOrder){
			order_topbar_tv_center.setText(getResources().getString(R.string.order_confirm));
		}else{
			order_topbar_tv_center.setText(getResources().getString(R.string.order_detail));
		}
		
		order_detail_product_lv = (ListView) findViewById(R.id.order_detail_product_lv);
		// The adapter gets the products, status and mode, and reports recomputed totals back
		// through onTotalAmountDataChange.
		adapter = new OrderDetailListViewAdapter(this, order.getProducts(), order.getOrderStatus(), isConfirmOrder);
		adapter.setOrderTotalAmountDataChangedListener(this);
		
    	// The header is inflated without a parent and later attached to the ListView as a header
    	// row.
    	View header = LayoutInflater.from(this).inflate(R.layout.order_detail_header, null);
        order_detail_info_ll = (LinearLayout) header.findViewById(R.id.order_detail_info_ll);
        order_detail_info_yqr_iv = (ImageView) header.findViewById(R.id.order_detail_info_yqr_iv);
        order_detail_info_name_tv = (TextView) header.findViewById(R.id.order_detail_info_name_tv);
        order_detail_info_name_tv.setText(order.getCmName());
        order_detail_info_code_tv = (TextView) header.findViewById(R.id.order_detail_info_code_tv);
        order_detail_info_code_tv.setText(order.getOrderNo());
        order_detail_info_orderamount_tv = (TextView) header.findViewById(R.id.order_detail_info_orderamount_tv);
        // This pattern always prints two decimals and at least one integer digit. 5 prints "5.00",
        // and 0.125 prints "0.12" because DecimalFormat rounds half-even by default.
        order_detail_info_orderamount_tv.setText(new DecimalFormat("#########0.00").format(order.getOrderAmount()));
        order_detail_info_discountamount_tv = (TextView) header.findViewById(R.id.order_detail_info_discountamount_tv);
        order_detail_info_discountamount_tv.setText(new DecimalFormat("#########0.00").format(order.getDiscountAmount()));
        order_detail_info_submitemp_tv = (TextView) header.findViewById(R.id.order_detail_info_submitemp_tv);
        // Only status "1" makes the image visible. Otherwise it keeps its layout default.
        if("1".equals(order.getOrderStatus())){
        	order_detail_info_yqr_iv.setVisibility(View.VISIBLE);
        };    
        if(order.getSubmitEmpName() != null && !"".equals(order.getSubmitEmpName())){
        	order_detail_info_submitemp_tv.setText(order.getSubmitEmpName());
        }else{
        	order_detail_info_submitemp_tv.setText("");
        }
        order_detail_info_type_tv = (TextView) header.findViewById(R.id.order_detail_info_type_tv);
        // Shows the number of product lines, so three products display "3".
        order_detail_info_type_tv.setText(String.valueOf(order.getProducts().size()));
        order_detail_info_submitdate_tv = (TextView) header.findViewById(R.id.order_detail_info_submitdate_tv);
        order_detail_info_submitdate_tv.setText(order.getSubmitTime());
        
        order_detail_info_date_ll = (LinearLayout) header.findViewById(R.id.order_detail_info_date_ll);
        order_detail_info_date_tv = (TextView) header.findViewById(R.id.order_detail_info_date_tv);
        // Each optional row below is hidden when its value is null or empty, so blank rows are
        // never shown.
        if(order.getConsignmentDate() != null && !"".equals(order.getConsignmentDate())){
            order_detail_info_date_tv.setText(order.getConsignmentDate());
        }else{
        	order_detail_info_date_ll.setVisibility(View.GONE);
        }
        
        order_detail_info_supplier_ll = (LinearLayout) header.findViewById(R.id.order_detail_info_supplier_ll);
        order_detail_info_supplier_tv = (TextView) header.findViewById(R.id.order_detail_info_supplier_tv);
        if(order.getDealerName() != null && !"".equals(order.getDealerName())){
            order_detail_info_supplier_tv.setText(order.getDealerName());
        }else{
        	order_detail_info_supplier_ll.setVisibility(View.GONE);
        }
        
        order_detail_info_remark_ll = (LinearLayout) header.findViewById(R.id.order_detail_info_remark_ll);
        order_detail_info_remark_tv = (TextView) header.findViewById(R.id.order_detail_info_remark_tv);
        if(order.getOrderRemark() != null && !"".equals(order.getOrderRemark())){
            order_detail_info_remark_tv.setText(order.getOrderRemark());
        }else{
        	order_detail_info_remark_ll.setVisibility(View.GONE);
        }
        
        order_detail_info_canclereason_ll = (LinearLayout) header.findViewById(R.id.order_detail_info_canclereason_ll);
        order_detail_info_canclereason_tv = (TextView) header.findViewById(R.id.order_detail_info_canclereason_tv);
        if(order.getCancelReason() != null && !"".equals(order.getCancelReason())){
        	order_detail_info_canclereason_tv.setText(order.getCancelReason());
        }else{
        	order_detail_info_canclereason_ll.setVisibility(View.GONE);
        }
        
        order_detail_info_confirm_ll = (LinearLayout) header.findViewById(R.id.order_detail_info_confirm_ll);
        order_detail_info_confirm_tv = (TextView) header.findViewById(R.id.order_detail_info_confirm_tv);
        // Unlike the other optional rows, this one is also set VISIBLE explicitly when a value
        // exists.
        if(order.getConfirmEmpName() != null && !"".equals(order.getConfirmEmpName())){
        	order_detail_info_confirm_ll.setVisibility(View.VISIBLE);
        	order_detail_info_confirm_tv.setText(order.getConfirmEmpName());
        }else{
        	order_detail_info_confirm_ll.setVisibility(View.GONE);
        }
        
        order_detail_info_confirmtime_ll = (LinearLayout) header.findViewById(R.id.order_detail_info_confirmtime_ll);
        order_detail_info_confirmtime_tv = (TextView) header.findViewById(R.id.order_detail_info_confirmtime_tv);
        if(order.getConfirmTime() != null && !"".equals(order.getConfirmTime())){
        	order_detail_info_confirmtime_tv.setText(order.getConfirmTime());
        }else{
        	order_detail_info_confirmtime_ll.setVisibility(View.GONE);
        }
        
        order_detail_info_pic_btn = (Button) header.findViewById(R.id.order_detail_info_pic_btn);
        // Pictures is a comma-separated string. A string of only spaces counts as having no
        // pictures and hides the button.
        if(order.getPictures() != null && !"".equals(order.getPictures().trim())){
        	order_detail_info_pic_btn.setVisibility(View.VISIBLE);
        }else{
        	order_detail_info_pic_btn.setVisibility(View.GONE);
        }
        
        View footer = LayoutInflater.from(this).inflate(R.layout.order_detail_footer, null);
        order_detail_total_pirce_tv = (TextView) footer.findViewById(R.id.order_detail_total_pirce_tv);
        order_detail_total_pirce_et = (EditText) footer.findViewById(R.id.order_detail_total_pirce_et);
        // The read-only text shows the actual amount, while the editable field starts from the
        // discount amount. Both use two decimals.
        order_detail_total_pirce_tv.setText(new DecimalFormat("######0.00").format(order.getActualAmount()));
        order_detail_total_pirce_et.setText(new DecimalFormat("######0.00").format(order.getDiscountAmount()));
        //监听 EditText 获取焦点状态 , 保证商品数量和总金额 都能联动
        order_detail_total_pirce_et.setOnFocusChangeListener(new OnFocusChangeListener() {
			// On gaining focus the adapter's index is reset to -1 and totalPriceEdit is set. On
			// losing focus the flag is cleared.
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					adapter.index = -1;
					adapter.totalPriceEdit = true;
				}else{
					adapter.totalPriceEdit = false;
				}
			}
		});
        
    	// The header and footer are added before setAdapter, which older Android ListView versions
    	// require.
    	order_detail_product_lv.addHeaderView(header);
    	
    	// The footer appears only for status "1" or in confirm mode. Confirm mode shows the
    	// editable field, and the other case shows the read-only total.
    	if("1".equals(order.getOrderStatus()) || isConfirmOrder){
    		if(isConfirmOrder){
    			order_detail_total_pirce_et.setVisibility(View.VISIBLE);
    		}else{
    			order_detail_total_pirce_tv.setVisibility(View.VISIBLE);
    		}
    		order_detail_product_lv.addFooterView(footer);
    	}
    	order_detail_product_lv.setAdapter(adapter);
    	if(isConfirmOrder){
    		order_detail_product_lv.setFooterDividersEnabled(false);
    	}else{
    		order_detail_product_lv.setFooterDividersEnabled(true);
    	}
    	
        order_detail_bottom_ll = (LinearLayout) findViewById(R.id.order_detail_bottom_ll);
        order_detail_cancle_btn = (Button) findViewById(R.id.order_detail_cancle_btn);
        order_detail_ok_btn = (Button) findViewById(R.id.order_detail_ok_btn);
        
        // The cancel and confirm bar needs status "0", the stored permission to operate orders,
        // and confirm mode, all three.
        if(("0".equals(order.getOrderStatus()) && OrderPreferenceUtils.getInstance(this).isCanOperateOrder() && isConfirmOrder)){
        	order_detail_bottom_ll.setVisibility(View.VISIBLE);
        }else{
        	order_detail_bottom_ll.setVisibility(View.GONE);
        }
	}
	
	/**
	 * The cancel and OK buttons get listeners even when their bar is hidden.
	 */
	private void registListener() {
		order_topbar_img_left.setOnClickListener(this);
		order_detail_cancle_btn.setOnClickListener(this);
		order_detail_ok_btn.setOnClickListener(this);
		order_detail_info_pic_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This is the button of the push-mode failure dialog. It dismisses the dialog and leaves
		// the screen.
		case R.id.button3:
			alertDialog.dismiss();
			back();
			break;
			
		case R.id.order_topbar_img_left: 
			back();
			break;
			
		case R.id.order_detail_info_pic_btn:
			// For example, "a.jpg,b.jpg" yields two photos at base + "/a.jpg" and base + "/b.jpg",
			// with ids "0" and "1". The button is shown only when pictures is non-blank, so the
			// split always gives at least one entry.
			String[] s = order.getPictures().split(",");
			if(s.length > 0){
				String images_url = CustomLoginGlobal.getGlobal().getImageViewUrl(mContext);
				ArrayList<Photo> photos = new ArrayList<Photo>();
				for (int i = 0; i < s.length; i++) {
					String path = images_url + "/" + s[i];
					Photo photo = new Photo();
					photo.setPhotoId("" + i);
					photo.setPhotoPath(path);
					photos.add(photo);
				}
				Intent intent = new Intent(this, PhotoPreviewActivity.class);
				intent.putExtra("photoItems",photos);
				startActivity(intent);
			}
			break;
			
		case R.id.order_detail_cancle_btn:
			cancleWindow.showOrderCancleWindow(order);
			break;
			
		case R.id.order_detail_ok_btn:
			// Checks run in order and the first failure shows a toast and stops. The checks are:
			// deleted products; a false result from adapter.isProductPriceIllegal; a total that
			// will not parse; a total that is too large.
			if(adapter.hasDeleteProduct()){
				showToast("商品列表中有已删除的商品");
				break;
			}
			if(!adapter.isProductPriceIllegal()){
				showToast("商品数量整数位不能大于6位，请核对数据！");
				break;
			}
			double totalAmount;
			try {
				// An empty or non-numeric field throws NumberFormatException, which is reported as
				// a missing price.
				totalAmount = Double.parseDouble(order_detail_total_pirce_et.getText().toString());
			} catch (NumberFormatException e) {
				showToast(R.string.order_cart_order_price_not_be_null);
				break;
			}
			// The limit is 99,999,999.99, meaning eight integer digits. So 99999999.99 passes and
			// 100000000 is rejected.
			if(totalAmount > 9.999999999E07){
				showToast("确认总金额整数位不能大于8位，请核对数据！");
				break;
			}
			// The order is changed locally before sending or returning it. It gets the adapter's
			// products, the typed total, status "1", the logged-in user as confirmer, that user's
			// name from offline data, and the current time as "yyyy-MM-dd HH:mm".
			order.setProducts(adapter.getProducts());
			order.setActualAmount(totalAmount);
			order.setOrderStatus("1");
			String confirmId = CustomLoginGlobal.getGlobal().getLoginUserId(this);
			order.setConfirmEmpId(confirmId); 
			order.setConfirmEmpName(OfflineDataManager.getInstance(mContext).queryEmpNameById(confirmId));
			String confirmTime = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date());
			order.setConfirmTime(confirmTime);
			
			// Push mode sends to the server and waits for the handler. Otherwise the order goes
			// straight back to the caller.
			if(isFromPush){
				orderConfrimHttpReq(order);
			}else{
				confirm(order);
			}
			break;
		}
	}

	/**
	 * Both confirm and cancel use this in non-push mode. The caller therefore gets the order under
	 * the same "order" extra with RESULT_OK, and then the screen closes.
	 */
	private void confirm(Order order) {
		Intent intent = new Intent();
		intent.putExtra("order" ,order);
		setResult(RESULT_OK, intent);
		back();
	}
	
	/**
	 * Every exit path goes through here so the same slide-out transition always plays.
	 */
	private void back(){
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
	
	@Override
	public void onOrderCancleWindowBtnClick(Order order) {
		if(isFromPush){
			orderCancleHttpReq(order);
		}else{
			confirm(order);
		}
	}

	@Override
	public void onTotalAmountDataChange(String totalAmount) {
		order_detail_total_pirce_et.setText(totalAmount);
	}
}
