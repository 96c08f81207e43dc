/*
 * Turns a list of CMCustomerInfo records into rows of cm_layout_main_listitem. getView inflates a
 * row once and keeps its child views in a ViewHolder stored in the view's tag. On each call it
 * rebinds the row's icon, name, address, code, approval badge and distance, plus a label state
 * when isLabel is set. The data list and the id list from setIds are kept by reference and read at
 * bind time, so changes appear only when the list redraws. In label mode, drawing a row also
 * writes labelType back into that record.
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

public class CMCustomerInfoAdapter extends BaseAdapter {
	
	private Context mcontext;
	private ArrayList<CMCustomerInfo> mdata;
	/**
	 * Set in the constructor; when false, getView never writes stateTv, so it keeps the text the
	 * layout gives it.
	 */
	private boolean isLabel = false;
	public CustomListview listview ;
	/**
	 * Ids shown as under review in label mode; null matches no id.
	 */
	private ArrayList<String> mIds;	

	public CMCustomerInfoAdapter(Context context,ArrayList<CMCustomerInfo> data,boolean islabel) {
		this.mcontext=context;
		this.mdata=data;
		this.isLabel=islabel;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View v=convertView;
		ViewHolder holder;
		// A null convertView means there is no row to recycle, so one is inflated and its holder
		// is stored in the tag. Later calls then skip the findViewById lookups.
		if (v==null) {
			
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
		}else{
			
			holder=(ViewHolder) v.getTag();
		}
		
		//设置左侧图标
		String type_image = mdata.get(position).type_image;
		// A missing or empty type uses the default icon. Otherwise the drawable name is built from
		// the type, so type "3" looks up cm_lefticon_type_3, and a zero resource id also falls
		// back to the default.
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
		// Visibility is set in both branches because a recycled row may still carry the previous
		// row's GONE or VISIBLE state.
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
		// Only statuses "1" and "2" get a badge, each with its own fixed text and background; any
		// other value, including null, hides the badge.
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
		// Distance 250 with location "x,y" shows "250m" and the distance selector. A negative
		// distance or a location without a comma clears the text and uses the plain selector.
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
			// mIds is checked first, so a listed id gets labelType 1 even when it has a location.
			// An unlisted id gets 0 if its location contains a comma and 2 otherwise.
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
		
	}
	
	/**
	 * Only swaps the reference and does not notify the list, so rows change only after a refresh
	 * is triggered elsewhere.
	 */
	public void setData(ArrayList<CMCustomerInfo> mdata) {
	
		this.mdata = mdata;
	}
	
	
	public ArrayList<CMCustomerInfo> getData() {
	
		return mdata;
	}
	
	public void setIds(ArrayList<String> ids) {
	
		this.mIds=ids;
	}
	
	}
