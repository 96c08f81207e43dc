/*
 * Supplies the left-hand category list of the filter screen, inflating one row per string and
 * marking the row at selctIndex as selected on both its container and its text. Subclasses change
 * what is shown by overriding getText together with getCount and getItem.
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
 * 筛选界面左侧分类列表，selctIndex 行显示为选中状态。
 */
public class CMLeftDataAdapter extends BaseAdapter {
	private Context mcontext;
	private ArrayList<String> mdata;
	/**
	 * Public so the screen can move the highlight; it starts on the first row and only redraws
	 * after notifyDataSetChanged, and an index outside the list highlights no row.
	 */
	public int selctIndex = 0;

	public CMLeftDataAdapter(Context context, ArrayList<String> data) {
		this.mcontext = context;
		this.mdata = data;
	}

	/**
	 * 只替换数据，调用方需再调用 notifyDataSetChanged。
	 */
	public void setData(ArrayList<String> data) {
		// The old list is dropped without being copied, and getCount reads the new list
		// immediately, so the list view must be notified before it asks for rows again.
		this.mdata = data;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.customer_screening_leftlist_item, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.customer_id_tv_lefttext);
		textView.setText(getText(position));
		// 选中行与其余行用不同背景区分
		convertView.findViewById(R.id.customer_id_ll_leftitem).setSelected(position == selctIndex);
		textView.setSelected(position == selctIndex);
		return convertView;
	}

	protected String getText(int position) {
		return mdata.get(position);
	}
}
