/*
 * Binds a list of VisitPlanInfo records to list rows by inflating one row layout and filling its
 * customer-name and content text views from the record at each position. The list is held by
 * reference and read on every getCount, getItem and getView call, and setData only swaps that
 * reference without asking the list to redraw.
 */
package com.wellavan.lightapp.visit.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

import java.util.ArrayList;

public class VisitPlanInfoAdapter extends BaseAdapter{

	
	private ArrayList<VisitPlanInfo> mdata;	
	private Context mcontext;
	
	public VisitPlanInfoAdapter(Context context, ArrayList<VisitPlanInfo> data){
		this.mcontext = context;
		this.mdata = data;
		
	}
	
	/**
	 * Caches the row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder{
		RelativeLayout visit_plan_rel_item;
		ImageView visit_plan_lv_iv_pic;
		TextView visit_plan_lv_tv_customername;
		TextView visit_plan_lv_tv_content;
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null; 		
		// A null convertView means no recycled row is available; otherwise the holder stored in
		// the recycled row's tag is reused.
		if(convertView==null){
			convertView= LayoutInflater.from(mcontext)
							.inflate(R.layout.visit_layout_visitmanager_listitem, null);
			holder= new ViewHolder();
			convertView.setTag(holder);
			
			holder.visit_plan_rel_item = (RelativeLayout)convertView.findViewById(R.id.visit_plan_rel_item);
			holder.visit_plan_lv_iv_pic = (ImageView)convertView.findViewById(R.id.visit_plan_lv_iv_pic);
			holder.visit_plan_lv_tv_customername = (TextView)convertView.findViewById(R.id.visit_plan_lv_tv_customername);
			holder.visit_plan_lv_tv_content = (TextView)convertView.findViewById(R.id.visit_plan_lv_tv_content);
						
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// Both texts are set on every call, for new and recycled rows alike, so a reused row never
		// keeps the previous position's values.
		holder.visit_plan_lv_tv_customername.setText(mdata.get(position).customer_name);
		holder.visit_plan_lv_tv_content.setText(mdata.get(position).content);
		
		return convertView;
	}
	
	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the index and not the record when the
		// list changes.
		return position;
	}
	
	@Override
	public Object getItem(int position) {
		return mdata.get(position);
	}
	
	@Override
	public int getCount() {
		return mdata.size();
	}
	
	

	public void setData(ArrayList<VisitPlanInfo> data) {
		mdata = data;
	}

}
