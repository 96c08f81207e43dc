/*
 * Shows one level of a product-category tree and lets the user drill down or jump to a product
 * search. On creation it reads the breadcrumb text from the "type" extra, wires the views and list
 * adapter, and creates the handler. It then starts an OrderHttpThread for the category given in
 * the "parentProductType" extra, or for a made-up root category when that extra is absent. The
 * reply comes back through InnerHandler, which fills the header and replaces the adapter's list
 * with the category's children. Tapping a non-leaf child opens a new copy of this screen one level
 * deeper; tapping a leaf, or the header, opens OrderProductSearchActivity for that category.
 */
package com.wellavan.lightapp.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.order.adapter.ProductTypeAdapter;
import com.wellavan.lightapp.order.http.OrderHttpThread;
import com.wellavan.lightapp.order.http.OrderReqEvent;
import com.wellavan.lightapp.order.http.event.OrderReqGetProductTypeEvt;
import com.wellavan.lightapp.order.http.event.OrderRspGetProductTypeEvt;
import com.wellavan.lightapp.order.listener.CheckDataCountListener;
import com.wellavan.lightapp.order.model.ProductType;
import com.wellavan.lightapp.order.util.OrderActivityManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class OrderProductTypeSelectActivity extends OrderBaseActivity
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	private InnerHandler handler;

	private LinearLayout mBtnTypeProductTitle;

	private ListView mLvProductTypelist;

	private TextView mTvProductType;

	private TextView tvTypeProduct_nametv;

	private TextView tvTypeProduct_sizetv;

	private ImageView order_topbar_img_left;

	private TextView order_topbar_tv_center;

	private List<ProductType> mDataList;

	private ProductTypeAdapter mAdapter;

	/**
	 * Breadcrumb of the parent levels. It is kept non-null so the empty checks below treat a
	 * missing extra like an empty one.
	 */
	private String mType = "";


	/**
	 * Category whose children are shown. getData sets it and the header click reads it, so the
	 * header click depends on getData having run first, which onCreate ensures.
	 */
	private ProductType productType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_layout_product_type);
		showSearch();
		mType = (getIntent().getStringExtra("type") == null) ?
				"" : getIntent().getStringExtra("type");
		initView();
		initData();
		// The handler must exist before getData, because the HTTP thread is given this.handler
		// when it is built and would otherwise receive null.
		initHandler();
		registListener();
		// "-1" is used only as the id of the made-up root category; when a parent category was
		// passed in, that one is requested instead.
		getData("-1");
	}

	private void initView() {
		order_topbar_img_left = (ImageView) findViewById(R.id.order_topbar_img_left);
		order_topbar_tv_center = (TextView) findViewById(R.id.order_topbar_tv_center);
		order_topbar_tv_center.setText(getResources().getString(R.string.order_product_type));
		mTvProductType = (TextView) findViewById(R.id.tvProductType);
		mBtnTypeProductTitle = (LinearLayout) findViewById(R.id.tvTypeProduct);
		tvTypeProduct_nametv = (TextView) findViewById(R.id.tvTypeProduct_nametv);
		tvTypeProduct_sizetv = (TextView) findViewById(R.id.tvTypeProduct_sizetv);
		mLvProductTypelist = (ListView) findViewById(R.id.lvProductTypelist);
	}

	private void initData() {
		mDataList = new ArrayList<ProductType>();
		mAdapter = new ProductTypeAdapter(this, mDataList);
		// The adapter reports its item count and the empty-state view is toggled from it, so an
		// empty child list shows tv_nodata.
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
		mLvProductTypelist.setAdapter(mAdapter);
	}

	private void showNoData() {
		findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
	}

	private void hideNoData() {
		findViewById(R.id.tv_nodata).setVisibility(View.GONE);
	}

	private void registListener() {
		order_topbar_img_left.setOnClickListener(this);
		mLvProductTypelist.setOnItemClickListener(this);
		findViewById(R.id.order_topbar_search).setOnClickListener(this);
		mBtnTypeProductTitle.setOnClickListener(this);
	}
	
	/**
	 * Always shows the progress dialog; InnerHandler dismisses it when the reply arrives, whether
	 * the reply is valid or not.
	 */
	private void getData(String typeId) {
		this.showProgressDialog();
		if(getIntent().getSerializableExtra("parentProductType") != null) {
			productType = (ProductType) getIntent().getSerializableExtra("parentProductType");
		}else {
			productType = new ProductType();
			productType.setTypeId(typeId);
			productType.setName(getResources().getString(R.string.order_product_type_all));
		}

		// The stored token, or "" when none is saved, is sent along with the category in the
		// request event.
		String auth_code = ActivityUtil.getPreference(
				OrderProductTypeSelectActivity.this, "_token", "");
		OrderReqGetProductTypeEvt getProductTypeEvt = new OrderReqGetProductTypeEvt(
				auth_code, productType);

		OrderHttpThread httpThread = new OrderHttpThread(this.handler,
				getProductTypeEvt);
		httpThread.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Header tap searches within the current category by passing its id as classPId. At the
		// root there is no breadcrumb, so the category name is used as the type text.
		case R.id.tvTypeProduct:
				Intent searchIntent = new Intent(mContext, OrderProductSearchActivity.class);
				searchIntent.putExtra("isFromType", true);
				searchIntent.putExtra("classPId", productType.getTypeId());
				String t = mType;
				if(TextUtils.isEmpty(t)) {
					t = productType.getName();
				}
				searchIntent.putExtra("type", t);
				startActivity(searchIntent);
			break;
		case R.id.order_topbar_img_left:
			back();
			break;
		case R.id.order_topbar_search:
			Intent search = new Intent(mContext, OrderProductSearchActivity.class);
			startActivity(search);
			// Also asks OrderActivityManager to finish activities of this class, not just this
			// one, before leaving for the unfiltered search.
			OrderActivityManager.getAppManager().finishActivity(OrderProductTypeSelectActivity.class);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions beyond the adapter's items, such as list footers, are ignored.
		if (position < mAdapter.getCount()) {
			ProductType productType = mAdapter.getItem(position);
			// A non-leaf child opens another copy of this screen, so each tree level sits on its
			// own activity in the back stack.
			if (!productType.isLeaf()) {
				Intent intent = new Intent(mContext,
						OrderProductTypeSelectActivity.class);
				intent.putExtra("parentProductType", productType);
				String t = mType;
				if(!TextUtils.isEmpty(t)) {
					// The breadcrumb grows by one level per drill-down: mType "Food" and child
					// "Fruit" give "Food  >  Fruit", while at the root it is just "Fruit".
					t = t + "  >  " + productType.getName();
				} else {
					t = productType.getName();
				}
				intent.putExtra("type", t);
				startActivity(intent);
			} else {
				// Leaf categories pass classId and className instead of classPId, so the search is
				// limited to that exact category.
				Intent searchIntent = new Intent(mContext, OrderProductSearchActivity.class);
				searchIntent.putExtra("isFromType", true);
				searchIntent.putExtra("classId", productType.getTypeId());
				searchIntent.putExtra("className", productType.getName());
				String t = mType;
				if(!TextUtils.isEmpty(t)) {
					t = t + "  >  " + productType.getName();
				} else {
					t = productType.getName();
				}
				searchIntent.putExtra("type", t);
				startActivity(searchIntent);
			}
		}
	}

	private void back() {
		// Finishes with a slide-out animation; both the top-bar back icon and the system back key
		// use this.
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		back();
	}
	
	private void initHandler() {
		handler = new InnerHandler(this);
	}
	
	/**
	 * Static, and holds the activity only through a weak reference, so a pending reply does not
	 * keep a finished activity alive. Replies that arrive after the activity is collected are
	 * dropped.
	 */
	static class InnerHandler extends Handler {
		private WeakReference<OrderProductTypeSelectActivity> wr;
		public InnerHandler(OrderProductTypeSelectActivity activity) {
			wr = new WeakReference<OrderProductTypeSelectActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			OrderProductTypeSelectActivity activity = wr.get();
			if(activity != null) {
				super.handleMessage(msg);
				
				switch(msg.what) {
				case OrderReqEvent.ORDER_REQ_GET_PRODUCTTYPE:
					activity.dismissProgressDialog();
					OrderRspGetProductTypeEvt getProductTypeEvt = (OrderRspGetProductTypeEvt) msg.obj;
					// A result that fails isValidResult is reported as a network problem. Code "1"
					// means success; any other code shows the server's errorMsg, or a fixed text
					// when that is empty.
					if(getProductTypeEvt.isValidResult()) {
						if("1".equals(getProductTypeEvt.code)) {
							activity.mDataList.clear();
								ProductType productType = getProductTypeEvt.productType;
								// When the returned category is the made-up root (its name matches
								// the "all" resource string), the header shows a fixed label
								// instead of that name; otherwise it shows the category name. Both
								// cases show totalProductCount.
								if(activity.getResources().getString(R.string.order_product_type_all).equals(productType.getName())){
									activity.tvTypeProduct_nametv.setText("全部商品");
									activity.tvTypeProduct_sizetv.setText(""+getProductTypeEvt.totalProductCount);
								}else{
									activity.tvTypeProduct_nametv.setText(productType.getName());
									activity.tvTypeProduct_sizetv.setText(""+getProductTypeEvt.totalProductCount);
								}
								activity.mTvProductType.setText(productType.getName());
								// The child list may be null for a category with no children. The
								// list is still cleared and redrawn so stale rows disappear.
								if(productType.getChildTypeList() != null) {
									activity.mDataList.addAll(productType.getChildTypeList());
								}
								activity.mAdapter.notifyDataSetChanged();
							
						} else {
							String errorMsg = getProductTypeEvt.errorMsg;
							if("".equals(errorMsg)) {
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
	}
}
