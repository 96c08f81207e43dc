/*
 * Base activity for the order screens: it registers each screen with OrderActivityManager, loads
 * the collection product list once, and provides shared toast, progress-dialog and top-bar
 * helpers. Add, delete and list requests each run on an OrderHttpThread that reports back through
 * InnerHandler. The handler closes the dialog, checks isValidResult and a code of "1", updates
 * OrderProductDataManager, and tells OrderObserverManager with a tag string. The cart badge is
 * refreshed on every resume. The toast and dialog are each reused across calls and released in
 * onDestroy.
 */
package com.wellavan.lightapp.order;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.order.data.OrderObserverManager;
import com.wellavan.lightapp.order.data.OrderProductDataManager;
import com.wellavan.lightapp.order.http.OrderHttpThread;
import com.wellavan.lightapp.order.http.OrderReqEvent;
import com.wellavan.lightapp.order.http.event.OrderReqAddCollectionProduct;
import com.wellavan.lightapp.order.http.event.OrderReqDelCollectionProduct;
import com.wellavan.lightapp.order.http.event.OrderReqGetCatalogProducts;
import com.wellavan.lightapp.order.http.event.OrderRspAddCollectionProduct;
import com.wellavan.lightapp.order.http.event.OrderRspDelCollectionProduct;
import com.wellavan.lightapp.order.http.event.OrderRspGetCatalogProducts;
import com.wellavan.lightapp.order.model.OrderConstant;
import com.wellavan.lightapp.order.model.Product;
import com.wellavan.lightapp.order.util.OrderActivityManager;

import java.lang.ref.WeakReference;

public class OrderBaseActivity extends Activity {

	/**
	 * Created in onCreate on the main thread, so responses posted by request threads are handled
	 * on the UI thread; subclasses must not issue requests before super.onCreate.
	 */
	public InnerHandler mHandler;
	private Toast mToast;
	public Context mContext;

	private CustomDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity serves as its own context for toasts, intents and preference reads.
		mContext = this;
		ActivityUtil.setNoTitle(this);

		// Registration lets other screens close this one by class (see killOtherActivity);
		// onDestroy hands it back to the manager.
		OrderActivityManager.getAppManager().addActivity(this);
		mHandler = new InnerHandler(this);
		// The success flag is set only when a list response carries code "1", so a failed or
		// missing load is retried by the next order screen that is created.
		if (!OrderProductDataManager.getInstance(this)
				.isRequestCollectionListSuccessed()) {
			searchCollectionList(mHandler);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cart count can change while another screen is in front, so the badge is recomputed
		// on each resume rather than once.
		cartViewState();
	}

	// 获取常购商品列表数据
	public void searchCollectionList(Handler handler) {
		// Only the collection screen shows a spinner for this load; other screens load silently,
		// and the handler's dismiss is then a no-op.
		if (this instanceof OrderProductCollectionActivity) {
			showProgressDialog();
		}
		// The auth token comes from preferences under "_token"; an empty default is passed through
		// unchanged to the request.
		String auth_code = ActivityUtil.getPreference(this,
				"_token", "");
		OrderReqGetCatalogProducts getCatalogProductsEvt = new OrderReqGetCatalogProducts(
				auth_code);
		// The response arrives on the given handler, with msg.what naming the request type and
		// msg.obj holding the response event.
		OrderHttpThread thread = new OrderHttpThread(handler,
				getCatalogProductsEvt);
		thread.start();
	}

	// 常购商品添加
	public void collectionProduct(Product product) {
		// A null product is ignored with no dialog and no request.
		if (product != null) {
			showProgressDialog();
			String auth_code = ActivityUtil.getPreference(mContext,
					"_token", "");
			OrderReqAddCollectionProduct reqCP = new OrderReqAddCollectionProduct(
					auth_code, product);
			OrderHttpThread thread = new OrderHttpThread(mHandler, reqCP);
			thread.start();
		}
	}

	// 常购商品删除
	public void delCollectionProduct(Product product) {
		if (product != null) {
			delCollectionProductWithIds(product.getId());
		}
	}

	public void delCollectionProductWithIds(String ids) {
		// A null or empty id string sends nothing, so no spinner is left showing.
		if (!TextUtils.isEmpty(ids)) {
			showProgressDialog();
			String auth_code = ActivityUtil.getPreference(mContext,
					"_token", "");
			OrderReqDelCollectionProduct reqDCP = new OrderReqDelCollectionProduct(
					auth_code, ids);
			OrderHttpThread thread = new OrderHttpThread(mHandler, reqDCP);
			thread.start();
		}
	}

	private static class InnerHandler extends Handler {

		private WeakReference<OrderBaseActivity> activityRef;

		public InnerHandler(OrderBaseActivity activity) {
			activityRef = new WeakReference<OrderBaseActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			OrderBaseActivity activity = activityRef.get();
			// If the activity has already been collected, the response is dropped; the weak
			// reference keeps a pending request from holding a closed screen in memory.
			if (activity != null) {
				switch (msg.what) {
				// 常购商品列表结果
				case OrderReqEvent.ORDER_REQ_GET_CATALOGPRODUCTS:
					// The dialog is dismissed before any branch so it closes on success, server
					// error and network failure alike.
					activity.dismissProgressDialog();
					OrderRspGetCatalogProducts getCatalogProductsEvt = (OrderRspGetCatalogProducts) msg.obj;
					// An invalid result gives the network message; a valid one with a code other
					// than "1" shows the server error text, or a fixed fallback when that text is
					// empty.
					if (getCatalogProductsEvt.isValidResult()) {
						if ("1".equals(getCatalogProductsEvt.code)) {
							OrderProductDataManager.getInstance(activity)
									.setRequestCollectionListSuccessed(true);
							OrderProductDataManager.getInstance(activity)
									.setCollectionList(
											getCatalogProductsEvt.products);
							// Only the collection screen is notified and retitled after a list
							// load, whereas add and delete results notify observers from any
							// screen.
							if (activity instanceof OrderProductCollectionActivity) {
								OrderObserverManager.getInstances().dataChange(
										activity, "getCollectionSuccess");
								((OrderProductCollectionActivity) activity)
										.updateTitle();
							}
						} else {
							String errorMsg = getCatalogProductsEvt.errorMsg;
							if ("".equals(errorMsg)) {
								errorMsg = "未知,请联系管理员!";
							}
							activity.showToast("数据获取失败,原因:" + errorMsg);
						}
					} else {
						activity.showToast("数据获取失败,请检查网络设置!");
					}
					break;
				// 常购商品添加结果
				case OrderReqEvent.ORDER_REQ_ADD_COLLECT_PRODUCTS:
					activity.dismissProgressDialog();
					OrderRspAddCollectionProduct rspCP = (OrderRspAddCollectionProduct) msg.obj;
					if (rspCP.isValidResult()) {
						if ("1".equals(rspCP.code)) {
							// The product returned in the response, not the one passed to
							// collectionProduct, is the one added to the cached list.
							OrderProductDataManager.getInstance(activity)
									.addProduct2CollectionList(
											rspCP.mProduct);
							OrderObserverManager.getInstances().dataChange(
									activity, "addSuccess");
						} else {
							String errorMsg = rspCP.errorMsg;
							if ("".equals(errorMsg)) {
								errorMsg = "未知,请联系管理员!";
							}
							activity.showToast("数据获取失败,原因:" + errorMsg);
						}
					} else {
						activity.showToast("数据获取失败,请检查网络设置!");
					}
					break;
				// 常购商品删除结果
				case OrderReqEvent.ORDER_REQ_DEL_COLLECT_PRODUCTS:
					activity.dismissProgressDialog();
					OrderRspDelCollectionProduct rspDCP = (OrderRspDelCollectionProduct) msg.obj;
					if (rspDCP.isValidResult()) {
						if ("1".equals(rspDCP.code)) {
							// Removal uses the ids echoed back in the response, so the cache
							// matches what the server deleted.
							OrderProductDataManager.getInstance(activity)
									.deletProductFromCollectionListWithIds(
											rspDCP.mProductIds);
							OrderObserverManager.getInstances().dataChange(
									activity, "delSuccess");
						} else {
							String errorMsg = rspDCP.errorMsg;
							if ("".equals(errorMsg)) {
								errorMsg = "未知,请联系管理员!";
							}
							activity.showToast("数据获取失败,原因:" + errorMsg);
						}
					} else {
						activity.showToast("数据获取失败,请检查网络设置!");
					}
					break;
				default:
					break;
				}
			}
		}

	}

	public void showToast(int id) {
		// One Toast is kept and its text replaced, so quick successive messages overwrite each
		// other instead of queueing.
		if (mToast == null) {
			mToast = Toast.makeText(mContext,
					getResources().getString(id),
					Toast.LENGTH_SHORT);
		}
		// Text is set on every call because makeText only supplies it when the toast is first
		// created.
		mToast.setText(getResources().getString(id));
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.show();

	}

	public void showToast(String text) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		}
		mToast.setText(text);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.show();
	}

	public void showProgressDialog() {
		showProgressDialog("");
	}

	public void showProgressDialog(String message) {
		// The dialog is created lazily; dismissProgressDialog nulls it, so the next show builds a
		// fresh one.
		if (mProgressDialog == null) {
			mProgressDialog = new CustomDialog(this);
		}
		mProgressDialog.setMessage(message);
		// The message is updated even while the dialog is showing; show is skipped then to avoid
		// showing it twice.
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show(false);
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			// Clearing the reference makes repeated dismiss calls harmless.
			mProgressDialog = null;
		}
	}

	/* 刷新购物车状态 */
	public void cartViewState() {
		// A positive count shows the badge with the number, and zero hides it; each branch checks
		// for the view because not every screen's layout contains it.
		if (OrderProductDataManager.getInstance(this).getProductCount() > 0) {

			if (findViewById(R.id.order_topbar_cart_tv) != null) {
				findViewById(R.id.order_topbar_cart_tv).setVisibility(
						View.VISIBLE);
				((TextView) findViewById(R.id.order_topbar_cart_tv))
						.setText(OrderProductDataManager
								.getInstance(this).getProductCount() + "");
			}

		} else {
			if (findViewById(R.id.order_topbar_cart_tv) != null) {
				findViewById(R.id.order_topbar_cart_tv).setVisibility(
						View.GONE);
			}
		}
	}

	/* 顶栏搜索与购物车按钮的点击处理 */
	public void onCartClick(View view) {

		switch (view.getId()) {

		case R.id.order_topbar_search:

			// Search replaces the current screen: it opens the search activity, closes the
			// type-select screen and finishes this one.
			Intent searchIntent = new Intent(mContext,
					OrderProductSearchActivity.class);
			startActivity(searchIntent);
			overridePendingTransition(R.anim.slide_down_in,
					android.R.anim.fade_out);
			OrderActivityManager.getAppManager().finishActivity(
					OrderProductTypeSelectActivity.class);
			
			
			finish();
			break;
		case R.id.order_topbar_cart_rl:
			Intent cart = new Intent(mContext, OrderCartActivity.class);
			// The cart is opened for a result under the shared request code, then the other order
			// screens are closed.
			startActivityForResult(cart, OrderConstant.ORDERCARTACTIVITY_REQUESRCODE);
			killOtherActivity();
			break;

		}
	}

	public void killOtherActivity() {
		OrderActivityManager.getAppManager().finishActivity(
				OrderCopyActivity.class);
		OrderActivityManager.getAppManager().finishActivity(
				OrderRecentlyActivity.class);
		OrderActivityManager.getAppManager().finishActivity(
				OrderProductTypeSelectActivity.class);
		OrderActivityManager.getAppManager().finishActivity(
				OrderProductSearchActivity.class);
		OrderActivityManager.getAppManager().finishActivity(
				OrderProductDetailActivity.class);
		OrderActivityManager.getAppManager().finishActivity(
				OrderProductCollectionActivity.class);
		OrderActivityManager.getAppManager()
				.finishActivity(OrderListActivity.class);
		OrderActivityManager.getAppManager()
				.finishActivity(OrderInfoActivity.class);
		// The cart screen keeps itself; any other caller also closes open cart screens.
		if (!(this instanceof OrderCartActivity))
			OrderActivityManager.getAppManager()
					.finishActivity(OrderCartActivity.class);
	}

	public void showCart() {
		// These top-bar helpers assume the layout contains the given view; findViewById returns
		// null otherwise and the call throws.
		findViewById(R.id.order_topbar_cart_rl).setVisibility(View.VISIBLE);
	}

	public void hideCart() {
		findViewById(R.id.order_topbar_cart_rl).setVisibility(View.GONE);
	}

	public void showBackImg() {
		findViewById(R.id.order_topbar_img_left)
				.setVisibility(View.VISIBLE);
	}

	public void hideBackImg() {
		findViewById(R.id.order_topbar_img_left)
				.setVisibility(View.GONE);
	}
	
	public void showSubmit() {
		findViewById(R.id.order_topbar_submit).setVisibility(View.VISIBLE);
	}
	
	public void hideSubmit() {
		findViewById(R.id.order_topbar_submit).setVisibility(View.GONE);
	}

	public void showSearch() {
		findViewById(R.id.order_topbar_search).setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		
		// The toast is cancelled and the dialog dismissed before super.onDestroy so no window
		// outlives the activity.
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
		dismissProgressDialog();
		
		super.onDestroy();
		OrderActivityManager.getAppManager().finishActivity(this);
	}

}
