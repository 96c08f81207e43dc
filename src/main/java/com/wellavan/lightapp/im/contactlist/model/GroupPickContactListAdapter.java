/*
 * Binds a list of EmpInfo records to rows for picking group members. Each row shows a check state,
 * an avatar, an IM-status badge, a name, a department and an alphabetical header. getView reuses
 * rows through a ViewHolder kept in the view tag. It loads avatars through one IMAsyncImageLoader
 * and tags the image view with the employee id, so a late callback only touches the row it was
 * started for. getSectionForPosition and getPositionForSection map between row positions and the
 * first letter of sortLetters, so the list is expected in sortLetters order. setData swaps the
 * backing list without notifying observers.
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

public class GroupPickContactListAdapter extends BaseAdapter {

	/**
	 * One loader is created in the constructor and shared by every row for the adapter's lifetime.
	 */
	private IMAsyncImageLoader asyncImageLoader;
	private Context mcontext;
	/**
	 * Kept by reference: getList hands back this same list, and getView writes looked-up
	 * department names back into its items.
	 */
	private ArrayList<EmpInfo> empInfos;

	public GroupPickContactListAdapter(Context context,ArrayList<EmpInfo> List) {
		this.mcontext = context;
		this.empInfos = List;
		this.asyncImageLoader = new IMAsyncImageLoader( mcontext );
	}

	@Override
	public View getView(final int position, View mView, ViewGroup par) {

		// A new row inflates the layout once and caches its child views in a ViewHolder on the
		// tag; a recycled row just reads that holder back.
		ViewHolder vh;
		if (mView == null) {

			mView = LayoutInflater.from( mcontext ).inflate(
					R.layout.im_grouppickcontactlist_listview_item, null);

			vh = new ViewHolder();
			mView.setTag( vh );
			vh.im_grouppickcontactlist_listview_tv_catlog = (TextView) mView.findViewById( R.id.im_grouppickcontactlist_listview_tv_catlog );
			vh.im_grouppickcontactlist_listview_iv_check = (ImageView) mView.findViewById( R.id.im_grouppickcontactlist_listview_iv_check );
			vh.im_grouppickcontactlist_listview_iv_pic = (ImageView) mView.findViewById( R.id.im_grouppickcontactlist_listview_iv_pic );
			vh.im_grouppickcontactlist_listview_tv_name = (TextView) mView.findViewById( R.id.im_grouppickcontactlist_listview_tv_name );
			vh.im_grouppickcontactlist_listview_tv_position = (TextView) mView.findViewById( R.id.im_grouppickcontactlist_listview_tv_position );
			vh.im_grouppickcontactlist_listview_iv_noim = (ImageView) mView.findViewById( R.id.im_grouppickcontactlist_listview_iv_noim );
		} else {
			vh = (ViewHolder) mView.getTag();
		}
		
		// A checkable value of "0" wins over check, so an employee who can't be picked shows the
		// shared icon even if check is "1". Otherwise "1" in check shows the checked icon, and
		// anything else, null included, shows unchecked.
		if(empInfos.get( position ).checkable != null 
				&& "0".equals( empInfos.get( position ).checkable )){
			vh.im_grouppickcontactlist_listview_iv_check.setBackgroundResource( R.drawable.share_sharemanager_checkshared_icon );
		}else if(empInfos.get( position ).check != null
				&& "1".equals( empInfos.get( position ).check )){
			vh.im_grouppickcontactlist_listview_iv_check.setBackgroundResource( R.drawable.share_sharemanager_checkin_icon );
		}else{
			vh.im_grouppickcontactlist_listview_iv_check.setBackgroundResource( R.drawable.share_sharemanager_checkout_icon );
		}
		
		final String imgTag = empInfos.get( position ).id; // 用于判断头像是否滑动过快，从而导致更新头像的回调错误显示异常
		// Both views get the id, so the image callback and the badge block below can confirm the
		// row still belongs to this employee.
		vh.im_grouppickcontactlist_listview_iv_pic.setTag( imgTag );
		vh.im_grouppickcontactlist_listview_iv_noim.setTag( imgTag );
		EmpInfo info = empInfos.get( position );
		
		// 显示头像
		if(info.pic_url != null && "1".equals( info.pic_url )){
			
			// The avatar URL is built from the image base, tenant id and user id, e.g. base "B",
			// tenant "t1" and id "u7" give "B/t1/u7/face/u7.jpg".
			String images_url = CustomLoginGlobal.getGlobal().getImageViewUrl(mcontext);
			String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId( mcontext );
			String userId = info.id;
			String path = images_url + "/" + tenantid + "/" + userId + "/face/" + userId + ".jpg";
			final ViewHolder holder = vh;
			Drawable cachedImage = asyncImageLoader.loadDrawable( path,new ImageCallback() {
				public void imageLoaded(Drawable imageDrawable,String imageUrl) {
					// A recycled row may be rebound to another employee before the download ends;
					// comparing the tag with this row's id drops such stale results, and a null
					// drawable falls back to the default avatar.
					if ( holder.im_grouppickcontactlist_listview_iv_pic.getTag() != null
							&& holder.im_grouppickcontactlist_listview_iv_pic.getTag().equals( imgTag ) ) {
						if ( imageDrawable == null ) {
							holder.im_grouppickcontactlist_listview_iv_pic
									.setImageResource( R.drawable.im_default_avatar );
						} else {
							holder.im_grouppickcontactlist_listview_iv_pic
									.setImageDrawable( imageDrawable );
						}
					}
				}
			} );

			// A non-null return is applied here. On a null return, the default avatar shows until
			// the callback sets the image.
			if ( cachedImage != null ) {
				vh.im_grouppickcontactlist_listview_iv_pic.setImageDrawable( cachedImage );
			} else {
				vh.im_grouppickcontactlist_listview_iv_pic.setImageResource( R.drawable.im_default_avatar );
			}
		}else{
			vh.im_grouppickcontactlist_listview_iv_pic.setImageResource( R.drawable.im_default_avatar);
		}

		//显示noIM标志
		if (vh.im_grouppickcontactlist_listview_iv_noim.getTag() != null 
				&& vh.im_grouppickcontactlist_listview_iv_noim.getTag().equals( imgTag )) {
			// The tag was just set to imgTag, so this block runs whenever the id is non-null. "1"
			// hides the badge, "3" shows the low-version badge, and any other value, null
			// included, shows the no-IM badge.
			if("1".equals(info.imuser_flag)){
				vh.im_grouppickcontactlist_listview_iv_noim.setVisibility( View.GONE );
			}else if("3".equals(info.imuser_flag)){
				vh.im_grouppickcontactlist_listview_iv_noim.setImageResource( R.drawable.im_contactlist_listview_iv_lowversion );
				vh.im_grouppickcontactlist_listview_iv_noim.setVisibility( View.VISIBLE );
			}else{
				vh.im_grouppickcontactlist_listview_iv_noim.setImageResource( R.drawable.im_contactlist_listview_iv_noim );
				vh.im_grouppickcontactlist_listview_iv_noim.setVisibility( View.VISIBLE );
			}
		}
		
		
		// 显示首字母索引
		boolean showSortchar = false;
		// A header appears on the first row and wherever the first letter changes from the row
		// before, e.g. sortLetters "A","A","B" give headers at positions 0 and 2. An empty
		// sortLetters throws at charAt(0).
		if(position == 0){
			showSortchar = true;
		}else if(empInfos.get( position - 1 ).sortLetters.charAt( 0 ) != info.sortLetters.charAt( 0 )){
			showSortchar = true;
		}
		
		if(showSortchar){
			vh.im_grouppickcontactlist_listview_tv_catlog.setVisibility( View.VISIBLE );
			vh.im_grouppickcontactlist_listview_tv_catlog.setText( info.sortLetters );
		}else{
			vh.im_grouppickcontactlist_listview_tv_catlog.setVisibility( View.GONE );
		}

		vh.im_grouppickcontactlist_listview_tv_name.setText( empInfos.get( position ).name );
		
		// An empty department is looked up offline by dept_id and stored on the item; info is the
		// same object as empInfos.get(position), so later binds of this row skip the lookup.
		if(info.depart == null || info.depart.length()==0){
			String department = OfflineDataManager.getInstance( mcontext ).GetDeptNameById( info.dept_id );
			info.depart = department;
			empInfos.get( position ).depart = department;
		}
		vh.im_grouppickcontactlist_listview_tv_position.setText( info.depart );

		return mView;
	}

	 public int getSectionForPosition(int position) {
		// Returns the first letter's char code, e.g. "B…" gives 66, which is the value
		// getPositionForSection searches for.
		return empInfos.get( position ).sortLetters.charAt( 0 );
	}

	public int getPositionForSection(int section) {
		// A linear scan returns the first row whose first letter equals section, or -1 when no row
		// matches.
		for (int i = 0; i < getCount(); i++) {
			char firstChar = empInfos.get( i ).sortLetters.charAt( 0 );
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	public long getItemId(int position) {
		return position;
	}

	public Object getItem(int position) {
		return empInfos.get( position );
	}

	public int getCount() {
		return empInfos.size();
	}

	public ArrayList<EmpInfo> getList() {
		return empInfos;
	}

	public void setData(ArrayList<EmpInfo> List) {
		// Replaces the list reference only; the view refreshes once notifyDataSetChanged is
		// called.
		this.empInfos = List;
	}

	class ViewHolder {
		TextView im_grouppickcontactlist_listview_tv_catlog;
		ImageView im_grouppickcontactlist_listview_iv_check;
		ImageView im_grouppickcontactlist_listview_iv_pic;
		TextView im_grouppickcontactlist_listview_tv_name;
		TextView im_grouppickcontactlist_listview_tv_position;
		ImageView im_grouppickcontactlist_listview_iv_noim;
	}

}
