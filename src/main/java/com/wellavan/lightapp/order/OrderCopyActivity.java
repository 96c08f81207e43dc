/*
 * Lets the user edit and resubmit a copy of an existing order passed in the launching intent.
 * onCreate reads the Order, blanks its location, picture, date and remark fields, and builds one
 * list whose header shows the customer and item count and whose footer holds the editable order
 * fields; it also starts a single location fix that writes into the same Order. Submit validates
 * the form, writes the field values back into the Order and sends it on an OrderHttpThread, whose
 * reply arrives in the Handler. Customer, dealer and photo choices return through onActivityResult
 * and update both the views and the Order.
 */
package com.wellavan.lightapp.order;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.html.customview.MyDateDialog;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.welmerex.upload.UpLoadService;
import com.wellavan.lightapp.kehu.CMAllSelectAgencyActivity;
import com.wellavan.lightapp.kehu.OfflineCmSelectActivity;
import com.wellavan.lightapp.kehu.model.CMCameraUploadInfo;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.loc.LocationStateUtil;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.loc.WqLocationUtil;
import com.wellavan.lightapp.order.adapter.OrderCartAdapter;
import com.wellavan.lightapp.order.data.OrderPreferenceUtils;
import com.wellavan.lightapp.order.http.OrderHttpThread;
import com.wellavan.lightapp.order.http.OrderReqEvent;
import com.wellavan.lightapp.order.http.event.OrderReqSaveOrder;
import com.wellavan.lightapp.order.http.event.OrderRspSaveOrder;
import com.wellavan.lightapp.order.model.Order;
import com.wellavan.lightapp.order.model.OrderConstant;
import com.wellavan.lightapp.order.model.Product;
import com.wellavan.lightapp.order.util.OrderActivityManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 复制订单
 *
 */
public class OrderCopyActivity extends OrderBaseActivity implements View.OnClickListener, OrderCartAdapter.OrderCartAdapterDeleteBtnOnClickListener, MyAlertDialog.MyAlertDialogListener, OrderCartAdapter.TotalPriceChangeListener{
	/**
	 * True while the footer's info section is expanded; each bottom-bar click flips it and plays
	 * the matching arrow animation.
	 */
	private boolean bottomBarSwitch = true;	 //True 底部展开
	/**
	 * True while the list shows lisProductsVisible; false while the adapter is switched to
	 * lisProductsGone.
	 */
	private boolean topBarSwitch = true; //True 显示数据
	private MyDateSetListener mMyDateSetListener;
	private MyDateDialog dateDialog;
	private MyAlertDialog alertDialog;
	
	private RotateAnimation animationTopbarOne;
	private RotateAnimation animationTopbarTwo;
	private RotateAnimation animationBottomOne;
	private RotateAnimation animationBottomTwo;
	
	/**
	 * Replaced in getData by the order's own product list, so removing an item here also removes
	 * it from the Order.
	 */
	private List<Product> lisProductsVisible = new ArrayList<Product>();
	/**
	 * Stays empty in this class, so switching the adapter to it hides every product row while
	 * header and footer remain.
	 */
	private List<Product> lisProductsGone = new ArrayList<Product>();
	/**
	 * The one Order being edited: every view change is written into it, and it is the payload of
	 * the save request.
	 */
	private Order order;
	/**
	 * Created in onCreate on the UI thread; OrderHttpThread delivers the save response to it.
	 */
	private Handler handler;
	
	private ImageView order_topbar_img_left;
	private TextView order_topbar_tv_center;
	private TextView order_topbar_submit;
	
	private TextView order_copy_cname_tv;
	private TextView order_copy_top_bar_count_tv;
	private RelativeLayout order_copy_top_bar_rl;
	private ImageView order_copy_top_bar_iv; 
	private RelativeLayout order_copy_bottom_bar_rl;
	private ImageView order_copy_bottom_bar_iv;
	
	private LinearLayout order_copy_info_ll;
	private LinearLayout order_copy_customer_ll;
	private TextView order_copy_customer_tv;
	private LinearLayout order_ordercopy_supplier_ll;//渠道
	private TextView order_copy_supplier_tv;
	private LinearLayout order_copy_require_date_ll;
	private TextView order_copy_require_date_tv;
	private LinearLayout order_copy_remark_ll;
	private EditText order_copy_remark_et;
	private CameraTextView order_copy_ctv;
	private TextView order_copy_price_tv;
	private EditText order_copy_discount_price_et;
	
	private ListView order_copy_lv;
	private OrderCartAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_layout_ordercopy);
		// getData must run before initView, which reads order and lisProductsVisible, and
		// registListener needs the views initView looks up.
		hideCart();
		getData();
		initHandler();
		initData();
		initView();
		registListener();
		LocationStateUtil.showMockLocationInfo(this);
		startGetLocation();
	}
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Only the save-order reply is handled; other message codes are ignored.
				case OrderReqEvent.ORDER_REQ_SAVE_ORDER:
				{
					OrderRspSaveOrder rsp = (OrderRspSaveOrder)msg.obj;
					if(rsp.isValidResult()){
							// Only code "1" counts as saved; any other code shows the server's
							// errorMsg and re-enables submit so the user can retry.
							if(rsp.code != null && "1".equals(rsp.code)){
						
								// Upload data is added only when the picture view holds at least
								// one picture; it carries the upload URL and directory from the
								// reply plus the login tenant id.
								if(order_copy_ctv != null && order_copy_ctv.getPicSize()>0){
									SimpleDateFormat ft=new SimpleDateFormat ("yyyyMM");
									Date now =new Date();
									CMCameraUploadInfo uploadinfo = new CMCameraUploadInfo();
									uploadinfo.url = rsp.uploadUrl;
				    				uploadinfo.tenantid =CustomLoginGlobal.getGlobal().getLoginTenantId(OrderCopyActivity.this);
									uploadinfo.uploadDir = rsp.uploadDir;
									order_copy_ctv.insertUploadData(uploadinfo);
									
									// Starts UpLoadService explicitly via setClass; the RUN action
									// string travels with the intent.
									Intent i = new Intent("android.intent.action.RUN");
									i.setClass(OrderCopyActivity.this, UpLoadService.class);
									startService(i);
								}
								
								// On success the submit button stays disabled; the dialog shows
								// the server's order number and amount through the two format
								// strings.
								dismissProgressDialog();
								final Dialog dialog = new Dialog(OrderCopyActivity.this, R.style.CustomAlertDialog);
								dialog.setContentView(R.layout.order_succeed_dialog);
								TextView order_succeed_order_code_tv = (TextView) dialog.findViewById(R.id.order_succeed_order_code_tv);
								TextView order_succeed_order_price_tv = (TextView)dialog.findViewById(R.id.order_succeed_order_price_tv);
								Button order_succeed_continue_reportorder_btn = (Button)dialog.findViewById(R.id.order_succeed_continue_reportorder_btn);
								Button order_succeed_view_order_btn = (Button)dialog.findViewById(R.id.order_succeed_view_order_btn);
								order_succeed_order_code_tv.setText(String.format(getString(R.string.order_succeed_info_ordercode), rsp.orderNo));
								order_succeed_order_price_tv.setText(String.format(getString(R.string.order_succeed_info_orderprice), rsp.orderAmount));
								order_succeed_continue_reportorder_btn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										// Both buttons close the dialog and finish every activity
										// but the top one; they differ only in the report flag,
										// true here to continue reporting orders.
										OrderPreferenceUtils.IS_FOR_OREDR_REPORT = true;
										OrderActivityManager.getAppManager().finishExcepTop();
									}
								});
								order_succeed_view_order_btn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										OrderPreferenceUtils.IS_FOR_OREDR_REPORT = false;
										OrderActivityManager.getAppManager().finishExcepTop();
									}
								});
								dialog.show();
							}else{
								dismissProgressDialog();
								order_topbar_submit.setEnabled(true);
								Toast.makeText(OrderCopyActivity.this, rsp.errorMsg, Toast.LENGTH_SHORT).show();
							}
					} else{
						dismissProgressDialog();
						order_topbar_submit.setEnabled(true);
						Toast.makeText(OrderCopyActivity.this, getString(R.string.order_net_error), Toast.LENGTH_SHORT).show();
					}
				}
					break;

				default:
					break;
				}
			}
		};
	}
	//获取有效数据
	private void getData(){
		// The intent must carry the Order as serializable extra "order". Fields tied to the
		// earlier submission are blanked so the copy starts fresh; the location listener refills
		// location.
		order = (Order)getIntent().getSerializableExtra("order");
		order.setLocationA("");
		order.setLocationC("");
		order.setLocationC("");
		order.setPictures("");
		order.setConsignmentDate("");
		order.setOrderRemark("");
		// Aliases the order's list rather than copying it.
		lisProductsVisible = order.getProducts();
	}
	//初始化数据
	private void initData(){
		//初始化动画效果
		animationTopbarOne = new RotateAnimation(0.0f,180.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		// One turns an arrow 0 to 180 degrees about its centre and Two 180 to 360; setFillAfter
		// keeps the end angle, so playing them alternately flips the arrow and back, 200 ms each.
		animationTopbarOne.setDuration(200);
		animationTopbarOne.setFillAfter(true);
		
		animationTopbarTwo = new RotateAnimation(180.0f,360.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		animationTopbarTwo.setDuration(200);
		animationTopbarTwo.setFillAfter(true);
		
		animationBottomOne = new RotateAnimation(0.0f,180.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		animationBottomOne.setDuration(200);
		animationBottomOne.setFillAfter(true);
		
		animationBottomTwo = new RotateAnimation(180.0f,360.0f, Animation.RELATIVE_TO_SELF, 0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		animationBottomTwo.setDuration(200);
		animationBottomTwo.setFillAfter(true);
		//日期选择监听器
		mMyDateSetListener = new MyDateSetListener();
		//日期选择控件
		dateDialog = new MyDateDialog(mContext,mMyDateSetListener,Calendar.getInstance().get(Calendar.YEAR),Calendar.getInstance().get(Calendar.MONTH),Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		// A single TYPE_ONE alert reused for every validation message; this activity is its
		// listener, so its button click reaches onClick as R.id.button3.
		alertDialog = new MyAlertDialog(this, getString(R.string.tips),MyAlertDialog.TYPE_ONE, this);
	}
	
	//初始化View
	private void initView(){
		order_topbar_img_left = (ImageView) findViewById(R.id.order_topbar_img_left);
		order_topbar_tv_center = (TextView) findViewById(R.id.order_topbar_tv_center);
		order_topbar_tv_center.setText(getString(R.string.copy_order));
		order_topbar_submit = (TextView) findViewById(R.id.order_topbar_submit);
		order_topbar_submit.setVisibility(View.VISIBLE);
		
		// Header and footer are inflated without a parent and attached to the ListView, so the
		// product rows and the order form scroll as one list.
		View header = LayoutInflater.from(this).inflate(R.layout.order_copy_header, null);
		order_copy_cname_tv = (TextView) header.findViewById(R.id.order_copy_cname_tv);
		order_copy_cname_tv.setText(order.getCmName());
		order_copy_top_bar_count_tv = (TextView) header.findViewById(R.id.order_copy_top_bar_count_tv);
		// Item count, refreshed after each delete.
		order_copy_top_bar_count_tv.setText(String.valueOf(lisProductsVisible.size()));
		order_copy_top_bar_rl = (RelativeLayout) header.findViewById(R.id.order_copy_top_bar_rl);
		order_copy_top_bar_iv = (ImageView) header.findViewById(R.id.order_copy_top_bar_iv);
		
		View footer = LayoutInflater.from(this).inflate(R.layout.order_copy_footer, null);
		order_copy_bottom_bar_rl = (RelativeLayout) footer.findViewById(R.id.order_copy_bottom_bar_rl);
		order_copy_bottom_bar_iv = (ImageView) footer.findViewById(R.id.order_copy_bottom_bar_iv);
		order_copy_info_ll = (LinearLayout) footer.findViewById(R.id.order_copy_info_ll);
		order_copy_customer_ll = (LinearLayout) footer.findViewById(R.id.order_copy_customer_ll);
		order_copy_customer_tv = (TextView) footer.findViewById(R.id.order_copy_customer_tv);
		order_copy_customer_tv.setText(order.getCmName());
		order_ordercopy_supplier_ll=(LinearLayout) footer.findViewById(R.id.order_ordercopy_supplier_ll);
		order_copy_supplier_tv =(TextView) footer.findViewById(R.id.order_copy_supplier_tv);
		// The supplier row appears only when the preference reports a supplier; a dealer name is
		// filled in only when non-empty, otherwise the layout's default text remains.
		if(OrderPreferenceUtils.getInstance(this).hasSupplier()){
			order_ordercopy_supplier_ll.setVisibility(View.VISIBLE);
			if(order.getDealerName() != null && !"".equals(order.getDealerName())){
			order_copy_supplier_tv.setText(order.getDealerName());
			}
		}
		order_copy_require_date_ll = (LinearLayout) footer.findViewById(R.id.order_copy_require_date_ll);
		order_copy_require_date_tv = (TextView) footer.findViewById(R.id.order_copy_require_date_tv);
		// Consignment date and remark were blanked in getData, so both start empty.
		order_copy_require_date_tv.setText(order.getConsignmentDate());
		
		order_copy_remark_ll = (LinearLayout) footer.findViewById(R.id.order_copy_remark_ll);
		order_copy_remark_et = (EditText) footer.findViewById(R.id.order_copy_remark_et);
		order_copy_remark_et.setText(order.getOrderRemark());
		order_copy_ctv  = (CameraTextView) footer.findViewById(R.id.order_copy_ctv);
		order_copy_ctv.setLabel(getString(R.string.order_pic));
		order_copy_ctv.setLabelColor(getResources().getColor(R.color.order_gary_dark));
		order_copy_ctv.setMaxPic(OrderConstant.DEFAULT_PIC_SIZE);
		order_copy_ctv.setAllowSelect(OrderConstant.DEFAULT_PIC_MODE);
		order_copy_ctv.setPwidth(OrderConstant.DEFAULT_PIC_WIDTH);
		order_copy_price_tv = (TextView) footer.findViewById(R.id.order_copy_price_tv);
		order_copy_price_tv.setText(String.valueOf(order.getOrderAmount()));
		order_copy_discount_price_et = (EditText) footer.findViewById(R.id.order_copy_discount_price_et);
		order_copy_discount_price_et.setText(String.valueOf(order.getDiscountAmount()));
		
		order_copy_lv = (ListView) findViewById(R.id.order_copy_lv);
		// Header and footer are added before setAdapter, which older platform versions require.
		order_copy_lv.addHeaderView(header);
		order_copy_lv.addFooterView(footer);
		// The adapter gets the same list object; deletes and total-price changes come back through
		// the two listeners set next.
		adapter = new OrderCartAdapter(this,lisProductsVisible);
        adapter.setOrderCartAdapterDeleteBtnOnClickListener(this);
        adapter.setTotalPriceChangeListener(this);
        adapter.setIsShowTopDivier(false);	//设置头部分割线不可见
        order_copy_lv.setAdapter(adapter);
	}
	
	/**
	 * Remark and discount are plain text fields and need no listener.
	 */
	private void registListener(){
		order_topbar_img_left.setOnClickListener(this);
		order_topbar_submit.setOnClickListener(this);
		order_copy_top_bar_rl.setOnClickListener(this);
		order_copy_bottom_bar_rl.setOnClickListener(this);
		order_copy_customer_ll.setOnClickListener(this);
		order_ordercopy_supplier_ll.setOnClickListener(this);
		order_copy_require_date_ll.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The alert's button: besides closing the dialog it re-enables submit, which disables
		// itself before validation, so every validation failure ends here.
		case R.id.button3:
		{
			alertDialog.dismiss();
			order_topbar_submit.setEnabled(true);
		}
			break;

		case R.id.order_copy_bottom_bar_rl:
			if(bottomBarSwitch){
				bottomBarSwitch = false;
				order_copy_info_ll.setVisibility(View.GONE);
				order_copy_bottom_bar_iv.startAnimation(animationBottomOne);
			}else{
				bottomBarSwitch = true;
				order_copy_info_ll.setVisibility(View.VISIBLE);
				order_copy_bottom_bar_iv.startAnimation(animationBottomTwo);
			}
			break;
			
		// superTradeType is "3" in supplier mode and "1" otherwise; the picked customer comes back
		// in onActivityResult.
		case R.id.order_copy_customer_ll:
        {
        	Intent customerIntent = new Intent(this,OfflineCmSelectActivity.class);
        	if(OrderPreferenceUtils.getInstance(this).hasSupplier()){
        		customerIntent.putExtra("superTradeType", "3");
        	}else{
        		customerIntent.putExtra("superTradeType", "1");
        	}
        	startActivityForResult(customerIntent, OrderConstant.ORDERCOPYACTIVITY_SELECT_CUSTOMER_REQUESRCODE);
        }
			break;
		case R.id.order_ordercopy_supplier_ll:
			// A dealer needs a customer, so an empty customer field shows the alert instead of
			// opening the picker.
			if("".equals(order_copy_customer_tv.getText().toString().trim())){
				alertDialog.setMessage(getString(R.string.order_customer_not_be_null));
				alertDialog.show();
			}else{
				Intent supplierIntent = new Intent(this,CMAllSelectAgencyActivity.class);
				List<String> lis = new ArrayList<String>();
				// Agency ids for the order's customer come from the offline store and are
				// comma-joined, e.g. ["a","b","c"] gives "a,b,c"; a null or empty result gives "".
				lis=OfflineDataManager.getInstance(this).queryAgency(order.getCmId());
				String sids = "";
				if(lis != null && lis.size() > 0){
					for(int i = 0 ; i < lis.size() ; i++){
						if(i == 0){
							sids = lis.get(i);
						}else{
							sids = sids + "," + lis.get(i);
						}
					}
				}
				// Stays "{}" if building the JSON throws; otherwise e.g. {"customerIds":"a,b,c"}.
				String jsonStr = "{}";
				try {
					JSONObject json = new JSONObject();
					json.put("customerIds", sids);
					jsonStr = json.toString();
				} catch (Exception e) {
					
				}
				supplierIntent.putExtra("jsonStr", jsonStr);
				supplierIntent.putExtra("selectAgency", true);
				startActivityForResult(supplierIntent, OrderConstant.ORDERCOPYACTIVITY_SELECT_SUPPLIER_REQUESRCODE);
			}
			break;
		case R.id.order_copy_require_date_ll:
			// Shown only when not already open; the listener is told which TextView receives the
			// picked date.
			if(dateDialog!=null && !dateDialog.isShowing()){
	            mMyDateSetListener.setCallView(order_copy_require_date_tv);
	            dateDialog.show();
			}
            break;
		case R.id.order_copy_top_bar_rl:
			// Collapsing swaps the adapter to the empty list and enables the footer divider;
			// expanding restores the real products.
			if(topBarSwitch){
				topBarSwitch = false;
				adapter.updateData(lisProductsGone);
				order_copy_lv.setFooterDividersEnabled(true);
				order_copy_top_bar_iv.startAnimation(animationTopbarOne);
			}else{
				topBarSwitch = true;
				adapter.updateData(lisProductsVisible);
				order_copy_lv.setFooterDividersEnabled(false);
				order_copy_top_bar_iv.startAnimation(animationTopbarTwo);
			}
			break;
			
		case R.id.order_topbar_img_left:
			back();
			break;
		case R.id.order_topbar_submit:
			// Disabled before validation to block a second tap; it is re-enabled by the alert's
			// button or by a failed save reply.
			order_topbar_submit.setEnabled(false);
			orderCopySubmit();
			break;

		default:
			break;
		}
	}
	//提交订单
	private void orderCopySubmit(){
		// Checks run in order (empty cart, no customer, empty price, empty discount, too many
		// pictures) and the first failure shows the alert without sending.
		if(lisProductsVisible == null || lisProductsVisible.size() ==0){
			alertDialog.setMessage(getString(R.string.order_cart_not_be_null));
			alertDialog.show();
		}else if("".equals(order_copy_customer_tv.getText().toString())){
			alertDialog.setMessage(getString(R.string.order_customer_not_be_null));
			alertDialog.show();
		}else if("".equals(order_copy_price_tv.getText().toString().trim())){
			alertDialog.setMessage(getString(R.string.order_cart_order_price_not_be_null));
			alertDialog.show();
		}else if("".equals(order_copy_discount_price_et.getText().toString().trim())){
			alertDialog.setMessage(getString(R.string.order_cart_discount_price_not_be_null));
			alertDialog.show();
		}else if(order_copy_ctv.getPicSize() > OrderConstant.DEFAULT_PIC_SIZE){
			alertDialog.setMessage(getString(R.string.order_confirm_pic_size_toomuch));
			alertDialog.show();
		}else{
			//交货日期为空
			if(order_copy_require_date_tv.getText().toString().equals(getString(R.string.cm_str_hint_customselectvalue))){
				order.setConsignmentDate("");
			}else{
				order.setConsignmentDate(order_copy_require_date_tv.getText().toString());
			}
			order.setOrderRemark(order_copy_remark_et.getText().toString());
			// The price text comes from the order amount or totalPriceChanger and is parsed as a
			// double.
			order.setOrderAmount(Double.valueOf(order_copy_price_tv.getText().toString()));
			//如果折扣价为空
			if("".equals(order_copy_discount_price_et.getText().toString().trim())){
				order.setDiscountAmount(0.0);
			}else{
				order.setDiscountAmount(Double.valueOf(order_copy_discount_price_et.getText().toString()));
			}
			// Writes back the same list the user edited, including any deletions.
			order.setProducts(lisProductsVisible);
			sendOrderSaveReq();
		}
	}
	//发送保存订单请求
	private void sendOrderSaveReq(){
		// The progress dialog is dismissed by the Handler on every reply path. The token is read
		// from the "_token" preference, defaulting to "".
		showProgressDialog(getString(R.string.order_report_loading));
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		OrderReqSaveOrder req = new OrderReqSaveOrder(auth_code, order,"1");
		new OrderHttpThread(handler, req).start();
	}
	
	//删除
	@Override
	public void orderCartAdapterDeleteBtnOnClick(Product lisProduct) {
		// Removes from the shared list, so the Order loses the product too; with 3 items the count
		// label then reads 2.
		lisProductsVisible.remove(lisProduct);
		adapter.updateData(lisProductsVisible);
		order_copy_lv.setFooterDividersEnabled(true);
		order_copy_top_bar_count_tv.setText(String.valueOf(lisProductsVisible.size()));
	}
	//改变价格
	@Override
	public void totalPriceChanger(String price) {
		// Both price and discount are reset to the new total, overwriting any discount the user
		// typed.
		order_copy_price_tv.setText(price);
		order_copy_discount_price_et.setText(price);
	}
	//返回上一界面
	private void back(){
		// Clears the report flag, then closes with a slide-right transition.
		OrderPreferenceUtils.IS_FOR_OREDR_REPORT = false;
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	//设置日期
	private class MyDateSetListener implements DatePickerDialog.OnDateSetListener {
    	/**
    	 * Must be set with setCallView before the dialog is shown; onDateSet writes into it.
    	 */
    	private TextView tv;
    	public void setCallView(TextView tv){
    		this.tv = tv;
    	}
		@Override
		public void onDateSet(DatePicker view, int year, int month,int day) {
			String month_str = "" + (month + 1);
			if(month_str.length() < 2){
				month_str = "0" + month_str;
			}
			String day_str = "" + day;
			if(day_str.length() < 2){
				day_str = "0" + day_str;
			}
			tv.setText(year + "-" + month_str + "-" + day_str);
		}
	} 
	@Override
	public void onBackPressed() {
		// Sends the system back key through back, so the flag reset and transition also apply
		// there.
		back();
		return;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled, and for those the returned intent is read without a
		// null check.
		if(resultCode == Activity.RESULT_OK){
			switch(requestCode)
			{
				case OrderConstant.ORDERCOPYACTIVITY_SELECT_CUSTOMER_REQUESRCODE:
				{
					String cmid = data.getStringExtra("cmid");
					String cname = data.getStringExtra("name");
					// An empty id is ignored. Picking a different customer clears the dealer and
					// resets its label to the hint, because dealers are looked up per customer;
					// re-picking the same customer keeps the dealer.
					if(!"".equals(cmid)){
						if(!order.getCmId().equals(cmid)){
							order_copy_supplier_tv.setText(getString(R.string.cm_str_hint_customselectvalue));
							order.setDealer("");
							order.setDealerName("");
						}
						order_copy_customer_tv.setText(cname);
						order_copy_cname_tv.setText(cname);
						order.setCmId(cmid);
						order.setCmName(cname);
					}
					
				}
					break;
				case OrderConstant.ORDERCOPYACTIVITY_SELECT_SUPPLIER_REQUESRCODE:
				{
					// Dealer id and name from the agency picker; an empty id leaves the current
					// dealer unchanged.
					String sid = data.getStringExtra("selectAgencyId");
					String sname = data.getStringExtra("selectAgencyIdName");
					if(!"".equals(sid)){
						order_copy_supplier_tv.setText(sname);
						order.setDealer(sid);
						order.setDealerName(sname);
					}
				}
					break;
				
				case CMConfig.CM_REQUEST_CUSTOMVIEW_CAMERA:
				{
					// The camera returns a photo directory; the view loads it and the resulting
					// picture names are stored in the Order.
					String my_photos_order_dir = data.getExtras().getString("dir");
					if (order_copy_ctv != null){
						order_copy_ctv.setPhotos(my_photos_order_dir);
						order.setPictures(order_copy_ctv.getPicName());
					}
				}
	            	break;
				default:
					break;
			}
		}
	}
	
	
	//地理位置监听器
	private WqLocationClient locationclient;
	private KaoQinLocationListener locationListener;
	//定位结果
	private WqLocation location;
	//定位次数, 奇偶交替使用百度/高德定位
	private int freshtimes = 0; 
	/**
	 * Each callback stops the client, so one result or one timeout ends the fix; UI and Order
	 * updates are posted with runOnUiThread.
	 */
	class KaoQinLocationListener implements WqLocationListener {
		@Override
		public void OnReceivedLocation(final WqLocation wqLocation) {
			stopGetLocation();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (wqLocation != null) {
						WqLocationUtil.convertToBaidu(wqLocation.getLatitude(), wqLocation.getLongitude(),wqLocation.getLocType());
						location = new WqLocation(wqLocation);
						
						order.setLocationA(location.getAddress());
						// Coordinates are stored as "latitude,longitude", e.g. 30.5 and 114.3 give
						// "30.5,114.3".
						order.setLocationC(String.format("%s,%s", location.getLatitude(),location.getLongitude()));
					} else {
						// A null result shows a failure toast and leaves both location fields
						// empty.
						showToast("定位失败!");
						order.setLocationA("");
						order.setLocationC("");
					}

				}
			});
		}

		@Override
		public void onTimeOut() {
			// Reached when no fix arrives within the 10-second timeout set in startGetLocation.
			stopGetLocation();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showToast("定位失败!");
					order.setLocationA("");
					order.setLocationC("");
				}
			});
		}
	}
	private void startGetLocation(){
		// Listener and client are created once and reused on later calls.
		if(locationListener == null){
			locationListener = new KaoQinLocationListener();
		}
		if(locationclient == null){
			locationclient = new WqLocationClient(locationListener);
		}
		if(freshtimes % 2 == 0){
			locationclient.setBdOnly();
		}else{
			locationclient.setGdOnly();
		}
		// 10 * 1000 ms, i.e. 10 seconds before onTimeOut fires.
		locationclient.setTimeout(10 * 1000);
		// init must come before start.
		locationclient.init(this);
		locationclient.start();
		freshtimes ++ ;
	}
	
	private void stopGetLocation(){
		if(locationclient != null){
			locationclient.stop();
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the client so no location callback touches the Order after the activity is
		// destroyed.
		stopGetLocation();
		super.onDestroy();
	}

}
