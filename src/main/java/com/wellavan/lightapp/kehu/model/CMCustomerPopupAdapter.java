/*
 * Feeds a list of plain strings to a popup menu list. It inflates one of two row layouts, chosen
 * by addStyle, and puts each string into the cm_popupItem text view.
 */
package com.wellavan.lightapp.kehu.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

import java.util.ArrayList;

/**
 * 下拉弹出菜单的列表adapter。addStyle 为 true 时使用“新增”菜单的行样式。
 */
public class CMCustomerPopupAdapter extends BaseAdapter {
	private Context mcontext;
	private ArrayList<String> mdata;
	private boolean addStyle;

	public CMCustomerPopupAdapter(Context context, ArrayList<String> data, boolean addStyle) {
		this.mcontext = context;
		this.mdata = data;
		this.addStyle = addStyle;
	}

	@Override
	public int getCount() {
		// mdata must not be null; the adapter holds the caller's list itself, so changes to that
		// list show after notifyDataSetChanged.
		return mdata.size();
	}

	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A row is inflated only when there is no recycled view; addStyle is fixed per
			// adapter, so a recycled row already has the right layout. Inflating with a null
			// parent drops the layout params set on the row's root.
			convertView = LayoutInflater.from(mcontext).inflate(
					addStyle ? R.layout.cm_popup_item_addview : R.layout.cm_popup_item_view, null);
		}
		((TextView) convertView.findViewById(R.id.cm_popupItem)).setText(mdata.get(position));
		return convertView;
	}
}
