/*
 * List adapter for the order status filter popup. It shows each string of the given list as one
 * row, using the row layout's TextView.
 */
package com.wellavan.lightapp.order.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

import java.util.ArrayList;

/**
 * 订单状态筛选弹出框的列表,每行一个状态名称
 */
public class OrderPopupAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mList;

	public OrderPopupAdapter(Context context, ArrayList<String> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; the adapter reads the caller's list directly, so changes to
		// it show after notifyDataSetChanged.
		return mList.size();
	}

	@Override
	public String getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvItem;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.order_popup_item_view, null);
			tvItem = (TextView) convertView.findViewById(R.id.order_popupItem);
			// The TextView is kept as the row's tag, so recycled rows skip findViewById.
			convertView.setTag(tvItem);
		} else {
			tvItem = (TextView) convertView.getTag();
		}
		tvItem.setText(mList.get(position));
		return convertView;
	}
}
