package com.wellavan.lightapp.kehu.share.model;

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

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class ShareManagerSelectListAdapter extends BaseAdapter {
	private ArrayList<EmpInfo> empInfos;
	private Context mcontext;

	public ShareManagerSelectListAdapter(Context context,
			ArrayList<EmpInfo> List) {
		super();
		this.mcontext = context;
		empInfos = List;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(
					R.layout.share_sharemanager_selectlistview_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);

			holder.share_sharemanager_selectlistview_tv = (TextView) convertView
					.findViewById(R.id.share_sharemanager_selectlistview_tv);
			holder.share_sharemanager_selectlistview_iv = (ImageView) convertView
					.findViewById(R.id.share_sharemanager_selectlistview_iv);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.share_sharemanager_selectlistview_tv.setText(empInfos.get(
				position).name);
		
		String imgTag = empInfos.get(position).id;
		holder.share_sharemanager_selectlistview_iv.setTag(imgTag);
		
		// Reset first, so a recycled row never keeps another person's picture when no local file
		// is found.
		holder.share_sharemanager_selectlistview_iv
		.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
		if (empInfos.get(position).pic_url != null
				&& "1".equals(empInfos.get(position).pic_url)) {
			String images_url = CustomLoginGlobal.getGlobal().getImageViewUrl(
					mcontext);
			String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(
					mcontext);
			String userId = empInfos.get(position).id;
			String path = images_url + "/" + tenantid + "/" + userId + "/"
					+ "face" + "/" + userId + ".jpg";

			if (path.startsWith("http://")) {
				// locally cached thumbnail: "_small" inserted before the extension, file named by md5 of the URL
				int pos = path.lastIndexOf('.');
				StringBuffer buf = new StringBuffer(path);
				buf.insert(pos, "_small");
				String url = null;
				url = buf.toString();
				String desPath = null;
				desPath = EventObj.SYSTEM_DIRECTORY_DATA_TMP + "/"
						+ Utils.md5(url);
				try {
					FileInputStream f = new FileInputStream(desPath);
					new BitmapFactory.Options();
					BufferedInputStream bis = new BufferedInputStream(f);
					Bitmap bm;
					try {
						// decodeStream yields null when the file is not a decodable image, and
						// that null is then set on the view in place of the default.
						bm = BitmapFactory.decodeStream(bis, null, null);
					} finally {
						// Runs whether or not decoding throws; closing the buffered stream also
						// closes the file stream under it.
						try {
							bis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					holder.share_sharemanager_selectlistview_iv
							.setImageBitmap(bm);
				} catch (FileNotFoundException e) {
					// No cached file exists, so the default image set above stays.
					e.printStackTrace();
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

	/**
	 * Replaces the reference only; notifyDataSetChanged is needed for the list view to redraw.
	 */
	public void setData(ArrayList<EmpInfo> list) {
		empInfos = list;
	}

	class ViewHolder {
		ImageView share_sharemanager_selectlistview_iv;
		TextView share_sharemanager_selectlistview_tv;
	}

}
