/*
 * Binds a list of CMCustomerInfo records to rows of cm_layout_main_listitem, showing an icon
 * chosen from type_image, the name, the address and the code. When the adapter is built with
 * isEdit true, each row also shows a delete icon that removes its record from the list and
 * redraws. The adapter keeps the caller's list reference, not a copy. Those deletions therefore
 * change the list the caller passed in, and getData returns that same list.
 */
package com.wellavan.lightapp.kehu.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.imobii.client.R;

import java.util.ArrayList;

public class CMAllSelectAgencyAdapter extends BaseAdapter{
	private Context mcontext;
	private ArrayList<CMCustomerInfo> mdata;
	private boolean isEdit = false;
	
	/**
	 * @param context
	 * @param data
	 * @param isEdit true可编辑
	 */
	public CMAllSelectAgencyAdapter(Context context, ArrayList<CMCustomerInfo> data, boolean isEdit){
		this.mcontext = context;
		this.mdata = data;
		this.isEdit = isEdit;
	}
	/**
	 * Holds the row's child views so findViewById runs only once per inflated row. The holder
	 * travels with the row as its tag.
	 */
	class ViewHolder{
		RelativeLayout itemRelay;
		ImageView picImg;
		ImageView deleteImg;
		TextView nameTv;
		TextView addressTv;		
		TextView codeTv;
		TextView approvalstateTv;
		TextView distanceTv;
		TextView stateTv;
	}
	
	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		ViewHolder holder;
		if(convertview == null) {
			convertview = (View)LayoutInflater.from(mcontext).inflate(R.layout.cm_layout_main_listitem, null);
			holder = new ViewHolder();
			convertview.setTag(holder);
			holder.itemRelay = (RelativeLayout)convertview.findViewById(R.id.cm_id_relay_item);
			holder.picImg = (ImageView)convertview.findViewById(R.id.cm_id_img_pic);
			holder.deleteImg = (ImageView)convertview.findViewById(R.id.cm_id_iv_delete);
			holder.nameTv = (TextView)convertview.findViewById(R.id.cm_id_tv_name);
			holder.addressTv  = (TextView)convertview.findViewById(R.id.cm_id_tv_address);
			holder.codeTv = (TextView)convertview.findViewById(R.id.cm_id_tv_code);
			holder.approvalstateTv = (TextView)convertview.findViewById(R.id.cm_id_tv_cmstate);
			holder.distanceTv = (TextView)convertview.findViewById(R.id.cm_id_tv_distance);
			holder.stateTv = (TextView)convertview.findViewById(R.id.cm_id_tv_state);
		} else {
			holder = (ViewHolder)convertview.getTag();
		}
		
		// The click listener is set again on each bind, so the removed index is the row's current
		// position.
		if(isEdit){
			holder.deleteImg.setVisibility(View.VISIBLE);
			holder.deleteImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mdata.remove(position);
					notifyDataSetChanged();
				}
			});
		}else{
			holder.deleteImg.setVisibility(View.GONE);
		}
		
		String type_image = mdata.get(position).type_image;
		// The icon name is built from type_image: "3", for example, looks up a drawable named
		// cm_lefticon_type_3. A lookup result of 0, or a null or empty type_image, falls back to
		// cm_lefticon_type_mr.
		if(type_image!=null&&type_image.length()!=0){
			int resid = StringUtil.getResourceDrawable("cm_lefticon_type_"+type_image, mcontext);
            if(resid != 0){
            	holder.picImg.setImageResource(resid);
            }else{
            	holder.picImg.setImageResource(R.drawable.cm_lefticon_type_mr);
            }
		}else{
			holder.picImg.setImageResource(R.drawable.cm_lefticon_type_mr);
		}
		
		holder.nameTv.setText(mdata.get(position).name);
		
		String addr = mdata.get(position).addr;
		// Visibility is set in both branches because a recycled row may arrive with the address
		// hidden or shown from its previous record.
		if(addr==null||addr.length()==0){
			holder.addressTv.setVisibility(View.GONE);
		}else{
			holder.addressTv.setText(addr);
			holder.addressTv.setVisibility(View.VISIBLE);
		}
		holder.codeTv.setText(mdata.get(position).code);
		// In this list the approval state is always hidden and the distance text cleared, whatever
		// the record holds.
		holder.approvalstateTv.setVisibility(View.GONE);
		holder.distanceTv.setText(null);
		holder.itemRelay.setBackgroundResource(R.drawable.customer_mainlist_item_selector);
		return convertview;
	}

	/**
	 * Row ids are the positions themselves, so a row's id changes when a record before it is
	 * removed.
	 */
	public long getItemId(int position) {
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
	
	/**
	 * Only swaps the reference. The list view shows the new data after notifyDataSetChanged is
	 * called.
	 */
	public void setData(ArrayList<CMCustomerInfo> data){
		mdata = data;
	}
	public ArrayList<CMCustomerInfo> getData(){
		return mdata;
	}

}
