/*
 * Shows a department tree with people as leaves and lets the user tick people to add to a group.
 * The constructor flattens the tree depth-first into allsCache, which keeps every node, and alls,
 * which holds only the rows on screen. setExpandLevel and ExpandOrCollapse rebuild alls from
 * allsCache and notify the list. A tick cascades through checkNode, then sets the confirm button
 * on GroupPickContactsListSelectByDepartmentActivity, through its static views, to the count of
 * checked people. Members passed in as already in the group are marked not checkable, which hides
 * their box and shows a shared marker instead.
 */
package com.wellavan.lightapp.im.contactlist.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.im.activity.AlertDialog;
import com.wellavan.lightapp.im.contactlist.GroupPickContactsListSelectByDepartmentActivity;
import com.wellavan.lightapp.kehu.share.model.DepInfo;
import com.wellavan.lightapp.kehu.util.CMAsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class GroupPickContactListSelectByDepartmentListAdapter extends BaseAdapter {

	private Context con;
	private LayoutInflater lif;
	/**
	 * Only the visible rows; the positions given to getView, getItem and ExpandOrCollapse index
	 * into this list.
	 */
	private List<DepInfo> alls = new ArrayList<DepInfo>();
	/**
	 * Every node in depth-first order, parent before children. It is never filtered, so
	 * getSeletedNodes also sees checked rows hidden under collapsed departments.
	 */
	private List<DepInfo> allsCache = new ArrayList<DepInfo>();
	/**
	 * Lets the anonymous click listener call notifyDataSetChanged on this adapter.
	 */
	private GroupPickContactListSelectByDepartmentListAdapter oThis = this;
	private boolean hasCheckBox = true;
	/**
	 * -1 means no icon was given; getView then leaves the arrow image as it was.
	 */
	private int expandedIcon = -1;
	private int collapsedIcon = -1;
	private boolean isCheckNode = true;

	public GroupPickContactListSelectByDepartmentListAdapter(Context context,
			List<DepInfo> rootNode,List<String> exitingMembers) {
		con = context;
		lif = (LayoutInflater) con.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		addNode( rootNode );
		
		//已在群成员中的人员标识不可选状态
		if(exitingMembers != null && exitingMembers.size()>0){
			// Each existing member string is split on "_" and its second part compared with the
			// node id, e.g. "x_u7" matches id "u7". A match sets checkable false and stops; each
			// mismatch before it sets true. The final value is therefore false if any member
			// matches and true otherwise. An entry without "_" throws. With a null or empty list
			// the nodes keep the checkable values they came with.
			for(int i=0;i<alls.size();i++){
				for(int j=0;j<exitingMembers.size();j++){
					if(alls.get( i ).getId() !=  null 
							&& alls.get( i ).getId().equals( exitingMembers.get( j ).split( "_" )[1] )){
						alls.get( i ).setCheckable( false );
						break;
					}else{
						alls.get( i ).setCheckable( true );
					}
				}
			}
		}
	}

	/**
	 * Preorder: a node, then its whole subtree. For example, department D holding person P and
	 * sub-department S with person Q gives D, P, S, Q. getChildren must not return null.
	 */
	private void addNode(List<DepInfo> node) {
		for (int i = 0; i < node.size(); i++) {
			alls.add( node.get( i ) );
			allsCache.add( node.get( i ) );
			addNode( (node.get( i )).getChildren() );
		}
	}

	/**
	 * People whose imuser_flag is not "1", the logged-in user, and nodes that are not checkable are
	 * always left unchecked whatever isChecked is. Recursion still reaches all descendants, so checking a department
	 * checks everyone selectable under it.
	 */
	private void checkNode(DepInfo node, boolean isChecked) {
		if ( (node.isMan() && !"1".equals( node.getImuser_flag()))
				|| (node.isMan() && CustomLoginGlobal.getGlobal().getLoginUserId(con).equals(node.getId()))
				|| !node.isCheckable() ) {
			node.setChecked( false );
		} else {
			node.setChecked( isChecked );
		}
		for (int i = 0; i < node.getChildren().size(); i++) {
			checkNode( (DepInfo) node.getChildren().get( i ), isChecked );
		}
	}

	public List<DepInfo> getSeletedNodes() {
		List<DepInfo> nodes = new ArrayList<DepInfo>();
		// Departments can be checked too; the click handler keeps only people when counting.
		for (int i = 0; i < allsCache.size(); i++) {
			DepInfo n = (DepInfo) allsCache.get( i );
			if (n.isChecked()) {
				nodes.add( n );
			}
		}
		return nodes;
	}

	private void filterNode() {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			DepInfo n = (DepInfo) allsCache.get( i );
			// Keeps roots plus nodes whose isParentCollapsed is false, in allsCache order, so the
			// tree layout is kept.
			if ( !n.isParentCollapsed() || n.isRoot() ) {
				alls.add( n );
			}
		}
	}

	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
	}

	// 只显示不超过指定层级的节点，低于该层级的节点展开
	public void setExpandLevel(int level) {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			DepInfo n = (DepInfo) allsCache.get( i );
			// For level 1: level-0 nodes are shown expanded, level-1 nodes are shown collapsed,
			// and deeper nodes are left out. The expanded flags are set here directly rather than
			// through filterNode.
			if (n.getLevel() <= level) {
				if (n.getLevel() < level) {
					n.setExpanded( true );
				} else {
					n.setExpanded( false );
				}
				alls.add( n );
			}
		}
		this.notifyDataSetChanged();
	}

	public void ExpandOrCollapse(int position) {
		DepInfo n = (DepInfo) alls.get( position );
		// Leaves are ignored. Flipping expanded and refiltering shows or hides the node's subtree.
		if (n != null && !n.isLeaf()) {
			n.setExpanded( !n.isExpanded() );
			filterNode();
			this.notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return alls.size();
	}

	@Override
	public Object getItem(int position) {
		return alls.get( position );
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;

		if (view == null) {
			view = lif.inflate( R.layout.im_grouppickcontactslistselectbydepartment_listview_item,
					null );

			holder = new ViewHolder();
			holder.im_grouppickcontactslistselectbydepartment_listview_cb = (CheckBox) view.findViewById( R.id.im_grouppickcontactslistselectbydepartment_listview_cb );
			// The listener is attached once per inflated row. It reads the node from the checkbox
			// tag, which each bind resets, so it acts on the node the row currently shows.
			holder.im_grouppickcontactslistselectbydepartment_listview_cb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DepInfo n = (DepInfo) v.getTag();
					
					// 无IM节点匹配提示
					if ( (n.isMan() && !"1".equals( n.getImuser_flag())) ){
						if("3".equals( n.getImuser_flag() )){
							holder.im_grouppickcontactslistselectbydepartment_listview_cb.setChecked( false );
							Intent in = new Intent( con, AlertDialog.class );
					        in.putExtra( "title", "提示" );
					        in.putExtra( "msg", con.getResources().getString( R.string.im_low_version ) );
					        con.startActivity( in );
						}else{
							holder.im_grouppickcontactslistselectbydepartment_listview_cb.setChecked( false );
							Intent in = new Intent( con, AlertDialog.class );
					        in.putExtra( "title", "提示" );
					        in.putExtra( "msg", con.getResources().getString( R.string.im_noim_tip ) );
					        con.startActivity( in );
						}
					// 不能添加自己节点匹配提示
					} else if(CustomLoginGlobal.getGlobal().getLoginUserId(con).equals(n.getId()) ){
						holder.im_grouppickcontactslistselectbydepartment_listview_cb.setChecked( false );
						Intent in = new Intent( con, AlertDialog.class );
				        in.putExtra( "title", "提示" );
				        in.putExtra( "msg", "不能添加自己 !" );
				        con.startActivity( in );
					} else {
						
						// isCheckNode starts true, so a tick reaches all descendants through
						// checkNode; the else branch changes only this node.
						if(isCheckNode){
							checkNode( n, ((CheckBox) v).isChecked() );
						}else{
							n.setChecked( (((CheckBox) v).isChecked()) );
						}
						oThis.notifyDataSetChanged();
						
						// Reads the selection back through the activity's static ListView adapter
						// and counts only people. For example, 3 people shows "确定(3)", and none
						// hides the button.
						List<DepInfo> selectDepInfos=((GroupPickContactListSelectByDepartmentListAdapter)GroupPickContactsListSelectByDepartmentActivity.im_grouppickcontactslistselectbydepartment_lv.getAdapter()).getSeletedNodes();
						List<DepInfo> selectEmp = new ArrayList<DepInfo>();
						for(int i=0;i<selectDepInfos.size();i++){
							if(selectDepInfos.get( i ).isMan()){
								selectEmp.add( selectDepInfos.get( i ) );
							}
						}
						if(selectEmp.size()>0){
							GroupPickContactsListSelectByDepartmentActivity.im_topbar_tv_right.setVisibility( View.VISIBLE );
							GroupPickContactsListSelectByDepartmentActivity.im_topbar_tv_right.setText( "确定("+selectEmp.size()+")" );
						}else{
							GroupPickContactsListSelectByDepartmentActivity.im_topbar_tv_right.setVisibility( View.GONE );
						}
						
					}
				}
			});
			holder.im_grouppickcontactslistselectbydepartment_listview_tv = (TextView) view.findViewById( R.id.im_grouppickcontactslistselectbydepartment_listview_tv );
			holder.im_grouppickcontactslistselectbydepartment_listview_iv = (ImageView) view.findViewById( R.id.im_grouppickcontactslistselectbydepartment_listview_iv );
			holder.im_grouppickcontactslistselectbydepartment_listview_iv_pic = (ImageView) view.findViewById( R.id.im_grouppickcontactslistselectbydepartment_listview_iv_pic );
			holder.im_grouppickcontactslistselectbydepartment_listview_iv_shared = (ImageView) view.findViewById( R.id.im_grouppickcontactslistselectbydepartment_listview_iv_shared );
			holder.im_grouppickcontactslistselectbydepartment_listview_noim = (ImageView) view.findViewById( R.id.im_grouppickcontactslistselectbydepartment_listview_noim );

			view.setTag( holder );
		} else {
			holder = (ViewHolder) view.getTag();
		}

		final DepInfo n = (DepInfo) alls.get( position );
		
		if (n != null) {
			holder.im_grouppickcontactslistselectbydepartment_listview_cb.setTag( n );
			holder.im_grouppickcontactslistselectbydepartment_listview_iv_shared.setTag( n );
			holder.im_grouppickcontactslistselectbydepartment_listview_tv.setTag( n );
			holder.im_grouppickcontactslistselectbydepartment_listview_iv_pic.setTag( n );
			holder.im_grouppickcontactslistselectbydepartment_listview_noim.setTag( n );
			
			// The checked state is restored on every bind because rows are recycled.
			holder.im_grouppickcontactslistselectbydepartment_listview_cb.setChecked( n.isChecked() );
			if ( (n.hasCheckBox()) && hasCheckBox) {
				holder.im_grouppickcontactslistselectbydepartment_listview_cb.setVisibility( View.VISIBLE );
			} else {
				holder.im_grouppickcontactslistselectbydepartment_listview_cb.setVisibility( View.GONE );
			}
			
			// The tag was just set to n, so this test passes and checkable decides the box's
			// visibility, overriding the hasCheckBox result above.
			if (holder.im_grouppickcontactslistselectbydepartment_listview_cb.getTag() != null
					&& holder.im_grouppickcontactslistselectbydepartment_listview_cb.getTag().equals( n )) {
				if(!n.isCheckable()){
					holder.im_grouppickcontactslistselectbydepartment_listview_cb.setVisibility( View.GONE );
				}else{
					holder.im_grouppickcontactslistselectbydepartment_listview_cb.setVisibility( View.VISIBLE );
				}
			}
			
			if (holder.im_grouppickcontactslistselectbydepartment_listview_iv_shared.getTag() != null
					&& holder.im_grouppickcontactslistselectbydepartment_listview_iv_shared.getTag().equals( n )) {
				// A node that isn't checkable shows the shared marker in place of its checkbox.
				if(!n.isCheckable()){
					holder.im_grouppickcontactslistselectbydepartment_listview_iv_shared.setVisibility( View.VISIBLE );
				}else{
					holder.im_grouppickcontactslistselectbydepartment_listview_iv_shared.setVisibility( View.GONE );
				}
			}
			holder.im_grouppickcontactslistselectbydepartment_listview_tv.setText( n.getName() );
			if (holder.im_grouppickcontactslistselectbydepartment_listview_tv.getTag() != null
					&& holder.im_grouppickcontactslistselectbydepartment_listview_tv.getTag().equals( n )) {
				// A leaf that is not a person, meaning a department without children, gets 52 px
				// of left text padding; every other row gets none.
				if (n.isLeaf() && !n.isMan()) {
					holder.im_grouppickcontactslistselectbydepartment_listview_tv.setPadding( 52, 0, 0, 0 );
				} else {
					holder.im_grouppickcontactslistselectbydepartment_listview_tv.setPadding( 0, 0, 0, 0 );
				}
			}

			if (view.getTag() != null && view.getTag().equals( holder )) {
				// The tag equals holder because it was set when the row was built, so the
				// person-leaf or department background is always applied.
				if (n.isLeaf() && n.isMan()) {
					view.setBackgroundResource( R.drawable.share_lv_emp_item_bg_selector );
				} else {
					view.setBackgroundResource( R.drawable.share_lv_dep_item_bg_selector );
				}
			}

			if (n.isLeaf()) {
				holder.im_grouppickcontactslistselectbydepartment_listview_iv.setVisibility( View.GONE );
			} else {
				holder.im_grouppickcontactslistselectbydepartment_listview_iv.setVisibility( View.VISIBLE );
				if (n.isExpanded()) {
					if (expandedIcon != -1) {
						holder.im_grouppickcontactslistselectbydepartment_listview_iv.setImageResource( expandedIcon );
					}
				} else {
					if (collapsedIcon != -1) {
						holder.im_grouppickcontactslistselectbydepartment_listview_iv.setImageResource( collapsedIcon );
					}
				}
			}

			// Indentation grows 20 px per level, e.g. a level-2 node starts 40 px in.
			view.setPadding( n.getLevel() * 20, 3, 3, 3 );
			
			if ( n.isMan() ) {
				holder.im_grouppickcontactslistselectbydepartment_listview_iv_pic.setVisibility( View.VISIBLE );
				
				// 显示头像
				if(n.getPic_url() != null && "1".equals( n.getPic_url() )){
					// A new loader is made for each bind. The URL has the same layout as the other
					// adapter's: image base, tenant id and user id. The callback checks that the
					// pic tag still equals n before touching the view.
					CMAsyncImageLoader asyncImageLoader = new CMAsyncImageLoader( con ); 
					String images_url = CustomLoginGlobal.getGlobal().getImageViewUrl(con);
					String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId( con );
					String userId = n.getId();
					String path = images_url + "/" + tenantid + "/" + userId + "/face/" + userId + ".jpg";
					final ViewHolder holder1 = holder;
					Drawable cachedImage = asyncImageLoader.loadDrawable( path,new ImageCallback() {
						public void imageLoaded(Drawable imageDrawable,String imageUrl) {
							if ( holder1.im_grouppickcontactslistselectbydepartment_listview_iv_pic.getTag() != null
									&& holder1.im_grouppickcontactslistselectbydepartment_listview_iv_pic.getTag().equals( n ) ) {
								if ( imageDrawable == null ) {
									holder1.im_grouppickcontactslistselectbydepartment_listview_iv_pic
											.setImageResource( R.drawable.im_default_avatar );
								} else {
									holder1.im_grouppickcontactslistselectbydepartment_listview_iv_pic
											.setImageDrawable( imageDrawable );
								}
							}
						}
					} );

					if ( cachedImage != null ) {
						holder.im_grouppickcontactslistselectbydepartment_listview_iv_pic.setImageDrawable( cachedImage );
					} else {
						holder.im_grouppickcontactslistselectbydepartment_listview_iv_pic.setImageResource( R.drawable.im_default_avatar );
					}
				}else{
					holder.im_grouppickcontactslistselectbydepartment_listview_iv_pic.setImageResource( R.drawable.im_default_avatar );
				}
				
		    } else {
		    	holder.im_grouppickcontactslistselectbydepartment_listview_iv_pic.setVisibility( View.GONE );
		    }
			//显示noIM标志
			if (holder.im_grouppickcontactslistselectbydepartment_listview_noim.getTag() != null 
					&& holder.im_grouppickcontactslistselectbydepartment_listview_noim.getTag().equals( n )) {
				// Only people get a badge: "1" hides it, "3" shows low-version, and any other
				// value shows no-IM. Departments always hide it.
				if(n.isMan()){
					if("1".equals(n.getImuser_flag())){
						holder.im_grouppickcontactslistselectbydepartment_listview_noim.setVisibility( View.GONE );
					}else if("3".equals(n.getImuser_flag())){
						holder.im_grouppickcontactslistselectbydepartment_listview_noim.setImageResource( R.drawable.im_contactlist_listview_iv_lowversion );
						holder.im_grouppickcontactslistselectbydepartment_listview_noim.setVisibility( View.VISIBLE );
					}else{
						holder.im_grouppickcontactslistselectbydepartment_listview_noim.setImageResource( R.drawable.im_contactlist_listview_iv_noim );
						holder.im_grouppickcontactslistselectbydepartment_listview_noim.setVisibility( View.VISIBLE );
					}
				} else {  // 部门
					holder.im_grouppickcontactslistselectbydepartment_listview_noim.setVisibility( View.GONE );
				}
			}
		}

		return view;
	}

	public class ViewHolder {
		CheckBox im_grouppickcontactslistselectbydepartment_listview_cb;
		TextView im_grouppickcontactslistselectbydepartment_listview_tv;
		ImageView im_grouppickcontactslistselectbydepartment_listview_iv;
		ImageView im_grouppickcontactslistselectbydepartment_listview_iv_pic;
		ImageView im_grouppickcontactslistselectbydepartment_listview_iv_shared;
		ImageView im_grouppickcontactslistselectbydepartment_listview_noim;
	}

}
