/*
 * Binds a pre-sorted list of employees to list rows, each showing avatar, name, department and an
 * IM-status icon, with a letter header on the first row of each initial-letter group. getView
 * recycles rows through a ViewHolder kept as the view tag, fetches avatars through
 * IMAsyncImageLoader and fills a missing department from OfflineDataManager. getSectionForPosition
 * and getPositionForSection map between rows and the first character of sortLetters, so the list
 * must already be ordered by that field.
 */
package com.wellavan.lightapp.im.contactlist.model;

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

public class ContactListAdapter extends BaseAdapter   {
	/**
	 * Held by reference: setData swaps it and getList exposes it, so outside edits change what the
	 * adapter shows.
	 */
	private ArrayList<EmpInfo> empInfos;
	private Context mcontext;
	private IMAsyncImageLoader asyncImageLoader;

	public ContactListAdapter(Context context,ArrayList<EmpInfo> List) {
		mcontext=context;
		empInfos=List;
		asyncImageLoader=new IMAsyncImageLoader(mcontext);
	}

	/**
	 * Every widget is set explicitly on each call because a recycled view still carries the
	 * previous row's state.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mcontext).inflate(R.layout.im_contactlist_listview_item,null);
				holder=new ViewHolder();
				convertView.setTag(holder);
				holder.im_contactlist_listview_tv_catlog=(TextView) convertView.findViewById(R.id.im_contactlist_listview_tv_catlog);
				holder.im_contactlist_listview_iv_pic=(ImageView) convertView.findViewById(R.id.im_contactlist_listview_iv_pic);
				holder.im_contactlist_listview_tv_name=(TextView) convertView.findViewById(R.id.im_contactlist_listview_tv_name);
				holder.im_contactlist_listview_tv_position=(TextView) convertView.findViewById(R.id.im_contactlist_listview_tv_position);
				holder.im_contactlist_listview_iv_noim=(ImageView) convertView.findViewById(R.id.im_contactlist_listview_iv_noim);
			} else {
				holder=(ViewHolder) convertView.getTag();
			}
			
			final  String imgTag=empInfos.get(position).id;
			// Tagging both images with the employee id lets the callback below tell whether this
			// view still shows the same employee when the download ends.
			holder.im_contactlist_listview_iv_pic.setTag(imgTag);
			holder.im_contactlist_listview_iv_noim.setTag(imgTag);
			final EmpInfo info = empInfos.get(position);
			// Only a pic_url of exactly "1" triggers a fetch; the URL joins image base, tenant id
			// and user id, e.g. base/T/42/face/42.jpg for tenant T and user 42.
			if(info.pic_url!=null&& "1".equals(info.pic_url)){
				String images_url=CustomLoginGlobal.getGlobal().getImageViewUrl(mcontext);
				String tenantid=CustomLoginGlobal.getGlobal().getLoginTenantId(mcontext);
				String userId=info.id;
				String path=images_url+"/"+tenantid+"/"+userId+"/face/"+userId+".jpg";
				Drawable cachedImage = asyncImageLoader.loadDrawable(path, new ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// Skips the update when the recycled view has since been rebound to
						// another employee, whose id is now the tag.
						if(holder.im_contactlist_listview_iv_pic.getTag()!=null&&holder.im_contactlist_listview_iv_pic.getTag().equals(imgTag)){
							if (imageDrawable == null) {
								holder.im_contactlist_listview_iv_pic.setImageResource(R.drawable.im_default_avatar);
							}else{
								holder.im_contactlist_listview_iv_pic.setImageDrawable(imageDrawable);
							}
						}
					}
				});
				// A non-null return is shown at once; otherwise the default avatar stays until the
				// callback delivers the image.
				if (cachedImage != null) {
					holder.im_contactlist_listview_iv_pic.setImageDrawable(cachedImage);
				} else {
					holder.im_contactlist_listview_iv_pic.setImageResource(R.drawable.im_default_avatar);
				}
			}else{
				holder.im_contactlist_listview_iv_pic.setImageResource(R.drawable.im_default_avatar);
			}
			if( holder.im_contactlist_listview_iv_noim.getTag()!=null&&holder.im_contactlist_listview_iv_noim.getTag().equals(imgTag)){
				// Flag "1" hides the icon, "3" shows the low-version icon and any other value,
				// null included, shows the no-IM icon.
				if("1".equals(info.imuser_flag)){
					holder.im_contactlist_listview_iv_noim.setVisibility(View.GONE);
				}else if("3".equals(info.imuser_flag)){
					holder.im_contactlist_listview_iv_noim.setImageResource(R.drawable.im_contactlist_listview_iv_lowversion);
					holder.im_contactlist_listview_iv_noim.setVisibility(View.VISIBLE);
				}else{
					holder.im_contactlist_listview_iv_noim.setImageResource(R.drawable.im_contactlist_listview_iv_noim);
					holder.im_contactlist_listview_iv_noim.setVisibility(View.VISIBLE);
				}
			}
			// A header shows on row 0 and wherever the first character of sortLetters differs from
			// the row above: for "A" then "B" the second row gets header "B"; for "A" then "A" it
			// gets none.
			int section=0;
			if(position == 0){
				section=1;
			}else{
				if(empInfos.get(position - 1).sortLetters.charAt(0) != info.sortLetters.charAt(0)){
					section=1;
				}
			}
			if(section==1){
				holder.im_contactlist_listview_tv_catlog.setVisibility(View.VISIBLE);
				holder.im_contactlist_listview_tv_catlog.setText(info.sortLetters);
			}else{
				holder.im_contactlist_listview_tv_catlog.setVisibility(View.GONE);
			}
				
			holder.im_contactlist_listview_tv_name.setText(info.name);
			// The looked-up name is stored on the item, so later binds of this row skip the
			// offline lookup.
			if(info.depart == null || info.depart.length() == 0){
				String department=OfflineDataManager.getInstance(mcontext).GetDeptNameById(info.dept_id);
				info.depart = department;
				empInfos.get(position).depart = department;
			}
			holder.im_contactlist_listview_tv_position.setText(info.depart);
		return convertView;
	}
	
	/**
	 * Returns the first character as its char code, e.g. 65 for "A".
	 */
	public int getSectionForPosition(int position) {
		return empInfos.get(position).sortLetters.charAt(0);
	}
	
	/**
	 * Linear scan for the first row whose sortLetters starts with that char code; -1 when none
	 * matches.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
			char firstChar = empInfos.get(i).sortLetters.charAt(0);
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

	public ArrayList<EmpInfo> getList(){
		return empInfos;
	}
	
	class ViewHolder{
			TextView im_contactlist_listview_tv_catlog;
			ImageView im_contactlist_listview_iv_pic;
			TextView im_contactlist_listview_tv_name;
			TextView im_contactlist_listview_tv_position;
			ImageView im_contactlist_listview_iv_noim;
	}
	
	/**
	 * Only swaps the reference; rows are not redrawn until notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<EmpInfo> List) {
		empInfos = List;
	}


	
}
