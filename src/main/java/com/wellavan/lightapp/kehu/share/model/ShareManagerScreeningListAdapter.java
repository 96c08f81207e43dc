/*
 * Fills rows from a list of PositionInfo entries, each row showing a name and a check icon. A
 * check of "1" shows the checkin icon, and any other value, null included, shows the checkout
 * icon. Rows are reused through a ViewHolder stored as the view's tag. The list is held by
 * reference, so changes made to its entries appear on the next bind.
 */
package com.wellavan.lightapp.kehu.share.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

import java.util.ArrayList;

public class ShareManagerScreeningListAdapter extends BaseAdapter {
	private ArrayList<PositionInfo> positionInfos;
	private Context mcontext;

	public ShareManagerScreeningListAdapter(Context context,
			ArrayList<PositionInfo> List) {
		super();
		this.mcontext = context;
		// Not copied; getList returns this same list.
		positionInfos = List;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.share_sharemanagerscreening_listview_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.share_sharemanagerscreening_listview_tv_name = (TextView) convertView
					.findViewById(R.id.share_sharemanagerscreening_listview_tv_name);
			holder.share_sharemanagerscreening_listview_iv_check = (ImageView) convertView
					.findViewById(R.id.share_sharemanagerscreening_listview_iv_check);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (positionInfos.get(position).check != null
				&& "1".equals(positionInfos.get(position).check)) {
			holder.share_sharemanagerscreening_listview_iv_check
					.setBackgroundResource(R.drawable.share_sharemanager_checkin_icon);
		} else {
			holder.share_sharemanagerscreening_listview_iv_check
					.setBackgroundResource(R.drawable.share_sharemanager_checkout_icon);
		}
		holder.share_sharemanagerscreening_listview_tv_name.setText(positionInfos
				.get(position).name);

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across list changes.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return positionInfos.get(position);
	}

	@Override
	public int getCount() {
		return positionInfos.size();
	}

	public ArrayList<PositionInfo> getList() {
		return positionInfos;
	}

	/**
	 * Replaces the reference only; notifyDataSetChanged is still needed for the list view to
	 * redraw.
	 */
	public void setData(ArrayList<PositionInfo> list) {
		positionInfos = list;
	}

	/**
	 * Child views of one inflated row, kept as the row's tag so that recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		ImageView share_sharemanagerscreening_listview_iv_check;
		TextView share_sharemanagerscreening_listview_tv_name;
	}

}
