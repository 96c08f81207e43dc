/*
 * Binds CMCustomerInfo records to the same row layout as the single-mode adapter and adds a
 * per-row check image for multiple selection. getView inflates or reuses a row and binds the
 * record at that position. It then shows a checked or unchecked icon based on the record's check
 * flag. getView only reads check, so the flag has to change outside this adapter before a redraw
 * can show it. In label mode, drawing a row also writes labelType back into that record, as in the
 * single-mode adapter.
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

import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.imobii.client.R;

import java.util.ArrayList;

public class CMCustomerInfoMultiModeAdapter extends BaseAdapter {
	
	private Context mcontext;
	private ArrayList<CMCustomerInfo> mdata;
	/**
	 * When false, getView never writes stateTv.
	 */
	private boolean isLabel = false;
	public CustomListview listview ;
	/**
	 * Ids shown as under review in label mode; null matches no id.
	 */
	private ArrayList<String> mIds;	
	
	
	public CMCustomerInfoMultiModeAdapter(Context context,ArrayList<CMCustomerInfo> data,boolean islabel) {
		this.mcontext=context;
		this.mdata=data;
		this.isLabel=islabel;
	}
	
	@Override
	public View getView(final int position, View v, ViewGroup parent) {
		
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and its holder,
		// including the check image, is stored in the tag.
		if (v== null) {
			
			v=LayoutInflater.from(mcontext).inflate(R.layout.cm_layout_main_listitem, null);
			holder=new ViewHolder();
			v.setTag(holder);
			holder.itemRelay=(RelativeLayout) v.findViewById(R.id.cm_id_relay_item);
			holder.picImg=(ImageView) v.findViewById(R.id.cm_id_img_pic);
			holder.nameTv=(TextView) v.findViewById(R.id.cm_id_tv_name);
			holder.addressTv=(TextView) v.findViewById(R.id.cm_id_tv_address);
			holder.codeTv=(TextView) v.findViewById(R.id.cm_id_tv_code);
			holder.approvalstateTv = (TextView) v.findViewById(R.id.cm_id_tv_cmstate);
			holder.distanceTv=(TextView) v.findViewById(R.id.cm_id_tv_distance);
			holder.stateTv=(TextView) v.findViewById(R.id.cm_id_tv_state);
			holder.cm_id_iv_check=(ImageView) v.findViewById(R.id.cm_id_iv_check);
		}else{
			
			holder=(ViewHolder) v.getTag();
		}
		final CMCustomerInfo customerInfo = mdata.get(position);
		String type_image = customerInfo.type_image;
		// Each bind tags the check image with this row's customer id and makes it visible. Because
		// every bind resets both, a recycled row never keeps the previous customer's tag.
		holder.cm_id_iv_check.setTag(customerInfo.id);
		holder.cm_id_iv_check.setVisibility(View.VISIBLE);
		// A missing or empty type, or a zero id from the drawable lookup, falls back to the
		// default icon. Type "3" looks up cm_lefticon_type_3.
		if (type_image==null || type_image.length()==0) {
			
			holder.picImg.setImageResource(R.drawable.cm_lefticon_type_mr);
		}else {
			
			int resid = StringUtil.getResourceDrawable("cm_lefticon_type_"+type_image, mcontext);
			if(resid!=0)
				holder.picImg.setImageResource(resid);
			else{
				
				holder.picImg.setImageResource(R.drawable.cm_lefticon_type_mr);
			}
		}
		
		//设置名称
		holder.nameTv.setText(mdata.get(position).name);
		
		//设置地址
		String addr = mdata.get(position).addr;
		// Visibility is reset in both branches so a recycled row never keeps a stale GONE state.
		if (addr==null || addr.length()==0) {
			
			holder.addressTv.setVisibility(View.GONE);
		}else {
			
			holder.addressTv.setText(addr);
			holder.addressTv.setVisibility(View.VISIBLE);
		}

		//设置编码
		holder.codeTv.setText(mdata.get(position).code);
		
		//设置审核状态
		String approvalstate = mdata.get(position).approval_status;
		// Only statuses "1" and "2" show a badge with their own fixed text and background; null
		// and any other value hide it.
		if ("1".equals(approvalstate)) {
			
			holder.approvalstateTv.setText("待审核");
			holder.approvalstateTv.setBackgroundResource(R.drawable.cm_approval_1);
			holder.approvalstateTv.setVisibility(View.VISIBLE);
		}else if ("2".equals(approvalstate)) {
			
			holder.approvalstateTv.setText("已打回");
			holder.approvalstateTv.setBackgroundResource(R.drawable.cm_approval_2);
			holder.approvalstateTv.setVisibility(View.VISIBLE);
		}else {
			
			holder.approvalstateTv.setVisibility(View.GONE);
		}
		//设置距离
		int distance = mdata.get(position).distance;
		String loc = mdata.get(position).location;
		// Distance 120 with location "x,y" shows "120m" and the distance background. Otherwise the
		// text is cleared and the plain selector is used.
		if (distance >= 0 && loc!=null && loc.contains(",")) {
		
			holder.distanceTv.setText(String.valueOf(distance+"m"));
			holder.itemRelay.setBackgroundResource(R.drawable.customer_mainlist_itemwithdistance_selector);
		}else {
		
			holder.distanceTv.setText(null);
			holder.itemRelay.setBackgroundResource(R.drawable.customer_mainlist_item_selector);
		}
		
		//用于标签
		if (isLabel) 
		{
			// An id in mIds gives labelType 1 before the location is looked at. An unlisted id
			// gets 0 when its location contains a comma and 2 otherwise.
			if (mIds!=null && mIds.contains(mdata.get(position).id)) 
			{				
				
				mdata.get(position).labelType = 1;
				
				holder.stateTv.setText(mcontext.getString(R.string.cm_str_state_review));
				holder.stateTv.setCompoundDrawablesWithIntrinsicBounds(mcontext.getResources().getDrawable(R.drawable.cm_pic_nolabel), null, null, null);				

			}else 
			{
				
				if (loc!=null && loc.contains(",")) 
				{
					mdata.get(position).labelType = 0;
					
					holder.stateTv.setText(mcontext.getString(R.string.cm_str_state_label));
					holder.stateTv.setCompoundDrawablesWithIntrinsicBounds(mcontext.getResources().getDrawable(R.drawable.cm_pic_label), null, null, null);
				}else 
				{
					mdata.get(position).labelType = 2;
					
					holder.stateTv.setText(mcontext.getString(R.string.cm_str_state_nolabel));
					holder.stateTv.setCompoundDrawablesWithIntrinsicBounds(mcontext.getResources().getDrawable(R.drawable.cm_pic_nolabel), null, null, null);
				}
			}
		}		
		
		// The tag was set to customerInfo.id earlier in this call, so the icon is chosen from
		// check whenever that id is non-null.
		String id2Comp = (String) holder.cm_id_iv_check.getTag();
		if (id2Comp.equals(customerInfo.id)) {
		// A true check flag shows the checked-in icon; false shows the checked-out icon.
		if (customerInfo.check) {
				
				holder.cm_id_iv_check.setImageResource(R.drawable.share_sharemanager_checkin_icon);
			}
			else {
				
				holder.cm_id_iv_check.setImageResource(R.drawable.share_sharemanager_checkout_icon);
			}
		}
		return v;
	}
	
	class ViewHolder{
		
		RelativeLayout itemRelay;
		ImageView picImg;
		TextView nameTv;
		TextView addressTv;
		TextView codeTv;
		TextView approvalstateTv;
		TextView distanceTv;
		TextView stateTv;
		ImageView cm_id_iv_check;
		
	}
	
	/**
	 * Replaces the list reference without notifying; rows update only after a refresh.
	 */
	public void setData(ArrayList<CMCustomerInfo> mdata) {
	
		this.mdata = mdata;
	}
	
	

	
	public void setIds(ArrayList<String> ids) {
	
		this.mIds=ids;
	}

	@Override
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
	
	}
