/*
 * Lists the products the user recently ordered and lets them open a product's detail screen or a
 * cart popup. onCreate reads the image-mode preference, builds the views and adapter, starts an
 * OrderHttpThread to fetch the recent products, and registers with the shared
 * OrderObserverManager; onDestroy unregisters. The reply reaches InnerHandler, which replaces the
 * list contents and puts the item count in the title. Observer notifications then update the open
 * CartWindow or refresh the list.
 */
package com.wellavan.lightapp.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.order.adapter.OrderSelectProductListViewAdapter;
import com.wellavan.lightapp.order.data.OrderObserverManager;
import com.wellavan.lightapp.order.data.OrderPreferenceUtils;
import com.wellavan.lightapp.order.http.OrderHttpThread;
import com.wellavan.lightapp.order.http.OrderReqEvent;
import com.wellavan.lightapp.order.http.event.OrderReqGetLateLyProducts;
import com.wellavan.lightapp.order.http.event.OrderRspGetLatelyProducts;
import com.wellavan.lightapp.order.listener.CheckDataCountListener;
import com.wellavan.lightapp.order.model.OrderConstant;
import com.wellavan.lightapp.order.model.OrderObserable;
import com.wellavan.lightapp.order.model.Product;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * 最近订货
 */
public class OrderRecentlyActivity extends OrderBaseActivity implements
		View.OnClickListener, Observer {

	private OrderSelectProductListViewAdapter mAdapter;

	private ListView order_productrecently_lv;

	private ImageView order_topbar_img_left;

	private TextView order_topbar_tv_center;

	/**
	 * initData replaces this with a new list. The adapter holds that second instance, which is the
	 * one InnerHandler clears and refills.
	 */
	private List<Product> mDataList = new ArrayList<Product>();

	/**
	 * Created on the first cart tap and reused afterwards, so observer updates reach it only once
	 * it exists.
	 */
	private CartWindow mCartWindow;
	public InnerHandler mHandler;

	/**
	 * Whether list rows show product images. It is read from stored preferences before initData
	 * passes it to the adapter.
	 */
	private boolean mPicMode = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_layout_product_recently);
		// Created before requestData, because the HTTP thread is handed mHandler when it is built.
		mHandler = new InnerHandler(this);
		mPicMode = OrderPreferenceUtils.getInstance(mContext).getPicMode();
		initView();
		registListener();
		initData();
		requestData();
		// Paired with deleteObserver in onDestroy, so the manager stops holding this activity once
		// it is destroyed.
		OrderObserverManager.getInstances().addObserver(this);
	}

	private static class InnerHandler extends Handler {
		private WeakReference<OrderRecentlyActivity> wr;

		public InnerHandler(OrderRecentlyActivity a) {
			wr = new WeakReference<OrderRecentlyActivity>(a);
		}

		@Override
		public void handleMessage(Message msg) {
			OrderRecentlyActivity activity = wr.get();
			if (activity != null) {
				switch (msg.what) {
				case OrderReqEvent.ORDER_REQ_GET_LATELYPRODUCTS:

					activity.dismissProgressDialog();
					OrderRspGetLatelyProducts getLatelyProductsEvt = (OrderRspGetLatelyProducts) msg.obj;
					if (getLatelyProductsEvt.isValidResult()) {
						// Code "1" means success and the rows are replaced wholesale. The title
						// shows the count in parentheses, so 3 products give the recent-order
						// label followed by "(3)"; an empty result shows the bare label.
						if ("1".equals(getLatelyProductsEvt.code)) {
							activity.mDataList.clear();
							activity.mDataList.addAll(getLatelyProductsEvt.products);
							if(activity.mDataList.size() == 0) {
								activity.order_topbar_tv_center.setText(activity.getResources()
										.getString(R.string.recent_order));
								} else {
							activity.order_topbar_tv_center.setText(activity
									.getResources().getString(R.string.recent_order)+"("+activity.mDataList.size()+")");
								}
							activity.mAdapter.notifyDataSetChanged();
						} else {
							// A failed server code shows the returned errorMsg, or a fixed message
							// when that is empty.
							String errorMsg = getLatelyProductsEvt.errorMsg;
							if ("".equals(errorMsg)) {
								errorMsg = "未知,请联系管理员!";

							}
							activity.showToast("数据获取失败,原因:" + errorMsg);
						}
					} else {
						activity.showToast("数据获取失败,请检查网络设置!");
					}
					break;

				}
			}
		}

	};

	/**
	 * The progress dialog stays up until InnerHandler handles the reply. The request carries only
	 * the stored token, or "" when none is saved.
	 */
	private void requestData() {
		this.showProgressDialog();

		String auth_code = ActivityUtil.getPreference(
				OrderRecentlyActivity.this, "_token", "");
		OrderReqGetLateLyProducts getLateLyProductsEvt = new OrderReqGetLateLyProducts(
				auth_code);

		OrderHttpThread httpThread = new OrderHttpThread(this.mHandler,
				getLateLyProductsEvt);
		httpThread.start();
	}

	private void initView() {
		order_topbar_img_left = (ImageView) findViewById(R.id.order_topbar_img_left);
		order_topbar_tv_center = (TextView) findViewById(R.id.order_topbar_tv_center);
		order_topbar_tv_center.setText(getResources().getString(
				R.string.recent_order));
		order_productrecently_lv = (ListView) findViewById(R.id.order_productrecently_lv);
	}

	private void registListener() {
		order_topbar_img_left.setOnClickListener(this);
	}

	private void initData() {
		mDataList = new ArrayList<Product>();
		mAdapter = new OrderSelectProductListViewAdapter(mContext, mDataList);
		mAdapter.hasImage(mPicMode);
		mAdapter.setCheckDataCountListener(new CheckDataCountListener() {

			@Override
			public void dataCount(int count) {
				if (count == 0) {
					showNoData();
				} else {
					hideNoData();
				}
			}
		});

		mAdapter.setCartOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mCartWindow == null) {
					mCartWindow = new CartWindow(mContext);
				}
				// Each row's cart button carries its Product as the view tag; a missing tag passes
				// null to the window.
				mCartWindow.showCartWindow(v.getTag() == null ? null
						: (Product) v.getTag());

			}
		});

		order_productrecently_lv.setAdapter(mAdapter);
		order_productrecently_lv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions past the adapter's count, such as header or footer rows, are
						// ignored.
						if (position < mAdapter.getCount()) {
							Intent productDetail = new Intent(mContext,
									OrderProductDetailActivity.class);
							productDetail.putExtra("product",
									mAdapter.getItem(position));
							// Opened for a result so that a cart addition made on the detail
							// screen can refresh this list.
							startActivityForResult(productDetail,
									OrderConstant.ORDER_PRODUCT_DETAIL);
						}
					}

				});
	}

	private void showNoData() {
		findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
	}

	private void hideNoData() {
		findViewById(R.id.tv_nodata).setVisibility(View.GONE);
	}

	private void back() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_topbar_img_left:
			back();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Refreshes only when the detail screen returned RESULT_OK with isAddCart true; any other
		// result leaves the list as it is.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case OrderConstant.ORDER_PRODUCT_DETAIL:
				if (data != null
						&& data.getBooleanExtra("isAddCart", false)) {
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		OrderObserverManager.getInstances().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only notifications whose data object is an OrderRecentlyActivity are handled. The
		// observable's mark string then picks the action.
		if (data != null && data instanceof OrderRecentlyActivity) {
			OrderObserable o = (OrderObserable) observable;
			if ("addSuccess".equals(o.getMark())) {
				// Cart window updates are skipped if the window was never opened.
				if (mCartWindow != null) {
					mCartWindow.collectionSuccess();
				}
			} else if ("delSuccess".equals(o
					.getMark())) {
				if (mCartWindow != null) {
					mCartWindow.cancelCollcetionSuccess();
				}
			} else if ("getCollectionSuccess".equals(o
					.getMark())) {

			} else if ("addCartSuccess".equals(o.getMark())) {
				// After a cart addition, the rows are redrawn and cartViewState is called.
				mAdapter.notifyDataSetChanged();
				cartViewState();
			}
		}
	}
}
