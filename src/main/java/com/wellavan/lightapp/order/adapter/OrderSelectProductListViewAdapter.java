/*
 * Shows a list of products as rows that can have an image, a checkbox and a cart icon, and keeps
 * the ticked products in a separate selection list. Set the display flags and listeners before the
 * list is drawn, because getView reads them each time it binds a row. Ticking a row's checkbox
 * adds or removes the product bound to that checkbox through its tag, then reports the selected
 * count. notifyDataSetChanged first drops selections that are no longer in the backing list and
 * reports the row count, then refreshes. The cart icon shows whether the shared
 * OrderProductDataManager cart already holds the product.
 */
package com.wellavan.lightapp.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.util.ImageLoader;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.order.data.OrderProductDataManager;
import com.wellavan.lightapp.order.listener.CheckBoxSelectStatusListener;
import com.wellavan.lightapp.order.listener.CheckDataCountListener;
import com.wellavan.lightapp.order.model.Product;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderSelectProductListViewAdapter extends BaseAdapter {

	private Context mContext;
	// 是否显示商品图片
	private boolean mHasImage = true;
	// 是否显示复选框,设为true时,选中的产品保存于mSelectedList列表
	private boolean mHasCheckBox = false;
	// 是否显示加入购物车图标
	private boolean mHasCart = true;
	// 加入购物车图标点击监听器
	private View.OnClickListener mCartOnClickListener;
	// 列表复选状态接口
	private CheckBoxSelectStatusListener mCheckBoxAllSelectListener;
	// 选中产品的数据源
	private List<Product> mSelectedList = new ArrayList<Product>();

	/**
	 * The caller's list is stored by reference, so later changes to it appear after
	 * notifyDataSetChanged; a null list becomes an empty one so that getCount and getView never
	 * see null.
	 */
	public OrderSelectProductListViewAdapter(Context context, List<Product> list) {
		this.mContext = context;
		this.mList = list;
		if (this.mList == null) {
			this.mList = new ArrayList<Product>();
		}
	}

	private List<Product> mList;

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Product getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 是否显示商品图片
	 * 
	 * @param has
	 *            true 显示图片
	 */
	public void hasImage(boolean has) {
		this.mHasImage = has;
	}

	/**
	 * 是否显示复选框
	 * 
	 * @param has
	 *            true 显示checkbox
	 */
	public void hasCheckBox(boolean has) {
		this.mHasCheckBox = has;
	}

	/**
	 * 是否显示加入购物车图标
	 * 
	 * @param has
	 *            true 显示 加入购物车图标
	 */
	public void hasCart(boolean has) {
		this.mHasCart = has;
	}

	/**
	 * 加入购物车图标点击监听器
	 * 
	 * @param cartOnClickListener
	 */
	public void setCartOnClickListener(View.OnClickListener cartOnClickListener) {
		this.mCartOnClickListener = cartOnClickListener;
	}

	/**
	 * 复选状态改变接口,仅在 mHasCheckBox 为true时有效
	 * 
	 * @param listener
	 */
	public void setCheckBoxAllSelectListener(
			CheckBoxSelectStatusListener listener) {
		this.mCheckBoxAllSelectListener = listener;
	}

	/**
	 * 列表中是否显示数据条数监听
	 */
	private CheckDataCountListener mCheckDataCountListener;

	public void setCheckDataCountListener(CheckDataCountListener listener) {
		this.mCheckDataCountListener = listener;
	}

	/**
	 * Compares sizes only, so 3 selected of 3 rows returns true, and an empty list with no
	 * selection also returns true; the selected count goes to the listener only when the flag is
	 * true.
	 */
	private boolean checkAllSelected(boolean listener) {
		boolean retBool = false;
		if (mSelectedList.size() == mList.size()) {
			retBool = true;
		}
		if (listener && mCheckBoxAllSelectListener != null) {
			mCheckBoxAllSelectListener.selectedCount(mSelectedList.size());
		}
		return retBool;
	}

	public boolean isAllSelected() {
		return checkAllSelected(false);
	}

	/**
	 * Replaces the selection with every row and refreshes; getView then ticks each visible
	 * checkbox from mSelectedList.
	 */
	public void allChecked() {
		this.mSelectedList.clear();
		this.mSelectedList.addAll(mList);
		notifyDataSetChanged();
	}

	public void cancelAllChecked() {
		this.mSelectedList.clear();
		notifyDataSetChanged();
	}

	/**
	 * Joins the selected ids with commas: ids 7 and 9 build ",7,9" and return "7,9"; an empty
	 * selection returns "".
	 */
	public String getSelectedProductIds() {
		String productIds = "";
		for (Product product : mSelectedList) {
			productIds += "," + product.getId();
		}
		if (productIds.startsWith(",")) {
			productIds = productIds.substring(1);
		}

		return productIds;
	}

	@Override
	public void notifyDataSetChanged() {
		// Stale products are gathered first and removed afterwards, so the selection is not
		// changed while it is being iterated; the contains check uses Product.equals.
		ArrayList<Product> al = new ArrayList<Product>();
		for (Product p : mSelectedList) {
			if (!mList.contains(p)) {
				al.add(p);
			}
		}

		mSelectedList.removeAll(al);
		al.clear();
		if (mCheckDataCountListener != null) {
			mCheckDataCountListener.dataCount(getCount());
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Returns the live selection list, so a caller that changes it changes the adapter's
	 * selection.
	 */
	public List<Product> getSelectedProducts() {
		return this.mSelectedList;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Product product = mList.get(position);
		final ViewHolder holder;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.order_select_product_listview_item, null);
			holder.ivCart = (ImageView) convertView.findViewById(R.id.ivCart);
			holder.rlCart = (RelativeLayout) convertView
					.findViewById(R.id.rlCart);
			holder.ivProductImage = (ImageView) convertView
					.findViewById(R.id.ivProductImage);
			holder.tvProductCode = (TextView) convertView
					.findViewById(R.id.tvProductCode);
			holder.tvProductName = (TextView) convertView
					.findViewById(R.id.tvProductName);
			holder.tvProductPkgName1 = (TextView) convertView
					.findViewById(R.id.tvProductPkgName1);
			holder.tvProductPkgName2 = (TextView) convertView
					.findViewById(R.id.tvProductPkgName2);
			holder.tvProductPrice = (TextView) convertView
					.findViewById(R.id.tvProductPrice);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkBox);
			// Final copy of the holder so the anonymous listener can reach this row's checkbox.
			final ViewHolder itemHolder = holder;
			// checkbox
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// The listener is attached before any product is bound, so a change
							// with a null tag is ignored.
							if (itemHolder.checkBox.getTag() != null) {
								if (isChecked) {
									if (!mSelectedList
											.contains((Product) itemHolder.checkBox
													.getTag())) {
										mSelectedList
												.add((Product) itemHolder.checkBox
														.getTag());
									}

								} else {
									mSelectedList
											.remove((Product) itemHolder.checkBox
													.getTag());
								}
								checkAllSelected(true);
							}
						}
					});
			// 购物车图标
			holder.rlCart.setOnClickListener(mCartOnClickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The tag must be set before setChecked further down, because setChecked fires the change
		// listener, which reads the tag; a recycled row would otherwise add or remove its previous
		// product.
		holder.checkBox.setTag(product);

		holder.tvProductName.setText(product.getName());
		holder.tvProductCode.setText(product.getCode());
		holder.tvProductPkgName1.setText(product.getPkgName());
		holder.tvProductPkgName2.setText(product.getPkgName());
		// Shows at least one integer digit, exactly two decimals and no grouping, e.g. 12.5 gives
		// "￥12.50" and 1234567 gives "￥1234567.00".
		holder.tvProductPrice.setText("￥"
				+ new DecimalFormat("#########0.00").format(product.getPrice()));

		// 设置购物车图标
		if (mHasCart) {
			holder.ivCart.setVisibility(View.VISIBLE);
			// The cart state is matched with contains, so it relies on Product.equals.
			if (OrderProductDataManager.getInstance(mContext).getDatalist()
					.contains(product)) {
				holder.ivCart.setImageResource(R.drawable.buyed);
			} else {
				holder.ivCart.setImageResource(R.drawable.buy);
			}
		} else {
			holder.ivCart.setVisibility(View.GONE);
		}
		// Lets the shared cart click listener read the tapped row's product from the clicked
		// view's tag.
		holder.rlCart.setTag(product);
		// 设置复选框
		if (mHasCheckBox) {
			holder.checkBox.setVisibility(View.VISIBLE);
			if (mSelectedList.contains(product)) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		if (mHasImage) {
			holder.ivProductImage.setVisibility(View.VISIBLE);
			// The two package-name views alternate: the second shows with an image, the first
			// without.
			holder.tvProductPkgName1.setVisibility(View.GONE);
			holder.tvProductPkgName2.setVisibility(View.VISIBLE);
			if (product.getProductPic() != null
					&& !"".equals(product.getProductPic())) {
				String images_url = CustomLoginGlobal.getGlobal()
						.getImageViewUrl(mContext);
				String path = images_url + "/" + product.getProductPic();
				// "_small" goes before the last dot of the file name, e.g. "base/a/b.jpg" becomes
				// "base/a/b_small.jpg"; when the only dot lies before the last slash, as in
				// "base.x/a/b", it is appended at the end to give "base.x/a/b_small".
				int pos = path.lastIndexOf('.');
				if (pos < path.lastIndexOf('/')) pos = path.length();

				// 使用缩略图：在扩展名前插入 _small
				StringBuffer sb = new StringBuffer(path);
				sb.insert(pos, "_small");
				String url = sb.toString();
				ImageLoader.getInstance(mContext).display(holder.ivProductImage, url);
			} else {
				holder.ivProductImage
						.setImageResource(R.drawable.order_product_no_pic);
			}
		} else {
			holder.ivProductImage.setVisibility(View.GONE);
			holder.tvProductPkgName1.setVisibility(View.VISIBLE);
			holder.tvProductPkgName2.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Caches the row's view lookups and is stored as the row view's tag for reuse.
	 */
	static class ViewHolder {
		// 商品图片
		ImageView ivProductImage;
		// 复选框
		CheckBox checkBox;
		// 商品编码
		TextView tvProductCode;
		// 商品名称
		TextView tvProductName;
		// 包装名称
		TextView tvProductPkgName1;
		// 包装名称
		TextView tvProductPkgName2;
		// 商品单价
		TextView tvProductPrice;
		// 加入购物车标识
		ImageView ivCart;
		// 加入购物车点击区
		RelativeLayout rlCart;
	}
}
