/*
 * Shows the selected entries as rows with a name and avatar. Each bind first resets the avatar to
 * the default image. For entries with pic_url "1" and an http image path, it then looks for a
 * small version of the face image already saved in the temporary data directory named by EventObj.
 * That file is decoded synchronously inside getView. Nothing is downloaded here, and a missing
 * file leaves the default avatar.
 */
package com.welmerex.dailyreport.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/** 
 * 选中人员列表
 */
public class DailyReportCopyScopeSelectListAdapter extends BaseAdapter {

	/**
	 * Shared with the caller through getList; setData replaces it without notifying the view.
	 */
	private ArrayList<EmpInfo> empInfos;
	private Context mcontext;

	public DailyReportCopyScopeSelectListAdapter(Context context,
			ArrayList<EmpInfo> List) {
		mcontext = context;
		empInfos = List;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(mcontext);
			convertView = inflater
					.inflate(
							R.layout.im_grouppickcontactslist_selectlistview_item,
							null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.im_grouppickcontactlist_selectlistview_tv = (TextView) convertView
					.findViewById(R.id.im_grouppickcontactlist_selectlistview_tv);
			holder.im_grouppickcontactlist_selectlistview_iv = (ImageView) convertView
					.findViewById(R.id.im_grouppickcontactlist_selectlistview_iv);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 名字
		holder.im_grouppickcontactlist_selectlistview_tv
				.setText(empInfos.get(position).name);

		// 头像
		String imgTag = empInfos.get(position).id;
		holder.im_grouppickcontactlist_selectlistview_iv.setTag(imgTag);
		// The default is set first so that a recycled row never keeps a previous entry's face.
		holder.im_grouppickcontactlist_selectlistview_iv
				.setImageResource(R.drawable.im_default_avatar);

		if (empInfos.get(position).pic_url != null
				&& "1".equals(empInfos.get(position).pic_url)) {
			String images_url = CustomLoginGlobal.getGlobal().getImageViewUrl(mcontext);
			String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(mcontext);
			String userId = empInfos.get(position).id;
			String path = images_url + "/" + tenantid + "/" + userId + "/"
					+ "face" + "/" + userId + ".jpg";

			FileInputStream f = null;
			Bitmap bm;
			// Only http paths are looked up; for any other path the default avatar stays.
			if (path.startsWith("http://")) {// 网络头像
				// Inserts _small before the last dot, e.g. .../42/face/42.jpg becomes
				// .../42/face/42_small.jpg. The MD5 of that URL is then used as the file name.
				int pos = path.lastIndexOf('.');
				StringBuffer sb = new StringBuffer(path);
				sb.insert(pos, "_small");
				String url = sb.toString();
				String desPath = EventObj.SYSTEM_DIRECTORY_DATA_TMP + "/"
						+ Utils.md5(url);

				try {
					f = new FileInputStream(desPath);
					BitmapFactory.Options opts = new BitmapFactory.Options();
					BufferedInputStream bis = new BufferedInputStream(f);
					// The file is decoded on every bind, with no in-memory cache.
					bm = BitmapFactory.decodeStream(bis, null, null);
					holder.im_grouppickcontactlist_selectlistview_iv
							.setImageBitmap(bm);

				} catch (FileNotFoundException e) {
					// A missing file leaves the default avatar in place.
					e.printStackTrace();
				} finally {
					// Closing in finally releases the file handle whether decoding ran or the file
					// was missing.
					if (f != null) {
						try {
							f.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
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
		return empInfos.get(position);
	}

	@Override
	public int getCount() {
		return empInfos.size();
	}

	public ArrayList<EmpInfo> getList() {
		return empInfos;
	}

	public void setData(ArrayList<EmpInfo> List) {
		empInfos = List;
	}

	class ViewHolder {
		TextView im_grouppickcontactlist_selectlistview_tv;
		ImageView im_grouppickcontactlist_selectlistview_iv;
	}
}
