/*
 * Shows customers in list rows with name, optional address, code, an approval badge and a
 * distance. When built with islabel true, each row also gets a location-label state and writes the
 * matching labelType back into its CMCustomerInfo. The ids given to setIds take precedence over
 * the location when that state is chosen.
 */
package com.wellavan.lightapp.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;

import java.util.ArrayList;

public class OrderCustomerInfoAdapter extends BaseAdapter {
	
	/**定义上下文*/
	private Context mcontext;
	/**存放数据的list*/
	private ArrayList<CMCustomerInfo> mdata;
	/**是否有定位 */
	private boolean isLabel= false;
	/**
	 * Customer ids shown with the review label state and labelType 1; null means no id matches.
	 */
	private ArrayList<String> mIds;
	public CustomListview listview;
	/**
	 * 
	 * @param context
	 * @param data--CMCustomerInfo
	 * @param islabel --是否进行定位
	 */
	public OrderCustomerInfoAdapter(Context context,ArrayList<CMCustomerInfo> data,boolean islabel) {
		this.mcontext = context;
		this.mdata = data;
		this.isLabel = islabel;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is stored in the tag before its views are found; recycled rows skip the
		// lookups.
		if (convertView == null){
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.order_layout_main_listitem, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.order_id_relay_item = (RelativeLayout)convertView.findViewById(R.id.order_id_relay_item);
			holder.order_id_tv_name = (TextView)convertView.findViewById(R.id.order_id_tv_name);
			holder.order_id_tv_address = (TextView)convertView.findViewById(R.id.order_id_tv_address);
			holder.order_id_tv_code = (TextView)convertView.findViewById(R.id.order_id_tv_code);
			holder.order_id_tv_cmstate = (TextView)convertView.findViewById(R.id.order_id_tv_cmstate);
			holder.order_id_tv_distance = (TextView)convertView.findViewById(R.id.order_id_tv_distance);
			holder.order_id_tv_state = (TextView)convertView.findViewById(R.id.order_id_tv_state);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
	
		holder.order_id_tv_name.setText(mdata.get(position).name);
		String addr = mdata.get(position).addr;
		// A null or empty address hides the address line instead of showing a blank one.
		if(addr!=null&&addr.length()!=0){
			holder.order_id_tv_address.setText(addr);
			holder.order_id_tv_address.setVisibility(View.VISIBLE);
		}else{
			holder.order_id_tv_address.setVisibility(View.GONE);
		}
		holder.order_id_tv_code.setText(mdata.get(position).code);
		String approvalstate = mdata.get(position).approval_status;
		// Only approval_status "1" or "2" shows a badge, each with its own text and background;
		// any other value hides it.
		if ("1".equals(approvalstate)) {
			holder.order_id_tv_cmstate.setText("待审核");
			holder.order_id_tv_cmstate.setBackgroundResource(R.drawable.cm_approval_1);
			holder.order_id_tv_cmstate.setVisibility(View.VISIBLE);
		} else if ("2".equals(approvalstate)) {
			holder.order_id_tv_cmstate.setText("已打回");
			holder.order_id_tv_cmstate.setBackgroundResource(R.drawable.cm_approval_2);
			holder.order_id_tv_cmstate.setVisibility(View.VISIBLE);
		} else {
			holder.order_id_tv_cmstate.setVisibility(View.GONE);
		}
		int distance = mdata.get(position).distance;
		String loc = mdata.get(position).location;
		// Distance shows only when it is not negative and the location contains a comma, e.g. 120
		// shows "120m" and -1 hides it.
		if (distance<0||loc == null || !loc.contains(",")) {
			holder.order_id_tv_distance.setVisibility(View.GONE);
		} else {
			holder.order_id_tv_distance.setVisibility(View.VISIBLE);
			holder.order_id_tv_distance.setText(String.valueOf(
					distance+"m"));
		}
		/**不进行定位时，不设置定位标签*/
		if (!isLabel){
			return convertView;
		}
		// labelType is written only for rows that have been drawn: 1 for a listed id, otherwise 0
		// when the location contains a comma and 2 when it does not.
		if (mIds != null && mIds.contains(mdata.get(position).id)) {
			mdata.get(position).labelType = 1;
			holder.order_id_tv_state.setText(mcontext.getString(R.string.cm_str_state_review));
			holder.order_id_tv_state.setCompoundDrawablesWithIntrinsicBounds(mcontext.getResources().getDrawable(R.drawable.cm_pic_nolabel), null, null, null);
		} else {
			if (loc != null && loc.contains(",")) {
				mdata.get(position).labelType = 0;
				holder.order_id_tv_state.setText(mcontext.getString(R.string.cm_str_state_label));
				holder.order_id_tv_state.setCompoundDrawablesWithIntrinsicBounds(mcontext.getResources().getDrawable(R.drawable.cm_pic_label), null, null, null);
			} else {
				mdata.get(position).labelType = 2;
				holder.order_id_tv_state.setText(mcontext.getString(R.string.cm_str_state_nolabel));
				holder.order_id_tv_state.setCompoundDrawablesWithIntrinsicBounds(mcontext.getResources().getDrawable(R.drawable.cm_pic_nolabel), null, null, null);
			}
		}
		return convertView;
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
	
	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(ArrayList<CMCustomerInfo> data){
		this.mdata = data;
	}
	
	/**
	 * Returns the adapter's own list, including labelType values written by getView.
	 */
	public ArrayList<CMCustomerInfo> getData(){
		return this.mdata;
	}
	public void  setIds(ArrayList<String> ids){
		this.mIds = ids;
	}
	/**
	 * One holder per inflated row view, kept in its tag.
	 */
	class ViewHolder{
		RelativeLayout order_id_relay_item;
		TextView order_id_tv_name;
		TextView order_id_tv_address;
		TextView order_id_tv_code;
		TextView order_id_tv_cmstate;
		TextView order_id_tv_distance;
		TextView order_id_tv_state;
	}
}
