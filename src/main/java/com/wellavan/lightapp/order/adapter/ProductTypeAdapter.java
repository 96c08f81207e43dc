/*
 * Shows product types as rows containing only a name, reusing inflated rows through a cached
 * holder. A null list becomes an empty one. Each refresh first tells the optional count listener
 * how many rows there are, for example so a caller can show an empty state, and then asks the list
 * to redraw.
 */
package com.wellavan.lightapp.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.order.listener.CheckDataCountListener;
import com.wellavan.lightapp.order.model.ProductType;

import java.util.ArrayList;
import java.util.List;

public class ProductTypeAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProductType> mProductTypeList;
	public ProductTypeAdapter(Context context, List<ProductType> productTypeList) {
		this.mContext = context;
		this.mProductTypeList = productTypeList;
		if (this.mProductTypeList == null) {
			this.mProductTypeList = new ArrayList<ProductType>();
		}
	}

	@Override
	public int getCount() {
		return mProductTypeList.size();
	}

	@Override
	public ProductType getItem(int position) {
		return mProductTypeList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 列表中是否显示数据条数监听
	 */
	private CheckDataCountListener mCheckDataCountListener;

	public void setCheckDataCountListener(CheckDataCountListener listener) {
		this.mCheckDataCountListener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.order_product_type_item, null);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the name is rebound, so a recycled row needs nothing else reset.
		ProductType productType = mProductTypeList.get(position);
		holder.tvName.setText(productType.getName());

		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Reports the count before super redraws, so the listener sees the current size of the
		// list.
		if (mCheckDataCountListener != null) {
			mCheckDataCountListener.dataCount(getCount());
		}
		super.notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView tvName;
	}
}
