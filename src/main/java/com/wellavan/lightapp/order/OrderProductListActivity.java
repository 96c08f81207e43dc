/*
 * Shows the product lines of the Order passed as the serializable "order" extra: the size of its
 * product list, one amount, and a list filled by OrderDetailListViewAdapter. onCreate inflates the
 * layout, fills every view in initView, and then wires the top-bar back image. Both that image and
 * the system back key go through back(), so the exit animation is the same either way.
 */
package com.wellavan.lightapp.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.order.adapter.OrderDetailListViewAdapter;
import com.wellavan.lightapp.order.model.Order;

import java.text.DecimalFormat;

/**
 * Product list screen: the lines of the order passed as "order" (opened from an order row's item
 * count), with the item count and the order amount.
 */
public class OrderProductListActivity extends OrderBaseActivity implements
		View.OnClickListener {

	private ImageView order_topbar_img_left;
	private TextView order_topbar_tv_center;
	
	private TextView order_productlist_count;
	private TextView order_productlist_price;
	private ListView order_productlist_lv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_layout_productlist);
		initView();
		registListener();
	}

	private void initView() {
		order_topbar_img_left = (ImageView) findViewById(R.id.order_topbar_img_left);
		order_topbar_tv_center = (TextView) findViewById(R.id.order_topbar_tv_center);
		order_topbar_tv_center.setText(getResources().getString(R.string.order_product_list));
		
		order_productlist_count = (TextView) findViewById(R.id.order_productlist_count);
		order_productlist_price = (TextView) findViewById(R.id.order_productlist_price);
		order_productlist_lv = (ListView) findViewById(R.id.order_productlist_lv);

		// 订单的商品清单: 品项数、金额(已确认为实际金额)和各商品行
		Order order = (Order) getIntent().getSerializableExtra("order");
		// This is the size of the products list, not a sum over the lines.
		order_productlist_count.setText(String.valueOf(order.getProducts().size()));
		// Status "1" shows the actual amount. Any other status, including null (the literal is on
		// the left), shows the discount amount. The pattern keeps at least one integer digit and
		// two decimals, so 12.5 becomes "12.50" and 0.5 becomes "0.50".
		order_productlist_price.setText(new DecimalFormat("#########0.00").format(
				"1".equals(order.getOrderStatus()) ? order.getActualAmount() : order.getDiscountAmount()));
		order_productlist_lv.setAdapter(new OrderDetailListViewAdapter(this, order.getProducts(), order.getOrderStatus(), false));
	}

	private void registListener() {
		order_topbar_img_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回键监听
		case R.id.order_topbar_img_left:
			back();
			break;
		default:
			break;
		}
	}

	private void back() {
		finish();
		// Called after finish() so the closing transition uses the slide animations instead of the
		// default one.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		back();
	}

}
