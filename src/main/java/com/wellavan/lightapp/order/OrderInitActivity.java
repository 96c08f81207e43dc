/*
 * Opens the order module by first making sure offline data is cached, then requesting order
 * permissions and then order parameters, one after the other, on background HTTP threads. Every
 * result comes back to a single Handler. The permission flags are kept in fields until the
 * parameters arrive, so the parameters request is only sent from the permissions success branch.
 * Both results are then written to OrderPreferenceUtils and the static OrderConstant fields. The
 * user is finally sent to the order list or the order main screen, or is first asked about an
 * existing cart through the dialog, whose buttons are handled in onClick.
 */
package com.wellavan.lightapp.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.RspCacheGetdataEvt;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.util.CMUtil;
import com.wellavan.lightapp.order.data.OrderPreferenceUtils;
import com.wellavan.lightapp.order.data.OrderProductDataManager;
import com.wellavan.lightapp.order.database.OrderManager;
import com.wellavan.lightapp.order.http.OrderHttpThread;
import com.wellavan.lightapp.order.http.OrderReqEvent;
import com.wellavan.lightapp.order.http.event.OrderReqGetOrderParams;
import com.wellavan.lightapp.order.http.event.OrderReqGetOrderSecuritys;
import com.wellavan.lightapp.order.http.event.OrderRspGetOrderParams;
import com.wellavan.lightapp.order.http.event.OrderRspGetOrderSecuritys;
import com.wellavan.lightapp.order.model.OrderConstant;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderInitActivity extends OrderBaseActivity implements MyAlertDialog.MyAlertDialogListener{

	/**
	 * Receives the results of the offline-data load and of both order requests, so it is created
	 * in onCreate before any request starts.
	 */
	private Handler handler;
	/**
	 * ADD, CONFIRM and isPriceModify are filled only when the permissions response has code "1".
	 * They are read once the parameters response arrives.
	 */
	private boolean ADD;
	private boolean CONFIRM;
	private boolean isPriceModify;
	
	private MyAlertDialog alertDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The two-button dialog reports its clicks to this activity's onClick. It is shown only
		// when the cart already holds products.
		alertDialog = new MyAlertDialog(this, getString(R.string.tips), MyAlertDialog.TYPE_TWO, this);
		// Must run before either request below, because each worker thread is given this handler.
		initHandler();
		
		HashMap<String, String> timeStampHashmap = OfflineDataManager
				.getInstance(this).queryTimeStamp();
		// An empty timestamp map is treated as no offline data cached yet, so that data is loaded
		// first and its completion message starts sendRequest. In both branches the progress
		// dialog is dismissed only on an error path or in initOrderSecuritys.
		if (timeStampHashmap.isEmpty()) {
			showProgressDialog();
			CMUtil.getOfflineData(this, handler);
		}else {
			showProgressDialog();
			sendRequest();
		}
		
	}
	
	private void initHandler(){
		handler = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// offline data loaded
				case ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT:
					RspCacheGetdataEvt mRspGetdata = (RspCacheGetdataEvt)msg.obj;
					// A valid offline result resets the "dept", "emp" and "cm" preferences to
					// false. Either way the permissions request follows, so a failed offline load
					// does not stop the flow.
					if (mRspGetdata.isValidResult()) {
						ActivityUtil.savePreference(OrderInitActivity.this,
								"dept", false);
						ActivityUtil
								.savePreference(OrderInitActivity.this,
										"emp", false);
						ActivityUtil.savePreference(OrderInitActivity.this,
								"cm", false);
						sendRequest();
					} else {
						sendRequest();
					}
					break;
				// order permissions
				case OrderReqEvent.ORDER_REQ_GET_ORDER_SECURITYS: {
					OrderRspGetOrderSecuritys getOrderSecuritys = (OrderRspGetOrderSecuritys) msg.obj;
					if (getOrderSecuritys.isValidResult()) {
						// A code of "1" means success. Any other code shows the server's errorMsg
						// and closes the activity, as does an invalid result.
						if (getOrderSecuritys.code != null && "1".equals(getOrderSecuritys.code)) {
							ADD = getOrderSecuritys.ADD;
							CONFIRM = getOrderSecuritys.CONFIRM;
							isPriceModify = getOrderSecuritys.isPriceModify;
							// Chains the second request, so the parameters are fetched only after
							// the permission flags above are stored.
							sendParamsRequest();
						}else{
							dismissProgressDialog();
							Toast.makeText(OrderInitActivity.this, getOrderSecuritys.errorMsg, Toast.LENGTH_SHORT).show();
							OrderInitActivity.this.finish();
						}
					} else {
						dismissProgressDialog();
						Toast.makeText(OrderInitActivity.this, getString(R.string.order_net_error), Toast.LENGTH_SHORT).show();
						OrderInitActivity.this.finish();
					}
					break;
				}

				// order parameters
				case OrderReqEvent.ORDER_REQ_GET_ORDER_PARAMS: {
					OrderRspGetOrderParams orderRspGetOrderParams = (OrderRspGetOrderParams) msg.obj;
					if (orderRspGetOrderParams.isValidResult()) {
						// Same success rule as the permissions response: the code must be exactly
						// "1".
						if (orderRspGetOrderParams.code != null && "1".equals(orderRspGetOrderParams.code)) {
							// Combines the three stored permission flags with allowSelect, maxNum
							// and maxWidth from this response.
							initOrderSecuritys(ADD,CONFIRM,isPriceModify,orderRspGetOrderParams.allowSelect,orderRspGetOrderParams.maxNum,orderRspGetOrderParams.maxWidth);
						}else{
							dismissProgressDialog();
							Toast.makeText(OrderInitActivity.this, orderRspGetOrderParams.errorMsg, Toast.LENGTH_SHORT).show();
							OrderInitActivity.this.finish();
						}
					} else {
						dismissProgressDialog();
						Toast.makeText(OrderInitActivity.this, getString(R.string.order_net_error), Toast.LENGTH_SHORT).show();
						OrderInitActivity.this.finish();
					}
					break;
				}
				default:
					break;
				}
			}
		};
	}
	
	private void sendRequest(){
		// The token is read from the "_token" preference, with "" if it was never saved.
		// Global.clickMenuId is sent along with it.
		String auth_code = ActivityUtil.getPreference(OrderInitActivity.this, "_token", "");
		OrderReqGetOrderSecuritys getOrderSecuritys = new OrderReqGetOrderSecuritys(auth_code, Global.clickMenuId);
		OrderHttpThread thread = new OrderHttpThread(handler, getOrderSecuritys);
		thread.start();
	}

	private void sendParamsRequest(){
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		OrderReqGetOrderParams orderReqGetOrderParams = new OrderReqGetOrderParams(auth_code, Global.clickMenuId);
		OrderHttpThread thread = new OrderHttpThread(handler, orderReqGetOrderParams);
		thread.start();
	}

	private void initOrderSecuritys(boolean isCanCreatOrder,boolean isCanOperateOrder,boolean isPriceModify,boolean allowSelect,int maxNum,int maxWidth){
		String supplier = CustomLoginGlobal.getGlobal().getCmTradeType(this);
		// An exact string match: a trade type of "3" or "2,3" marks a supplier, while any other
		// value, for example "1,3", does not.
		if(supplier.equals("2,3") || supplier.equals("3")){
			OrderPreferenceUtils.getInstance(this).setSupplier(true);
		}else {
			OrderPreferenceUtils.getInstance(this).setSupplier(false);
		}
		OrderPreferenceUtils.getInstance(this).setCanCreatOrder(isCanCreatOrder);
		OrderPreferenceUtils.getInstance(this).setCanOperateOrder(isCanOperateOrder);
		OrderPreferenceUtils.getInstance(this).setCanModifyPrice(isPriceModify);

		// These are static fields, so the values stay visible to every later screen in the same
		// process.
		OrderConstant.DEFAULT_PIC_SIZE = maxNum;
		OrderConstant.DEFAULT_PIC_MODE = allowSelect;
		OrderConstant.DEFAULT_PIC_WIDTH = maxWidth;

		dismissProgressDialog();
		// Without create permission the user goes straight to the order list, and the cart is not
		// checked.
		if(!isCanCreatOrder){
			Intent intent = new Intent(this, OrderListActivity.class);
			this.startActivity(intent);
			this.finish();
			return;
		}
		
		// A non-empty cart triggers the dialog, which lets the user choose whether to keep it or
		// clear it. An empty cart goes directly to the main screen.
		if(OrderManager.getInstance(this).queryCartProduct().size() > 0){
			alertDialog.setMessage(getString(R.string.order_init_tip));
			alertDialog.show();
		}else {
			goToOrderMain();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// button2 clears the cart before opening the main screen. button1 keeps the cart and goes
		// to product selection.
		case R.id.button2:
			alertDialog.dismiss();
			OrderProductDataManager.getInstance(OrderInitActivity.this).clearCartData();
			goToOrderMain();
			break;
		case R.id.button1:
			alertDialog.dismiss();
			goToSelectProduct();
			break;
				
		default:
			break;
		}
	}

	private void goToSelectProduct(){
		HashMap<String, String> paramHashMap = new HashMap<String, String>();
		paramHashMap.put("shortcutKey", "all");
		paramHashMap.put("page.currentPage", "1");
		paramHashMap.put("approvaled", "true");
		// Lists the first page of approved customers. Suppliers are searched with tradeType "3",
		// and everyone else with "1".
		if (OrderPreferenceUtils.getInstance(this).hasSupplier()) {
			paramHashMap.put("tradeType", "3");
		} else {
			paramHashMap.put("tradeType", "1");
		}
		
		ArrayList<CMCustomerInfo> customers = OfflineDataManager.getInstance(this).queryCustomerData(paramHashMap);
		// Exactly one customer switches on single-customer mode and writes that customer into the
		// cart, inserting it if there is none and updating it otherwise. The activity navigates
		// only if that write returns true. With zero customers, several customers or a null
		// result, it opens OrderMainActivity with "toSelectProduct" set.
		if (customers != null && customers.size() == 1) {
			OrderConstant.IS_SINGLE_CUSTOMER = true;
			Intent intent = new Intent(OrderInitActivity.this, OrderSelectProductSingleCustomerModeActivity.class);
			boolean result = false;
			if (OrderManager.getInstance(OrderInitActivity.this).queryCartCustomer().size() == 0) {
				result = OrderManager.getInstance(OrderInitActivity.this).insertCartCustomer(customers.get(0));
			}else {
				result = OrderManager.getInstance(OrderInitActivity.this).updateCartCustomer(customers.get(0));
			}
			if (result) {
				OrderInitActivity.this.startActivity(intent);
				OrderInitActivity.this.finish();
			}
		} else {
			OrderConstant.IS_SINGLE_CUSTOMER = false;
			Intent intent = new Intent(OrderInitActivity.this, OrderMainActivity.class);
			intent.putExtra("toSelectProduct", true);
			OrderInitActivity.this.startActivity(intent);
			OrderInitActivity.this.finish();
		}
	}
	
	/**
	 * Follows the same customer lookup and single-customer rule as goToSelectProduct. The only
	 * difference is that it opens OrderMainActivity without the "toSelectProduct" extra.
	 */
	private void goToOrderMain(){
		HashMap<String, String> paramHashMap = new HashMap<String, String>();
		paramHashMap.put("shortcutKey", "all");
		paramHashMap.put("page.currentPage", "1");
		paramHashMap.put("approvaled", "true");
		if (OrderPreferenceUtils.getInstance(this).hasSupplier()) {
			paramHashMap.put("tradeType", "3");
		} else {
			paramHashMap.put("tradeType", "1");
		}
		
		ArrayList<CMCustomerInfo> customers = OfflineDataManager.getInstance(this).queryCustomerData(paramHashMap);
		if (customers != null && customers.size() == 1) {
			OrderConstant.IS_SINGLE_CUSTOMER = true;
			Intent intent = new Intent(OrderInitActivity.this, OrderSelectProductSingleCustomerModeActivity.class);
			boolean result = false;
			if (OrderManager.getInstance(OrderInitActivity.this).queryCartCustomer().size() == 0) {
				result = OrderManager.getInstance(OrderInitActivity.this).insertCartCustomer(customers.get(0));
			}else {
				result = OrderManager.getInstance(OrderInitActivity.this).updateCartCustomer(customers.get(0));
			}
			if (result) {
				OrderInitActivity.this.startActivity(intent);
				OrderInitActivity.this.finish();
			}
		} else {
			OrderConstant.IS_SINGLE_CUSTOMER = false;
			Intent intent = new Intent(OrderInitActivity.this, OrderMainActivity.class);
			OrderInitActivity.this.startActivity(intent);
			OrderInitActivity.this.finish();
		}
	}



	
	/**
	 * Back simply closes this screen, even while a request is still running.
	 */
	@Override
	public void onBackPressed() {
		finish();
	};
}
