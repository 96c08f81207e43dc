/*
 * Shows a tree of DepInfo nodes, departments and people, as an expandable list. The constructor
 * flattens the given roots depth-first into allsCache, which keeps every node, and alls, which
 * holds only the visible rows and drives getCount, getItem and getView. ExpandOrCollapse and
 * setExpandLevel rebuild alls from allsCache and notify the list, and tapping a person opens a
 * detail screen. getView indents rows by level, shows an expand icon on non-leaf nodes and loads
 * avatars for people through IMAsyncImageLoader.
 */
package com.wellavan.lightapp.im.contactlist.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.wellavan.lightapp.im.contactlist.ContactPersonnelDetailsActivity;
import com.wellavan.lightapp.im.domain.IMConfig;
import com.wellavan.lightapp.im.utils.IMAsyncImageLoader;
import com.wellavan.lightapp.kehu.share.model.DepInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactListSelectByDepartmentListAdapter  extends BaseAdapter {
 /**
  * Every node in depth-first pre-order, parents before children; never filtered, so selection and
  * re-filtering both work from it.
  */
 private List<DepInfo> allsCache = new ArrayList<DepInfo>();
 /**
  * Rows currently shown, a subset of allsCache in the same order.
  */
 private List<DepInfo> alls = new ArrayList<DepInfo>();
 private LayoutInflater lif;
 private Context con;
 private ContactListSelectByDepartmentListAdapter oThis=this;
 /**
  * -1 means no icon was set, and getView then leaves the image untouched.
  */
 private int expandedIcon = -1;
 private int collapsedIcon = -1;
 private IMAsyncImageLoader asyncImageLoader;
 public ContactListSelectByDepartmentListAdapter(Context con, List<DepInfo> rootNode) {
 this.con = con; lif = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE); asyncImageLoader=new IMAsyncImageLoader(con); addNode(rootNode); 
 } 
 
 /**
  * Appends each node and recurses into its children before the next sibling: for root R with
  * children A and B, where A has child A1, both lists read R, A, A1, B. At first alls holds every
  * node whatever its expanded state.
  */
 private void addNode(List<DepInfo> node) { 
 for (int i = 0; i < node.size(); i++) 
 { alls.add(node.get(i)); allsCache.add(node.get(i)); addNode(node.get(i).getChildren()); 
 } 
 } 
 
 /**
  * Scans allsCache, so checked nodes hidden under collapsed parents are returned too, in tree
  * order.
  */
 public List<DepInfo> getSeletedNodes() { 
 List<DepInfo> nodes = new ArrayList<DepInfo>(); 
 for (int i = 0; i < allsCache.size(); i++) { 
 DepInfo n = allsCache.get(i); 
 if (n.isChecked()) nodes.add(n); 
 } 
 return nodes; 
 } 
 /**
  * Keeps roots and nodes whose isParentCollapsed() is false, in cache order; which nodes count as
  * hidden is decided by DepInfo.
  */
 private void filterNode() { 
 alls.clear(); 
 for (int i = 0; i < allsCache.size(); i++) { 
 DepInfo n = allsCache.get(i); 
 if (!n.isParentCollapsed() || n.isRoot()) { 
 alls.add(n); 
 } 
 } 
 } 
 public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) { 
 this.expandedIcon = expandedIcon; 
 this.collapsedIcon = collapsedIcon; 
 } 
 
 /**
  * Shallower nodes are marked expanded, those at the level collapsed, deeper ones hidden: with
  * level 1, level-0 nodes are expanded, level-1 nodes shown collapsed and level-2 nodes left out.
  */
 public void setExpandLevel(int level) { 
	 alls.clear();
	 for (int i = 0; i < allsCache.size(); i++) 
	 { DepInfo n = allsCache.get(i);
	 	if (n.getLevel() <= level) { 
 			if (n.getLevel() < level) n.setExpanded(true);
 				else n.setExpanded(false); alls.add(n); 
 		}
 	}
	 notifyDataSetChanged(); 
 }
 
 public class ViewHolder{
	 ImageView im_contactlistselectbydepartment_listview_iv;
	 TextView im_contactlistselectbydepartment_listview_tv;
	 ImageView im_contactlistselectbydepartment_listview_iv_pic;
	 ImageView im_contactlistselectbydepartment_listview_iv_right;
	 ImageView im_contactlistselectbydepartment_listview_iv_noim;
 }
 
 /**
  * Handles a tap on visible row position; a node that is both non-leaf and a person is toggled and
  * also opens the detail screen.
  */
 public void ExpandOrCollapse(int position) { 
 DepInfo n = alls.get(position); 
 if (n != null) {
	 	if (!n.isLeaf()) { 
	 		// Flipping the flag alone changes nothing on screen; filterNode must rebuild alls
	 		// before the notify.
	 		n.setExpanded(!n.isExpanded()); 
	 		filterNode();
	 		notifyDataSetChanged(); 
	 	}
	 	if(n.isMan()){
	 		// con must be an Activity, since it is cast below to start the screen for a result.
	 		Intent intent = new Intent(con,ContactPersonnelDetailsActivity.class);
			String tenantId = CustomLoginGlobal.getGlobal().getLoginTenantId(con);
			String userId = n.getId();
			String userName = n.getName();
			String job = n.getJob();
			String phone = n.getMobile();
			String tel = n.getTel();
			String pic_url = n.getPic_url();
			String imuser_flag = n.getImuser_flag();
			// The chat name joins tenant and user id with an underscore, e.g. "T_42".
			intent.putExtra("toChatUsername", tenantId + "_"+ userId);
			intent.putExtra("userName", userName);
			intent.putExtra("userId", userId);
			intent.putExtra("department", OfflineDataManager.getInstance(con).GetDeptNameById(n.getDept_id()));
			intent.putExtra("emp_position", n.getEmp_position());
			intent.putExtra("phone", phone);
			intent.putExtra("tel", tel);
			intent.putExtra("pic_url", pic_url);
			// Sending is turned off for the logged-in user's own entry and for anyone whose
			// imuser_flag is not "1"; otherwise the extra is never set.
			if(CustomLoginGlobal.getGlobal().getLoginUserId(con).equals(userId)){
				intent.putExtra("sendable",false);
			}
			if(!("1".equals(imuser_flag))){
				intent.putExtra("sendable",false);
			}
			((Activity) con).startActivityForResult(intent,IMConfig.IM_REQUEST_CONTACTLISTSELECTBYDEPARTMENTACTIVITY_CONTACTPERSONNELDETAILSACTIVITY);
			((Activity) con).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	 	}
 } 
 } 
 @Override 
 public int getCount() { 
	 return alls.size(); 
 } 
 @Override 
 public Object getItem(int position) { 
	 return alls.get(position); 
 } 
 @Override 
 public long getItemId(int position) { 
	 return position; 
 } 
 
 /**
  * Rows are recycled, so visibility, image, padding and background are reset on every call for the
  * current node.
  */
 @Override 
 public View getView(int position, View view, ViewGroup parent) { 
 ViewHolder holder;
 if (view == null) { 
    view = lif.inflate(R.layout.im_contactlistselectbydepartment_listview_item, null); 
    holder = new ViewHolder();
    holder.im_contactlistselectbydepartment_listview_tv = (TextView) view.findViewById(R.id.im_contactlistselectbydepartment_listview_tv);
    holder.im_contactlistselectbydepartment_listview_iv = (ImageView) view.findViewById(R.id.im_contactlistselectbydepartment_listview_iv);
    holder.im_contactlistselectbydepartment_listview_iv_pic = (ImageView) view.findViewById(R.id.im_contactlistselectbydepartment_listview_iv_pic);
    holder.im_contactlistselectbydepartment_listview_iv_right = (ImageView) view.findViewById(R.id.im_contactlistselectbydepartment_listview_iv_right);
    holder.im_contactlistselectbydepartment_listview_iv_noim = (ImageView) view.findViewById(R.id.im_contactlistselectbydepartment_listview_iv_noim);
    view.setTag(holder);
 }else{
	holder = (ViewHolder)view.getTag();
 }
 final DepInfo n = alls.get(position);
 if (n != null) {
	 // Each widget is tagged with its node so the avatar callback can check the row still shows
	 // it.
	 holder.im_contactlistselectbydepartment_listview_iv_right.setTag(n);
	 holder.im_contactlistselectbydepartment_listview_tv.setTag(n);
	 holder.im_contactlistselectbydepartment_listview_iv_pic.setTag(n);
	 holder.im_contactlistselectbydepartment_listview_iv_noim.setTag(n);
	 if(holder.im_contactlistselectbydepartment_listview_iv_right.getTag()!=null&&holder.im_contactlistselectbydepartment_listview_iv_right.getTag().equals(n)){
		 if(n.isMan()){
			 holder.im_contactlistselectbydepartment_listview_iv_right.setVisibility(View.VISIBLE);
		 }else{
			 holder.im_contactlistselectbydepartment_listview_iv_right.setVisibility(View.GONE);
		 }
	 }
	 holder.im_contactlistselectbydepartment_listview_tv.setText(n.getName());
	 if(holder.im_contactlistselectbydepartment_listview_tv.getTag()!=null&&holder.im_contactlistselectbydepartment_listview_tv.getTag().equals(n)){
		 // Leaf nodes that are not people get 62 px left padding on the name; all others get none.
		 if(n.isLeaf()&&!n.isMan()){
			 holder.im_contactlistselectbydepartment_listview_tv.setPadding(62, 0, 0, 0);
		 }else{
			 holder.im_contactlistselectbydepartment_listview_tv.setPadding(0, 0, 0, 0);
		 }
	 }
	 if(view.getTag()!=null&&view.getTag().equals(holder)){
		 // People on leaf rows use the employee background selector; every other row uses the
		 // department one.
		 if(n.isLeaf()&&n.isMan()){
			 view.setBackgroundResource(R.drawable.share_lv_emp_item_bg_selector);
		 }else{
			 view.setBackgroundResource(R.drawable.share_lv_dep_item_bg_selector);
		 }
	 }
	// The expand icon appears only on non-leaf rows, picked by expanded state; an icon left at -1
	// keeps whatever image the view had.
	if (n.isLeaf())
 		holder.im_contactlistselectbydepartment_listview_iv.setVisibility(View.GONE);
 	else { 
	 	holder.im_contactlistselectbydepartment_listview_iv.setVisibility(View.VISIBLE);
	 	if (n.isExpanded()) { 
	 		if (expandedIcon != -1) 
	 			holder.im_contactlistselectbydepartment_listview_iv.setImageResource(expandedIcon); 
	 	}
	 	else { 
	 		if (collapsedIcon != -1) 
	 			holder.im_contactlistselectbydepartment_listview_iv.setImageResource(collapsedIcon); }
	} 
	// Indents 35 px per level, e.g. 70 px at level 2.
	view.setPadding(n.getLevel() * 35, 3, 3, 3);
	if(n.isMan()){
		holder.im_contactlistselectbydepartment_listview_iv_pic.setVisibility(View.VISIBLE);
		// Only a pic_url of exactly "1" fetches from base/tenant/user/face/user.jpg; a returned
		// cached drawable shows at once, otherwise the default avatar stays until the callback.
		if(n.getPic_url() != null && "1".equals(n.getPic_url())){
			String images_url=CustomLoginGlobal.getGlobal().getImageViewUrl(con);
			String tenantid=CustomLoginGlobal.getGlobal().getLoginTenantId(con);
			String userId=n.getId();
			String path=images_url+"/"+tenantid+"/"+userId+"/face/"+userId+".jpg";
			// Final copy of the holder for the anonymous callback to capture.
			final ViewHolder holder1 = holder;
			Drawable cachedImage = asyncImageLoader.loadDrawable(path, new ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// Ignores the result when the recycled view now holds another node.
					if(holder1.im_contactlistselectbydepartment_listview_iv_pic.getTag()!=null&&holder1.im_contactlistselectbydepartment_listview_iv_pic.getTag().equals(n)){
						if (imageDrawable == null) {
							holder1.im_contactlistselectbydepartment_listview_iv_pic.setImageResource(R.drawable.im_default_avatar);
						}else{
							holder1.im_contactlistselectbydepartment_listview_iv_pic.setImageDrawable(imageDrawable);
						}
					}
				}
			});
			if (cachedImage != null) {
				holder.im_contactlistselectbydepartment_listview_iv_pic.setImageDrawable(cachedImage);
			} else {
				holder.im_contactlistselectbydepartment_listview_iv_pic.setImageResource(R.drawable.im_default_avatar);
			}
		}else{
			holder.im_contactlistselectbydepartment_listview_iv_pic.setImageResource(R.drawable.im_default_avatar);
		}
		
	}else{
		holder.im_contactlistselectbydepartment_listview_iv_pic.setVisibility(View.GONE);
	}
	if(holder.im_contactlistselectbydepartment_listview_iv_noim.getTag()!=null&&holder.im_contactlistselectbydepartment_listview_iv_noim.getTag().equals(n)){
		// For people, flag "1" hides the status icon, "3" shows the low-version icon and anything
		// else the no-IM icon; non-people never show it.
		if(n.isMan()){
			if("1".equals(n.getImuser_flag())){
				holder.im_contactlistselectbydepartment_listview_iv_noim.setVisibility(View.GONE);
			}else if("3".equals(n.getImuser_flag())){
				holder.im_contactlistselectbydepartment_listview_iv_noim.setImageResource(R.drawable.im_contactlist_listview_iv_lowversion);
				holder.im_contactlistselectbydepartment_listview_iv_noim.setVisibility(View.VISIBLE);
			}else{
				holder.im_contactlistselectbydepartment_listview_iv_noim.setImageResource(R.drawable.im_contactlist_listview_iv_noim);
				holder.im_contactlistselectbydepartment_listview_iv_noim.setVisibility(View.VISIBLE);
			}
		}else{
			holder.im_contactlistselectbydepartment_listview_iv_noim.setVisibility(View.GONE);
		}
	}
} 
return view; 
} 
}
