/*
 * Lists employees in a ListView, each row showing an avatar, a name and a department, with a
 * letter header above the first employee of each letter group. A header appears whenever a row's
 * first sortLetters char differs from the previous row's, so empInfos is expected to be grouped by
 * sortLetters. getPositionForSection and getSectionForPosition map between first letters and row
 * positions. A missing department name is looked up in OfflineDataManager when the row is drawn
 * and written back into the EmpInfo.
 */
package com.wellavan.lightapp.directory.model;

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
import com.wellavan.lightapp.kehu.share.model.EmpInfo;
import com.wellavan.lightapp.kehu.util.CMAsyncImageLoader;

import java.util.ArrayList;

public class DirectoryListAdapter extends BaseAdapter {

	/**
	 * One loader is shared by every row of this adapter.
	 */
	private CMAsyncImageLoader asyncImageLoader;
	private Context mcontext;
	private ArrayList<EmpInfo> empInfos;

	public DirectoryListAdapter(Context context,
			ArrayList<EmpInfo> List) {
		mcontext = context;
		empInfos = List;
		asyncImageLoader = new CMAsyncImageLoader(mcontext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A row is inflated only when no recycled view is given. The ViewHolder stored as its tag
		// saves the findViewById calls when the row is reused.
		if (convertView == null) {
			int layout = R.layout.directory_listview_item;

			convertView = LayoutInflater.from(mcontext).inflate(layout, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.directory_listview_tv_catlog = (TextView) convertView
					.findViewById(R.id.directory_listview_tv_catlog);

			holder.directory_listview_iv_pic = (ImageView) convertView
					.findViewById(R.id.directory_listview_iv_pic);

			holder.directory_listview_tv_name = (TextView) convertView
					.findViewById(R.id.directory_listview_tv_name);
			holder.directory_listview_tv_position = (TextView) convertView
					.findViewById(R.id.directory_listview_tv_position);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The picture view is tagged with the employee id so the loader callback can tell whether
		// the row still shows the same employee when the image arrives.
		final String imgTag = empInfos.get(position).id;
		holder.directory_listview_iv_pic.setTag(imgTag);
		EmpInfo info = empInfos.get(position);

		// Only a pic_url of "1" starts a download; any other value, including null, shows the
		// default picture.
		if (info.pic_url != null && "1".equals(info.pic_url)) {

			String images_url = CustomLoginGlobal.getGlobal().getImageViewUrl(
					mcontext);
			String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(
					mcontext);
			String userId = info.id;
			String path = images_url + "/" + tenantid + "/" + userId + "/"
					+ "face" + "/" + userId + ".jpg";

			// The path has the form images_url/tenant/id/face/id.jpg. The callback sets the image
			// only while the tag still matches, and a null result gives the default picture.
			Drawable cachedImage = asyncImageLoader.loadDrawable(path,
					new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (holder.directory_listview_iv_pic.getTag() != null
									&& holder.directory_listview_iv_pic.getTag().equals(imgTag)) {
								if (imageDrawable == null) {
									holder.directory_listview_iv_pic
											.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);

								} else {
									holder.directory_listview_iv_pic.setImageDrawable(imageDrawable);

								}
							}

						}
					});
			if (cachedImage != null) {
				holder.directory_listview_iv_pic.setImageDrawable(cachedImage);
			} else {
				holder.directory_listview_iv_pic
						.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
			}

		} else {
			holder.directory_listview_iv_pic
					.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
		}
		
		boolean showSortchar = false;
		// A header is shown for row 0 and for any row whose first sortLetters char differs from
		// the previous row's. For "A", "A", "B", headers appear on rows 0 and 2. sortLetters must
		// be non-empty, or charAt(0) throws.
		if (position == 0) {
			showSortchar = true;
		} else {

			char lastChar = empInfos.get(position - 1).sortLetters.charAt(0);
			char firstChar = info.sortLetters.charAt(0);

			if (lastChar != firstChar) {
				showSortchar = true;
			}
		}

		if (showSortchar) {
			holder.directory_listview_tv_catlog.setVisibility(View.VISIBLE);
			holder.directory_listview_tv_catlog.setText(info.sortLetters);
		} else {
			holder.directory_listview_tv_catlog.setVisibility(View.GONE);
		}

		holder.directory_listview_tv_name.setText(info.name);


		// The looked-up name is stored on the EmpInfo, so later redraws skip the lookup unless it
		// came back null or empty.
		if (info.depart == null || info.depart.length() == 0) {
			String department = OfflineDataManager.getInstance(mcontext).GetDeptNameById(
					info.dept_id);
			info.depart = department;
			empInfos.get(position).depart = department;
		}

		holder.directory_listview_tv_position.setText(info.depart);


		return convertView;
	}

	class ViewHolder {
		TextView directory_listview_tv_catlog;
		TextView directory_listview_tv_name;
		TextView directory_listview_tv_position;
		ImageView directory_listview_iv_pic;

	}

	/**
	 * Returns the first char of the row's sortLetters as an int code, so 'A' gives 65.
	 */
	public int getSectionForPosition(int position) {
		return empInfos.get(position).sortLetters.charAt(0);
	}

	public int getPositionForSection(int section) {
		// Scans linearly for the first row whose sortLetters starts with that char code, and
		// returns -1 when no row does.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = empInfos.get(i).sortLetters;
			char firstChar = sortStr.charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public long getItemId(int position) {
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
		// Returns the adapter's own list, not a copy, so changes made to it appear after the next
		// redraw.
		return empInfos;
	}

	public void setData(ArrayList<EmpInfo> List) {
		// This only swaps the reference; callers must call notifyDataSetChanged for the rows to
		// redraw.
		empInfos = List;
	}

}
