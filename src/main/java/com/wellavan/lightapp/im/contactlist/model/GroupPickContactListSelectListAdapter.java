package com.wellavan.lightapp.im.contactlist.model;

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

public class GroupPickContactListSelectListAdapter extends BaseAdapter{
	
	private Context mcontext;
	private ArrayList<EmpInfo> empInfos;
	
	public GroupPickContactListSelectListAdapter(Context context, ArrayList<EmpInfo> List) {
		this.mcontext = context;
		this.empInfos = List;
	}
	
	@Override
	public int getCount() {
		return empInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return empInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// A null convertView means no recycled row is available; the holder is stored as the tag
		// so later calls can skip the findViewById lookups.
		if(convertView == null) {
			convertView = LayoutInflater.from(mcontext).inflate(R.layout.im_grouppickcontactslist_selectlistview_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.im_grouppickcontactlist_selectlistview_tv = (TextView) convertView.findViewById(R.id.im_grouppickcontactlist_selectlistview_tv);
			holder.im_grouppickcontactlist_selectlistview_iv = (ImageView) convertView.findViewById(R.id.im_grouppickcontactlist_selectlistview_iv);

		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.im_grouppickcontactlist_selectlistview_tv.setText(empInfos.get(position).name);
		final String imgTag=empInfos.get(position).id;
		holder.im_grouppickcontactlist_selectlistview_iv.setTag(imgTag);
		// Reset to the default avatar before any bitmap load, so a recycled row never keeps the
		// previous person's picture when no saved thumbnail is found.
		holder.im_grouppickcontactlist_selectlistview_iv.setImageResource(R.drawable.im_default_avatar);
		// The image path is only built when pic_url equals the exact string "1"; any other value
		// leaves the default avatar.
		if(empInfos.get(position).pic_url!=null&&"1".equals(empInfos.get(position).pic_url)){
			String images_url = CustomLoginGlobal.getGlobal().getImageViewUrl(mcontext);
			String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(mcontext);
			String userId=empInfos.get(position).id;
			
			String path = images_url+"/"+tenantid+"/"+userId+"/"+"face"+"/"+userId +".jpg";
			


			if (path.startsWith("http://")) {
				// 在扩展名前插入_small，得到缩略图地址
				int pos = path.lastIndexOf('.');
				StringBuffer sb = new StringBuffer(path);
				// For .../u7/face/u7.jpg the last dot is the one before jpg, so the thumbnail URL
				// becomes .../u7/face/u7_small.jpg.
				sb.insert(pos, "_small");
				String url =  sb.toString();
				// The thumbnail is read only from a local file named by the MD5 of its URL and
				// nothing is downloaded here. A missing file throws FileNotFoundException, which
				// is caught and leaves the default avatar.
				final String desPath = EventObj.SYSTEM_DIRECTORY_DATA_TMP
						+ "/" + Utils.md5(url);
				FileInputStream f;
				try {
					f = new FileInputStream(desPath);
					BitmapFactory.Options options = new BitmapFactory.Options();
					BufferedInputStream bis = new BufferedInputStream(f);
					Bitmap bm = BitmapFactory.decodeStream(bis,null,null);
					try {
						bis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					holder.im_grouppickcontactlist_selectlistview_iv.setImageBitmap(bm);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
		return convertView;
	}

	public ArrayList<EmpInfo> getList(){
		return empInfos;
	}
	
	/**
	 * Replaces the list reference without refreshing, so callers must call notifyDataSetChanged
	 * afterwards for the rows to change.
	 */
	public void setData(ArrayList<EmpInfo> List){
		this.empInfos = List;
	}
	
	class ViewHolder {
		public TextView im_grouppickcontactlist_selectlistview_tv;
		public ImageView im_grouppickcontactlist_selectlistview_iv;
	}
}
