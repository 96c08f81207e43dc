/*
 * Binds a list of MCData to grid cells inflated from mc_gridview_item, reusing each recycled
 * cell's ViewHolder so the view lookups run once per cell. getView writes title, previous and
 * current values, then picks trend text, color and arrow icon by the sign of trend. setData swaps
 * the backing list and triggers a redraw.
 */
package com.wellavan.lightapp.mc.model;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

import java.util.ArrayList;

public class MCGridItemAdapter extends BaseAdapter {

	private Context mcontext;
	private ArrayList<MCData> mcDatas;

	public MCGridItemAdapter(Context context, ArrayList<MCData> mcdatas) {
		this.mcontext = context;
		this.mcDatas = mcdatas;
	}

	@Override
	public int getCount() {
		// Counts whatever list was last set; setData turns null into an empty list, while the
		// constructor stores its argument as given.
		return mcDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return mcDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position doubles as the id, so ids are not stable across setData calls.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.mc_gridview_item, null);
			holder = new ViewHolder();
			// The holder is attached as the tag so later reuse of this view can skip the lookups
			// below.
			convertView.setTag(holder);

			holder.dotImg = (ImageView) convertView.findViewById(R.id.mc_griditem_img_dot);
			holder.titleTv = (TextView) convertView.findViewById(R.id.mc_griditem_tv_title);
			holder.lastdataTv = (TextView) convertView.findViewById(R.id.mc_griditem_tv_lastdata);
			holder.currentdataTv = (TextView) convertView.findViewById(R.id.mc_griditem_tv_currentdata);
			holder.updownImg =(ImageView) convertView.findViewById(R.id.mc_griditem_img_updown);
			holder.trendTv = (TextView) convertView.findViewById(R.id.mc_griditem_tv_trend);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.titleTv.setText(mcDatas.get(position).title);
        holder.lastdataTv.setText(mcDatas.get(position).lastdata);
        holder.currentdataTv.setText(mcDatas.get(position).currentdata);

        double radius = mcDatas.get(position).trend;
        // Each branch sets text, color and icon together, since a recycled cell keeps the previous
        // row's values. A trend of -3.5 shows 3.5% with the down icon; zero shows 0.0% with the
        // no-change icon.
        if (radius > 0){
        	holder.trendTv.setText(radius + "%");
            holder.trendTv.setTextColor(Color.rgb(255, 114, 11));
            holder.updownImg.setImageResource(R.drawable.mc_trend_up);
        }else if (radius < 0){
        	holder.trendTv.setText(Math.abs(radius) + "%");
            holder.trendTv.setTextColor(Color.rgb(90, 199, 18));
            holder.updownImg.setImageResource(R.drawable.mc_trend_down);
        }else{
        	holder.trendTv.setText(radius + "%");
            holder.trendTv.setTextColor(Color.rgb(153, 153, 153));
            holder.updownImg.setImageResource(R.drawable.mc_trend_nochange);
        }
        
		return convertView;
	}

	public void setData(final ArrayList<MCData> mcdatas) {
		if (mcdatas == null) {
			this.mcDatas = new ArrayList<MCData>();
		} else {
			this.mcDatas = mcdatas;
		}

		notifyDataSetChanged();
	}

	class ViewHolder {
		ImageView dotImg;
		TextView titleTv;
		TextView lastdataTv;
		TextView currentdataTv;
		TextView trendTv;
		ImageView updownImg;
	}
}
