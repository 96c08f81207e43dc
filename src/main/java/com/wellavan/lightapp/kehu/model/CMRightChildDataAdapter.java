/*
 * Feeds an expandable filter list from a list of CMFilterItem. Each top-level item is a group and
 * its childList entries are that group's children. Group and child rows inflate the same layout
 * and share one holder class. Group rows show an arrow when children exist, pointing up when
 * expanded and down when collapsed. Child rows hide the icon and use a different selector
 * background. Positions are used directly as ids, and hasStableIds reports false to match.
 */
package com.wellavan.lightapp.kehu.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

import java.util.ArrayList;

public class CMRightChildDataAdapter extends BaseExpandableListAdapter {

	private Context mcontext;
	/**
	 * Only one level of nesting is read: groups and their direct children.
	 */
	private ArrayList<CMFilterItem> mdata;
	
	
	public CMRightChildDataAdapter(Context context,ArrayList<CMFilterItem> data) {
		super();
		this.mcontext=context;
		this.mdata=data;
	}
	
	/**
	 * Swaps the list reference without calling notifyDataSetChanged, so the view keeps its old
	 * rows until notified.
	 */
	public void setData(ArrayList<CMFilterItem> data) {
		
		this.mdata=data;
		
	}
	
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		// Looks up the child by both indexes; a group with an empty childList has no valid child
		// positions.
		return mdata.get(groupPosition).childList.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		
		// Unique only within its group; the same child position in two groups gives the same id.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		
		View v=convertView;
		GroupViewHolder holder;
		if (v==null) {
			
			v=LayoutInflater.from(mcontext).inflate(R.layout.customer_screening_rightlist_item, null);
			holder=new GroupViewHolder();
			v.setTag(holder);
			holder.rightitemFlayout=(FrameLayout) v.findViewById(R.id.customer_id_flayout_rightitem);
			holder.dataTv=(TextView) v.findViewById(R.id.customer_id_tv_righttext);
			holder.iconImg=(ImageView) v.findViewById(R.id.customer_id_tv_rightimg);
		}else{
			
			holder=(GroupViewHolder) v.getTag();
		}
		
		// Child rows always hide the icon and set the child selector, undoing any group styling
		// left on a recycled view.
		holder.dataTv.setText(mdata.get(groupPosition).childList.get(childPosition).name);
		holder.iconImg.setVisibility(View.GONE);
		holder.rightitemFlayout.setBackgroundResource(R.drawable.customer_rightlist_childitem_selector);
		
		return v;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		
		return mdata.get(groupPosition).childList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		
		return mdata.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
	
		return mdata.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		View v=convertView;
		GroupViewHolder holder;
		if (v==null) {
			
			v=LayoutInflater.from(mcontext).inflate(R.layout.customer_screening_rightlist_item, null);
			holder=new GroupViewHolder();
			v.setTag(holder);
			holder.rightitemFlayout=(FrameLayout) v.findViewById(R.id.customer_id_flayout_rightitem);
			holder.dataTv=(TextView) v.findViewById(R.id.customer_id_tv_righttext);
			holder.iconImg=(ImageView) v.findViewById(R.id.customer_id_tv_rightimg);
		}else{
			
			holder=(GroupViewHolder) v.getTag();
		}
		
		holder.dataTv.setText(mdata.get(groupPosition).name);
		// Icon shows only when the group has children, so a leaf group looks like a plain row.
		int childsize = mdata.get(groupPosition).childList.size();
		if (childsize>0) {
			
			holder.iconImg.setVisibility(View.VISIBLE);
		}else {
			
			holder.iconImg.setVisibility(View.GONE);
		}
		
		// The arrow image is set even when the icon is hidden, so it is already correct if later
		// binds show it.
		if (isExpanded) {
			
			holder.iconImg.setImageResource(R.drawable.customer_list_arrow_up);
		}else {
			
			holder.iconImg.setImageResource(R.drawable.customer_list_arrow_down);
		}
		// Set on every bind so a recycled child-styled view becomes a group row again.
		holder.rightitemFlayout.setBackgroundResource(R.drawable.customer_rightlist_groupitem_selector);
		
		return v;
	}
	
	/**
	 * One holder serves both group and child rows because they share a layout.
	 */
	class GroupViewHolder{
		
		FrameLayout rightitemFlayout;
		TextView dataTv;
		ImageView iconImg;
	}

	@Override
	public boolean hasStableIds() {

		// Returns false because getGroupId and getChildId return positions, which change when the
		// data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		// Every child row can be selected.
		return true;
	}

}
