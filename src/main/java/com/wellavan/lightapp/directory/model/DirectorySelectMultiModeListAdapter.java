/*
 * Lists employees for picking several at once. Each row shows a check-state icon, an avatar, a
 * name and a department, with a letter header above the first row of each initial letter. The
 * check icon is derived from each EmpInfo's checkable and check strings, which this adapter only
 * reads, so whoever changes them must refresh the list. Rows expect empInfos grouped by
 * sortLetters, and a missing department name is fetched from OfflineDataManager and stored on the
 * EmpInfo.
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
import com.wellavan.lightapp.im.utils.IMAsyncImageLoader;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;

import java.util.ArrayList;

public class DirectorySelectMultiModeListAdapter extends BaseAdapter {

	/**
	 * One IMAsyncImageLoader is shared by every row of this adapter.
	 */
	private IMAsyncImageLoader asyncImageLoader;
	private Context mcontext;
	private ArrayList<EmpInfo> empInfos;

	public DirectorySelectMultiModeListAdapter(Context context,
			ArrayList<EmpInfo> List) {
		mcontext = context;
		empInfos = List;

		asyncImageLoader = new IMAsyncImageLoader(mcontext);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// A row is inflated only when no recycled view is given. Its ViewHolder is stored as the
		// row's tag and reused afterwards.
		if (convertView == null) {

			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.directoryselectmultimode_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.directoryselectmultimode_tv_catlog = (TextView) convertView
					.findViewById(R.id.directoryselectmultimode_tv_catlog);
			holder.directoryselectmultimode_iv_check = (ImageView) convertView
					.findViewById(R.id.directoryselectmultimode_iv_check);

			holder.directoryselectmultimode_iv_pic = (ImageView) convertView
					.findViewById(R.id.directoryselectmultimode_iv_pic);

			holder.directoryselectmultimode_tv_name = (TextView) convertView
					.findViewById(R.id.directoryselectmultimode_tv_name);
			holder.directoryselectmultimode_tv_position = (TextView) convertView
					.findViewById(R.id.directoryselectmultimode_tv_position);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A checkable of "0" takes precedence over check and draws the shared icon even when check
		// is "1". Otherwise a check of "1" draws the checked icon, and anything else, including
		// null, draws the unchecked one. For example, checkable null with check "1" gives the
		// checked icon.
		if (empInfos.get(position).checkable != null
				&& "0".equals(empInfos.get(position).checkable)) {
			holder.directoryselectmultimode_iv_check
					.setBackgroundResource(R.drawable.share_sharemanager_checkshared_icon);
		} else if (empInfos.get(position).check != null
				&& "1".equals(empInfos.get(position).check)) {
			holder.directoryselectmultimode_iv_check
					.setBackgroundResource(R.drawable.share_sharemanager_checkin_icon);
		} else {
			holder.directoryselectmultimode_iv_check
					.setBackgroundResource(R.drawable.share_sharemanager_checkout_icon);
		}

		// Tagging the picture with the employee id lets the callback skip rows that were recycled
		// for another employee.
		final String imgTag = empInfos.get(position).id;
		holder.directoryselectmultimode_iv_pic.setTag(imgTag);
		EmpInfo info = empInfos.get(position);
		// A download is tried only when pic_url is "1", and the fallback picture here is
		// im_default_avatar.
		if (info.pic_url != null && "1".equals(info.pic_url)) {

			String images_url = CustomLoginGlobal.getGlobal().getImageViewUrl(
					mcontext);
			String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(
					mcontext);
			String userId = info.id;
			String path = images_url + "/" + tenantid + "/" + userId + "/"
					+ "face" + "/" + userId + ".jpg";
			// The path has the form images_url/tenant/id/face/id.jpg. A drawable returned at once
			// is shown immediately; otherwise the default stays until the callback runs, and a
			// null result in the callback also gives the default.
			Drawable cachedImage = asyncImageLoader.loadDrawable(path,
					new ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (holder.directoryselectmultimode_iv_pic.getTag() != null
									&& holder.directoryselectmultimode_iv_pic
											.getTag().equals(imgTag)) {
								if (imageDrawable == null) {
									holder.directoryselectmultimode_iv_pic
											.setImageResource(R.drawable.im_default_avatar);
								} else {
									holder.directoryselectmultimode_iv_pic
											.setImageDrawable(imageDrawable);
								}
							}
						}
					});
			if (cachedImage != null) {
				holder.directoryselectmultimode_iv_pic
						.setImageDrawable(cachedImage);
			} else {
				holder.directoryselectmultimode_iv_pic
						.setImageResource(R.drawable.im_default_avatar);
			}

		} else {
			holder.directoryselectmultimode_iv_pic
					.setImageResource(R.drawable.im_default_avatar);
		}

		boolean showSortchar = false;
		// A header is shown for row 0 and whenever the first sortLetters char changes from the
		// previous row's. For "A", "B", "B", headers appear on rows 0 and 1. An empty sortLetters
		// makes charAt(0) throw.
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
			holder.directoryselectmultimode_tv_catlog.setVisibility(View.VISIBLE);
			holder.directoryselectmultimode_tv_catlog.setText(info.sortLetters);
		} else {
			holder.directoryselectmultimode_tv_catlog.setVisibility(View.GONE);
		}

		holder.directoryselectmultimode_tv_name.setText(info.name);

		// 判断该员工数据有没有部门信息，以此判断是否重新去取。
		if (info.depart == null || info.depart.length() == 0) {
			// 获取员工的部门信息
			String department = OfflineDataManager.getInstance(mcontext).GetDeptNameById(
					info.dept_id);
			// The name is stored on the EmpInfo held in the list, so later redraws skip the
			// lookup. A null or empty result makes the lookup run again on the next redraw.
			info.depart = department;
		}

		holder.directoryselectmultimode_tv_position.setText(info.depart);

		return convertView;
	}

	class ViewHolder {
		TextView directoryselectmultimode_tv_catlog;
		ImageView directoryselectmultimode_iv_check;
		TextView directoryselectmultimode_tv_name;
		TextView directoryselectmultimode_tv_position;
		ImageView directoryselectmultimode_iv_pic;

	}

	public int getSectionForPosition(int position) {
		// Returns the first char of the row's sortLetters as an int code, so 'B' gives 66.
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
