/*
 * Shows a tree of departments and people as a flat, expandable list for a ListView. The
 * constructor flattens the tree depth-first into a cache of all nodes and a list of visible rows.
 * Expand and filter calls rebuild the visible rows from the cache and then redraw. A click on a
 * department toggles it, and a click on a person opens a detail screen. getView binds each row
 * through a ViewHolder, indenting it by level and loading a person's face picture asynchronously.
 */
package com.wellavan.lightapp.directory.model;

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
import com.wellavan.lightapp.directory.DirectoryPersonnelDetailsActivity;
import com.wellavan.lightapp.kehu.share.model.DepInfo;
import com.wellavan.lightapp.kehu.util.CMAsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DirectoryDepartmentListAdapter extends BaseAdapter {
	private Context con;
	private LayoutInflater lif;
	/**
	 * allsCache holds every node in tree order, parent before its children; alls is the visible
	 * subset in the same order, and every position argument indexes alls.
	 */
	private List<DepInfo> allsCache = new ArrayList<DepInfo>();
	private List<DepInfo> alls = new ArrayList<DepInfo>();
	private DirectoryDepartmentListAdapter oThis = this;
	/**
	 * -1 means no icon was given, and getView then leaves the expand icon view's current image
	 * unchanged.
	 */
	private int expandedIcon = -1, collapsedIcon = -1;

	public DirectoryDepartmentListAdapter(Context context,
			List<DepInfo> rootNode) {
		con = context;
		lif = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Until setExpandLevel or a toggle filters the list, every node is visible, whatever its
		// expanded state.
		addNode(rootNode);
	}

	/**
	 * Pre-order recursion: a root A with children B and C, where B has child D, gives A, B, D, C.
	 * Each node's children list must be non-null, even if empty, because size() is called on it.
	 */
	private void addNode(List<DepInfo> node) {
		for (int i = 0; i < node.size(); i++) {
			alls.add(node.get(i));
			allsCache.add(node.get(i));
			addNode(node.get(i).getChildren());
		}
	}

	/**
	 * Scans the full cache, so checked nodes hidden under collapsed parents are still returned, in
	 * tree order.
	 */
	public List<DepInfo> getSeletedNodes() {
		List<DepInfo> nodes = new ArrayList<DepInfo>();

		for (int i = 0; i < allsCache.size(); i++) {
			DepInfo n = allsCache.get(i);
			if (n.isChecked()) {
				nodes.add(n);
			}
		}
		return nodes;
	}

	/**
	 * Keeps roots and nodes whose parent is not collapsed. It does not notify the view, so callers
	 * must call notifyDataSetChanged afterwards.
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
	 * With level 1, level-0 nodes are shown expanded, level-1 nodes are shown collapsed, and
	 * deeper nodes are hidden with their expanded flags left as they were.
	 */
	public void setExpandLevel(int level) {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			DepInfo n = allsCache.get(i);
			if (n.getLevel() <= level) {
				if (n.getLevel() < level) {
					n.setExpanded(true);
				} else {
					n.setExpanded(false);
				}
				alls.add(n);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * The position must come from the current visible list. A non-leaf node toggles, and a person
	 * opens details; a node that is both does both.
	 */
	public void ExpandOrCollapse(int position) {
		DepInfo n = alls.get(position);

		if (n != null) {
			if (!n.isLeaf()) {
				n.setExpanded(!n.isExpanded());
				filterNode();
				notifyDataSetChanged();
			}
			if(n.isMan()) {
				Intent intent = new Intent(con, DirectoryPersonnelDetailsActivity.class);
				intent.putExtra("id", n.getId());
				intent.putExtra("name", n.getName());
				// The department name is looked up by department id in the offline store rather
				// than taken from the node.
				String  department = OfflineDataManager.getInstance(con).GetDeptNameById(n.getDept_id());
				intent.putExtra("department", department);
				intent.putExtra("emp_position", n.getEmp_position());
				intent.putExtra("phone", n.getMobile());
				intent.putExtra("tel", n.getTel());
				intent.putExtra("pic_url", n.getPic_url());	
				// A person row casts the context to Activity for the slide transition, so this
				// adapter needs an Activity context.
				con.startActivity(intent);
				((Activity)con).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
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
		// The id equals the position, so a row's id changes whenever rows above it expand or
		// collapse.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;

		// Rows are inflated only when no recycled view is offered; otherwise the holder stored in
		// the tag is reused.
		if (convertView == null) {
			convertView = lif.inflate(
					R.layout.directory_directoryselectbydepartment_listview_item, null);

			holder = new ViewHolder();
			
			holder.directory_directoryselectbydepartment_listview_tv = (TextView) convertView
					.findViewById(R.id.directory_directoryselectbydepartment_listview_tv);
			holder.directory_directoryselectbydepartment_listview_iv = (ImageView) convertView
					.findViewById(R.id.directory_directoryselectbydepartment_listview_iv);
			
			holder.directory_directoryselectbydepartment_listview_iv_pic = (ImageView)convertView  
					.findViewById(R.id.directory_directoryselectbydepartment_listview_iv_pic);
			holder.directory_directoryselectbydepartment_listview_iv_right = (ImageView)convertView  
					.findViewById(R.id.directory_directoryselectbydepartment_listview_iv_right);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final DepInfo n = alls.get(position);

				
		if (null != n) {
			
			// Each view is tagged with the node it now shows, so the image callback can tell
			// whether a recycled view still belongs to this node when the picture arrives.
			holder.directory_directoryselectbydepartment_listview_iv_right.setTag(n);
			holder.directory_directoryselectbydepartment_listview_tv.setTag(n);
			holder.directory_directoryselectbydepartment_listview_iv_pic.setTag(n);
			if (holder.directory_directoryselectbydepartment_listview_iv_right.getTag() != null
					&& holder.directory_directoryselectbydepartment_listview_iv_right.getTag()
							.equals(n)) {
				if(n.isMan()) {
					holder.directory_directoryselectbydepartment_listview_iv_right.setVisibility(View.VISIBLE);
				} else {
					holder.directory_directoryselectbydepartment_listview_iv_right.setVisibility(View.GONE);
				}
			}

			//部门名称
			holder.directory_directoryselectbydepartment_listview_tv.setText(n.getName());

			if (holder.directory_directoryselectbydepartment_listview_tv.getTag() != null
					&& holder.directory_directoryselectbydepartment_listview_tv
							.getTag().equals(n)) {
				// A leaf department gets 62 px of left text padding; persons and non-leaf
				// departments get none.
				if (n.isLeaf() && !n.isMan()) {
					holder.directory_directoryselectbydepartment_listview_tv.setPadding(62, 0, 0, 0);
				} else {
					holder.directory_directoryselectbydepartment_listview_tv.setPadding(0, 0, 0, 0);
				}
			}

			if ((null != convertView.getTag())
					&& (convertView.getTag().equals(holder))) {
				if (n.isLeaf() && n.isMan()) {
					//加载人员list背景图
					convertView.setBackgroundResource(R.drawable.share_lv_emp_item_bg_selector);
				} else {
					//加载部门list背景图
					convertView.setBackgroundResource(R.drawable.share_lv_dep_item_bg_selector);
				}
			}

			// Leaves hide the expand icon. After this, the whole row is padded 35 px per level, so
			// level 2 starts 70 px in.
			if (n.isLeaf()) {
				holder.directory_directoryselectbydepartment_listview_iv.setVisibility(View.GONE);
			} else {
				holder.directory_directoryselectbydepartment_listview_iv.setVisibility(View.VISIBLE);
				if (n.isExpanded()) {
					if (expandedIcon != -1) {
						holder.directory_directoryselectbydepartment_listview_iv
								.setImageResource(expandedIcon);
					}
				} else {
					if (collapsedIcon != -1) {
						holder.directory_directoryselectbydepartment_listview_iv
								.setImageResource(collapsedIcon);
					}
				}
			}
			// 按层级缩进
			convertView.setPadding(n.getLevel() * 35, 3, 3, 3);
			if (n.isMan()) {
				//显示人员头像
				holder.directory_directoryselectbydepartment_listview_iv_pic.setVisibility(View.VISIBLE);
				// Only a pic_url of exactly "1" starts a load. For user 42, the URL is the image
				// base URL, then the tenant id, then 42/face/42.jpg.
				if (n.getPic_url()!= null && "1".equals(n.getPic_url())) {
					CMAsyncImageLoader asyncImageLoader = new CMAsyncImageLoader(con);
					String images_url =  CustomLoginGlobal.getGlobal().getImageViewUrl(con);				
					String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(con);														
					String userId = n.getId();
					Drawable cachedImage = asyncImageLoader.loadDrawable(images_url + "/" 
							+ tenantid + "/" 
							+ userId + "/face/" + userId + ".jpg", 
							new ImageCallback() {
										// Called after the load finishes. It only updates the view
										// if its tag still equals this node, and a null drawable
										// falls back to the default picture.
										public void imageLoaded(Drawable imageDrawable,
												String imageUrl) {
											if (holder.directory_directoryselectbydepartment_listview_iv_pic.getTag() != null
													&& holder.directory_directoryselectbydepartment_listview_iv_pic
																.getTag().equals(n)) {
												if (imageDrawable == null) {
													holder.directory_directoryselectbydepartment_listview_iv_pic
														.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
												} else {
													holder.directory_directoryselectbydepartment_listview_iv_pic
															.setImageDrawable(imageDrawable);

												}
											}
										}
									});

					// A drawable that is already loaded is shown at once. Otherwise the default
					// picture is shown until the callback sets it later.
					if (cachedImage != null) {
						holder.directory_directoryselectbydepartment_listview_iv_pic.setImageDrawable(cachedImage);
					} else {
						holder.directory_directoryselectbydepartment_listview_iv_pic
							.setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
					}
				} else {
					// A person without a loadable picture gets the default face.
					holder.directory_directoryselectbydepartment_listview_iv_pic.
						setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
				}
			} else {
				//部门不显示图片控件
				holder.directory_directoryselectbydepartment_listview_iv_pic.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Caches the four child views looked up once per inflated row, so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		ImageView directory_directoryselectbydepartment_listview_iv_right;
		ImageView directory_directoryselectbydepartment_listview_iv_pic;
		TextView directory_directoryselectbydepartment_listview_tv;
		ImageView directory_directoryselectbydepartment_listview_iv;
	}

}
