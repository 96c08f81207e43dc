/*
 * Supplies rows for a file-picker list: each ImFileSelectItem becomes an icon and a name, and rows
 * whose item has mFileable set also show a selection mark. Callers swap the backing list with
 * setListItems and set mPosition directly, and the list shows the change once it redraws.
 */
package com.wellavan.lightapp.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件选择列表的适配器：图标、名称；文件行显示选择标记，mPosition 行为选中
 */
public class FileListItemAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty, so getCount returns 0 before setListItems is called; setListItems keeps the
	 * caller's own list object, so later edits by the caller reach the adapter.
	 */
	private List<ImFileSelectItem> mItems = new ArrayList<ImFileSelectItem>();
	/** 当前选中的行，-1 为未选 */
	public int mPosition = -1;

	public FileListItemAdapter(Context context) {
		mContext = context;
	}

	public void setListItems(List<ImFileSelectItem> items) {
		mItems = items;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row carries its ViewHolder in its tag, so the three findViewById lookups
		// happen once per inflated row, not once per bind.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.im_filelist_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.im_icon_high);
			holder.text = (TextView) convertView.findViewById(R.id.im_text_high);
			holder.select = (ImageView) convertView.findViewById(R.id.im_icon_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImFileSelectItem item = mItems.get(position);
		holder.icon.setImageDrawable(item.mIcon);
		holder.text.setText(item.mText);
		// Both branches set visibility because a recycled row may previously have shown a file or
		// a non-file item; with mPosition at -1 no position matches, so every mark shows the
		// normal image.
		if (item.mFileable) {
			holder.select.setVisibility(View.VISIBLE);
			holder.select.setImageResource(position == mPosition ? R.drawable.im_fileselct_selected : R.drawable.im_fileselct_normal);
		} else {
			holder.select.setVisibility(View.GONE);
		}
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView text;
		ImageView select;
	}
}
