/*
 * Shows visit records in a list, one recycled row per CMVisitRecordInfo, with its name and date in
 * two text views.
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

//拜访记录列表adapter
public class CMVisitRecordInfoAdapter extends BaseAdapter {
	private Context mcontext;
	private ArrayList<CMVisitRecordInfo> mdata;

	public CMVisitRecordInfoAdapter(Context context, ArrayList<CMVisitRecordInfo> data) {
		this.mcontext = context;
		this.mdata = data;
	}

	@Override
	public int getCount() {
		// mdata must not be null; the adapter holds the caller's list itself, so records added to
		// it show after notifyDataSetChanged.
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
			// A row is inflated only when no recycled view is given, and both text views are
			// rewritten on every call, so a reused row never shows the previous record.
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.cm_visitrecord_listview_item, null);
		}
		((TextView) convertView.findViewById(R.id.cm_visitrecord_tv_name)).setText(mdata.get(position).name);
		((TextView) convertView.findViewById(R.id.cm_visitrecord_tv_date)).setText(mdata.get(position).date);
		return convertView;
	}
}
