/*
 * Supplies rows for a menu list from a list of CategoryItem, each row showing the item's icon and
 * name. Only the first row can also show a count badge, taken from pushNumber. Row views are
 * recycled through a ViewHolder kept in the view's tag.
 */
package com.welmerex.custom.login.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.custom.login.model.CategoryItem;
import com.welmerex.imobii.client.R;

import java.util.List;

/**
 * 左侧菜单列表；第一项（我的消息）显示未读推送数
 */
public class LeftCateGoryAdapter extends BaseAdapter {

	private Context mContext;
	private List<CategoryItem> mItems;
	// 未读推送消息数
	public int pushNumber = 0;

	public LeftCateGoryAdapter(Context context, List<CategoryItem> items) {
		this.mContext = context;
		this.mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.cuslogin_listview_category_item, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.left_category_img);
			holder.name = (TextView) convertView.findViewById(R.id.left_category_name);
			holder.num = (TextView) convertView.findViewById(R.id.left_category_num);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CategoryItem item = mItems.get(position);
		holder.img.setImageResource(item.getImageResId());
		holder.name.setText(item.getName());
		// The badge is hidden in every other case, which also clears a badge left on a recycled
		// view that last showed row 0. For example, pushNumber 3 shows "3" on row 0, while 0 hides
		// it.
		if (position == 0 && pushNumber > 0) {
			holder.num.setText(String.valueOf(pushNumber));
			holder.num.setVisibility(View.VISIBLE);
		} else {
			holder.num.setVisibility(View.GONE);
		}
		return convertView;
	}

	private static class ViewHolder {
		ImageView img;
		TextView name;
		TextView num;
	}
}
