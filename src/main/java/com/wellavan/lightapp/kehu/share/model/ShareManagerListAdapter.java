/*
 * Fills the rows of a selectable person list from an EmpInfo list. Each row shows a section
 * header, a check icon, a face picture loaded through CMAsyncImageLoader, a name and a department.
 * getView reuses rows through ViewHolder tags. Each picture view is tagged with the person's id,
 * so an image that arrives late skips a row that has been recycled for someone else. The headers
 * and the section lookups treat the first character of sortLetters as the section. They only group
 * correctly when the list is already ordered, for example by PinyinComparator.
 */
package com.wellavan.lightapp.kehu.share.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.util.CMAsyncImageLoader;

import java.util.ArrayList;

public class ShareManagerListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied: getList returns this same list, and getView writes depart
	 * into its entries.
	 */
	private ArrayList<EmpInfo> empInfos;
	private Context mcontext;
	private CMAsyncImageLoader asyncImageLoader;

	public ShareManagerListAdapter(Context context,
			ArrayList<EmpInfo> List) {
		super();
		this.mcontext = context;
		empInfos = List;
		asyncImageLoader = new CMAsyncImageLoader(mcontext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.share_sharemanager_listview_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.share_sharemanager_listview_tv_catlog = (TextView) convertView
					.findViewById(R.id.share_sharemanager_listview_tv_catlog);
			holder.share_sharemanager_listview_iv_check = (ImageView) convertView
					.findViewById(R.id.share_sharemanager_listview_iv_check);
			holder.share_sharemanager_listview_iv_pic = (ImageView) convertView
					.findViewById(R.id.share_sharemanager_listview_iv_pic);
			holder.share_sharemanager_listview_tv_name = (TextView) convertView
					.findViewById(R.id.share_sharemanager_listview_tv_name);
			holder.share_sharemanager_listview_tv_position = (TextView) convertView
					.findViewById(R.id.share_sharemanager_listview_tv_position);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A checkable of "0" takes priority over check and always shows the checkshared icon.
		// Otherwise a check of "1" shows the checkin icon, and any other value, null included,
		// shows the checkout icon.
		if (empInfos.get(position).checkable != null
				&& "0".equals(empInfos.get(position).checkable)) {
			holder.share_sharemanager_listview_iv_check
					.setBackgroundResource(R.drawable.share_sharemanager_checkshared_icon);

		} else {
			if (empInfos.get(position).check != null
					&& "1".equals(empInfos.get(position).check)) {
				holder.share_sharemanager_listview_iv_check
						.setBackgroundResource(R.drawable.share_sharemanager_checkin_icon);
			} else {
				holder.share_sharemanager_listview_iv_check
						.setBackgroundResource(R.drawable.share_sharemanager_checkout_icon);
			}
		}

		// The id is set as the tag before the load starts, because the callback compares against
		// this tag to detect a recycled row.
		final String imgTag = empInfos.get(position).id;
		holder.share_sharemanager_listview_iv_pic.setTag(imgTag);
		final EmpInfo info = empInfos.get(position);
		// Only a pic_url of exactly "1" builds a URL and loads a picture; any other value shows
		// the default image.
		if (info.pic_url != null && "1".equals(info.pic_url)) {
			String images_url = CustomLoginGlobal.getGlobal().getImageViewUrl(
					mcontext);
			String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(
					mcontext);
			String userId = info.id;
			// Example: base URL B, tenant T and id 42 give B/T/42/face/42.jpg.
			final String path = images_url + "/" + tenantid + "/" + userId
					+ "/" + "face" + "/" + userId + ".jpg";
			
			// A final copy, so the anonymous callback can reach this row's views.
			final ViewHolder holder1 = holder;
			Drawable cacheImage = asyncImageLoader.loadDrawable(path,
					new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// only apply if the view has not been recycled for another row
							if (holder1.share_sharemanager_listview_iv_pic.getTag() != null
									&& holder1.share_sharemanager_listview_iv_pic
											.getTag().equals(imgTag)) {
								if (imageDrawable == null) {
									holder1.share_sharemanager_listview_iv_pic
											.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
								} else {
									holder1.share_sharemanager_listview_iv_pic
									.setImageDrawable(imageDrawable);
								}
							}
						}
					});
			// A non-null return is applied at once. Otherwise the default shows until the callback sets the picture.
			if (cacheImage != null) {
				holder.share_sharemanager_listview_iv_pic
						.setImageDrawable(cacheImage);
			} else {
				holder.share_sharemanager_listview_iv_pic
						.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
			}
		} else {
			holder.share_sharemanager_listview_iv_pic
					.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
		}

		// A header appears on row 0 and wherever the first character changes. Rows "A", "A", "B"
		// show headers on rows 0 and 2 only. An empty sortLetters makes charAt(0) throw.
		boolean flag = false;
		if (position == 0) {
			flag = true;
		} else if (empInfos.get(position - 1).sortLetters.charAt(0) != info.sortLetters
				.charAt(0)) {
			flag = true;
		}
		if (flag) {
			holder.share_sharemanager_listview_tv_catlog.setVisibility(View.VISIBLE);
			holder.share_sharemanager_listview_tv_catlog
					.setText(info.sortLetters);
		} else {
			holder.share_sharemanager_listview_tv_catlog.setVisibility(View.GONE);
		}

		holder.share_sharemanager_listview_tv_name
				.setText(empInfos.get(position).name);
		// The department name is looked up once and stored in the entry, so later binds skip the
		// lookup. A null or empty result is looked up again on the next bind.
		if (info.depart == null || info.depart.length() == 0) {
			String temp = OfflineDataManager.getInstance(mcontext)
					.GetDeptNameById(info.dept_id);
			info.depart = temp;
			empInfos.get(position).depart = temp;
		}
		holder.share_sharemanager_listview_tv_position.setText(info.depart);

		return convertView;
	}

	/**
	 * Returns the first character as its int code; for example, "B" gives 66.
	 */
	public int getSectionForPosition(int position) {
		return empInfos.get(position).sortLetters.charAt(0);
	}

	/**
	 * Linear scan that returns the first row whose first character has the code section. For
	 * example, 66 finds the first "B" row.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			char firstChar = empInfos.get(i).sortLetters.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		// No row starts with that character.
		return -1;
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is reordered or replaced.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return empInfos.get(position);
	}

	@Override
	public int getCount() {
		return empInfos.size();
	}

	public ArrayList<EmpInfo> getList() {
		return empInfos;
	}

	/**
	 * Swaps the reference only; the list view redraws once notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<EmpInfo> list) {
		empInfos = list;
	}

	/**
	 * Child views of one inflated row, kept as the row's tag so that recycled rows skip
	 * findViewById.
	 */
	class ViewHolder {
		TextView share_sharemanager_listview_tv_catlog;
		ImageView share_sharemanager_listview_iv_check;
		ImageView share_sharemanager_listview_iv_pic;
		TextView share_sharemanager_listview_tv_name;
		TextView share_sharemanager_listview_tv_position;
	}

}
