/*
 * Shows a tree of DepInfo nodes (departments and people) as a flat Android list with checkboxes
 * for picking several at once. The constructor walks the tree depth-first into allsCache, which
 * holds every node, and alls, which holds the rows on screen, and pre-checks nodes whose ids are
 * in the given list. Expanding, collapsing or setting a level rebuilds alls from allsCache. A
 * checkbox click spreads the checked state down to descendants and up to ancestors, then counts
 * the selection and relabels the top-bar button of DirectoryDepartmentSelectMultiModeActivity.
 * getView binds each row's checkbox, indent, background, folder icon and an avatar that may load
 * asynchronously.
 */
package com.wellavan.lightapp.directory.model;

import android.content.Context;
import android.graphics.Color;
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
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.directory.DirectoryDepartmentSelectMultiModeActivity;
import com.wellavan.lightapp.kehu.share.model.DepInfo;
import com.wellavan.lightapp.kehu.util.CMAsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DirectoryDepartmentSelectMultiModeListAdapter extends BaseAdapter {

	/**
	 * Master list of every node in depth-first pre-order, each parent before its children;
	 * filterNode, setExpandLevel and getSeletedNodes all scan it.
	 */
	private List<DepInfo> allsCache = new ArrayList<DepInfo>();
	/**
	 * Rows currently shown; getCount, getItem and getView index into it, so positions always refer
	 * to visible rows only.
	 */
	private List<DepInfo> alls = new ArrayList<DepInfo>();
	private Context mContext;
	private LayoutInflater lif;
	/**
	 * Lets the anonymous click listener call notifyDataSetChanged on this adapter.
	 */
	private DirectoryDepartmentSelectMultiModeListAdapter oThis = this;
	private boolean hasCheckBox = true;
	/**
	 * A value of -1 means no icon was configured, and getView then skips setting that image.
	 */
	private int expandedIcon = -1;
	private int collapsedIcon = -1;
	private int expandedIconSelect = -1;
	private int collapsedIconSelect = -1;
	private int leaf = -1;
	private int leafSelect = -1;
	/**
	 * No method in this class changes it, so checkbox clicks always take the cascading branch.
	 */
	private boolean isCheckNode = true;
	/**
	 * With 0 only person nodes are counted for the button label, with 1 every checked node is
	 * counted, and any other value counts none.
	 */
	private int mType = 0;

	/**
	 * rootNode must be non-null. If exitingMembers is null or empty, checked flags stay as the
	 * nodes arrived.
	 */
	public DirectoryDepartmentSelectMultiModeListAdapter(Context context,
			List<DepInfo> rootNode, List<String> exitingMembers, int type) {
		super();
		this.mContext = context;
		this.mType = type;
		this.lif = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		addNode(rootNode);
		// Each mismatch clears the flag and a match sets it and breaks, so a node ends checked
		// exactly when its id is in the list. For ids ["a","b"] and node "b": j=0 clears it, j=1
		// sets it and stops.
		if (exitingMembers != null && exitingMembers.size() > 0) {
			for (int i = 0; i < alls.size(); i++) {
				for (int j = 0; j < exitingMembers.size(); j++) {
					if (alls.get(i).getId() != null
							&& alls.get(i).getId().equals(exitingMembers.get(j))) {
						alls.get(i).setChecked(true);
						break;
					} else
						alls.get(i).setChecked(false);
				}
			}
		}

	}

	/**
	 * Recursive pre-order walk that needs getChildren to be non-null, even for leaves. Root A with
	 * children B (child C) and D yields A, B, C, D. Both lists get every node, so until a filter
	 * runs, alls shows the whole tree.
	 */
	private void addNode(List<DepInfo> node) {
		for (int i = 0; i < node.size(); i++) {
			alls.add(node.get(i));
			allsCache.add(node.get(i));
			addNode(node.get(i).getChildren());
		}
	}

	/**
	 * Sets the node and all its descendants to the same state, to any depth.
	 */
	private void checkNodeChildren(DepInfo node, boolean isChecked) {
		node.setChecked(isChecked);
		for (int i = 0; i < node.getChildren().size(); i++) {
			checkNodeChildren((DepInfo) node.getChildren().get(i), isChecked);
		}
	}

	/**
	 * Unchecking clears every ancestor up to the root. Checking marks the parent only when all of
	 * the parent's children are checked, then repeats one level higher. With parent P and children
	 * X, Y: checking X while Y is unchecked leaves P alone, and later checking Y also checks P.
	 */
	private void checkNodeParent(DepInfo node, boolean isChecked) {
		if (node != null) {
			node.setChecked(isChecked);
			if (node.getParent() != null) {
				if (isChecked) {
					boolean check = false;
					for (int i = 0; i < node.getParent().getChildren().size(); i++) {
						if (((DepInfo) node.getParent().getChildren().get(i)).isChecked() == isChecked) {
							check = true;
						} else {
							check = false;
							break;
						}
					}
					if (check)
						checkNodeParent(node.getParent(), isChecked);
				} else {
					checkNodeParent(node.getParent(), isChecked);
				}
			}
		}
	}

	/**
	 * Returns 0 for a null node, 1 if any descendant at any depth is checked, and 2 otherwise,
	 * which includes a node with no children. It stops at the first checked child and otherwise
	 * recurses into each child's subtree.
	 */
	private int getChildCheckedStatus(DepInfo node) {
		boolean hasChecked = false;
		if (node != null) {
			for (int i = 0; i < node.getChildren().size(); i++) {
				DepInfo childNode = (DepInfo) node.getChildren().get(i);
				if (hasChecked || childNode.isChecked()) {
					hasChecked = true;
				} else {
					hasChecked = false;
				}
				if (hasChecked)
					break;
				if (childNode.getChildren().size() > 0) {
					if (hasChecked || getChildCheckedStatus(childNode) == 1) {
						hasChecked = true;
					} else {
						hasChecked = false;
					}
				}
			}
			if (hasChecked) {
				return 1;
			} else {
				return 2;
			}

		}
		return 0;
	}

	/**
	 * Reads allsCache, so nodes hidden under collapsed parents are included, and the result is in
	 * tree pre-order.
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
	 * Keeps a node when it is a root or isParentCollapsed reports false, and keeps allsCache order
	 * so children stay under their parents.
	 */
	private void filterNode() {
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			DepInfo n = allsCache.get(i);
			if (n.isParentCollapsed() == false || n.isRoot() == true) {
				alls.add(n);
			}
		}
	}

	/**
	 * Takes effect at the next bind; nothing is refreshed here.
	 */
	public void setCheckBox(boolean hasCheckBox) {
		this.hasCheckBox = hasCheckBox;
	}

	/**
	 * Arguments are drawable resource ids. The Select variants are used for checked nodes, and -1
	 * for expandedIcon, collapsedIcon or leaf turns that icon off.
	 */
	public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon,
			int expandedIconSelect, int collapsedIconSelect, int leaf,
			int leafSelect) {
		this.expandedIcon = expandedIcon;
		this.collapsedIcon = collapsedIcon;
		this.expandedIconSelect = expandedIconSelect;
		this.collapsedIconSelect = collapsedIconSelect;
		this.leaf = leaf;
		this.leafSelect = leafSelect;
	}

	/**
	 * 展开级别
	 * 
	 * @param level
	 */
	public void setExpandLevel(int level) {
		// Uses depth alone and ignores isParentCollapsed. With level 1, level-0 nodes are shown
		// expanded, level-1 nodes are shown collapsed, and deeper nodes are hidden.
		alls.clear();
		for (int i = 0; i < allsCache.size(); i++) {
			DepInfo n = allsCache.get(i);
			if (n.getLevel() <= level) {
				if (n.getLevel() < level)
					n.setExpanded(true);
				else
					n.setExpanded(false);
				alls.add(n);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * 展开或折叠节点
	 * 
	 * @param position
	 */
	public void ExpandOrCollapse(int position) {
		// The position indexes alls, and leaves are ignored. After the toggle, filterNode rebuilds
		// the visible rows, so positions below this one shift.
		DepInfo n = alls.get(position);
		if (n != null) {
			if (n.isLeaf())
				return;

			n.setExpanded(!n.isExpanded());
			filterNode();

			notifyDataSetChanged();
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
		// The id is the row position, so it does not stay the same across expand or collapse.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder = null;
		// Listeners are attached only when a row view is first inflated. They read the node from
		// the checkbox tag, which is reset on every bind, so recycled rows act on their current
		// node.
		if (convertView == null) {
			convertView = lif
					.inflate(
							R.layout.directory_directoryselectbydepartmentselectmultimode_listview_item,
							null);
			holder = new ViewHolder();
			holder.directoryselectbydepartmentselectmultimode_listview_cb = (CheckBox) convertView
					.findViewById(R.id.directoryselectbydepartmentselectmultimode_listview_cb);
			
			holder.directoryselectbydepartmentselectmultimode_listview_cb
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// cb_part can trigger a click on a checkbox that binding left
							// INVISIBLE, and this makes it visible again.
							v.setVisibility(View.VISIBLE);
							DepInfo n = (DepInfo) v.getTag();
							// 选中子节点
							if (isCheckNode) {
								checkNodeChildren(n, ((CheckBox) v).isChecked());
								checkNodeParent(n, ((CheckBox) v).isChecked());
							} else {
								n.setChecked(((CheckBox) v).isChecked());
							}
							oThis.notifyDataSetChanged();
							// Counts the selection through the adapter on the activity's static
							// list view, which must hold an instance of this class for the cast to
							// succeed.
							List<DepInfo> selectDepInfos = ((DirectoryDepartmentSelectMultiModeListAdapter)DirectoryDepartmentSelectMultiModeActivity.directoryselectbydepartmentselectmultimode_lv.getAdapter()).getSeletedNodes();
							List<DepInfo> selectEmp = new ArrayList<DepInfo>();
							for (int i = 0; i < selectDepInfos.size(); i++) {
								if( mType == 0){	//选择员工，则判断是否为员工
									if(selectDepInfos.get(i).isMan()){
										selectEmp.add(selectDepInfos.get(i));
									}
								}else if(mType == 1){		//选择部门，则计入所有选中节点
									selectEmp.add(selectDepInfos.get(i));
								}
							}
							
							// With no selection the label is plain and grey. Otherwise it shows
							// the count, so three selected people give "确定(3)" in white.
							if(selectEmp.size() == 0 ){
								DirectoryDepartmentSelectMultiModeActivity.im_topbar_tv_right.setText("确定");
								DirectoryDepartmentSelectMultiModeActivity.im_topbar_tv_right.setTextColor(Color.parseColor("#999999"));
								DirectoryDepartmentSelectMultiModeActivity.im_topbar_tv_right.setBackgroundResource(R.drawable.daily_btn_no_data);
							}else{
								DirectoryDepartmentSelectMultiModeActivity.im_topbar_tv_right.setText("确定(" +selectEmp.size() + ")");
								DirectoryDepartmentSelectMultiModeActivity.im_topbar_tv_right.setTextColor(Color.WHITE);
								DirectoryDepartmentSelectMultiModeActivity.im_topbar_tv_right.setBackgroundResource(R.drawable.daily_btn_ok);
							}
							
						}
					});
			
			holder.cb_part = convertView.findViewById(R.id.cb_part);
			final ViewHolder clickHolder = holder;
			// The larger cb_part area forwards its click to the checkbox, which toggles it and
			// runs the same cascade.
			holder.cb_part.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					clickHolder.directoryselectbydepartmentselectmultimode_listview_cb.performClick();
				}
			});
			
			holder.item_divier = convertView.findViewById(R.id.item_divier);
			holder.directoryselectbydepartmentselectmultimode_listview_tv = (TextView) convertView
					.findViewById(R.id.directoryselectbydepartmentselectmultimode_listview_tv);
			holder.directoryselectbydepartmentselectmultimode_listview_iv = (ImageView) convertView
					.findViewById(R.id.directoryselectbydepartmentselectmultimode_listview_iv);
			holder.directoryselectbydepartmentselectmultimode_listview_iv_pic = (ImageView) convertView
					.findViewById(R.id.directoryselectbydepartmentselectmultimode_listview_iv_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final DepInfo n = alls.get(position);
		if (n != null) {
			// The tags tie each view to the node bound last, for the click listener and the image
			// callback.
			holder.directoryselectbydepartmentselectmultimode_listview_cb.setTag(n);
			holder.directoryselectbydepartmentselectmultimode_listview_tv.setTag(n);
			holder.directoryselectbydepartmentselectmultimode_listview_iv_pic
					.setTag(n);
			// setChecked does not fire the OnClickListener, so binding a row never starts a
			// cascade.
			holder.directoryselectbydepartmentselectmultimode_listview_cb.setChecked(n.isChecked());
			// The checkbox shows only if both the node and the adapter allow it. A non-checkable
			// node hides it as GONE, and an unchecked node with a checked descendant hides it as
			// INVISIBLE, which keeps the row layout the same.
			if (n.hasCheckBox() && hasCheckBox) {
				holder.directoryselectbydepartmentselectmultimode_listview_cb
						.setVisibility(View.VISIBLE);
				if (holder.directoryselectbydepartmentselectmultimode_listview_cb
						.getTag() != null
						&& holder.directoryselectbydepartmentselectmultimode_listview_cb
								.getTag().equals(n)) {
					if (!n.isCheckable()) {
						holder.directoryselectbydepartmentselectmultimode_listview_cb
								.setVisibility(View.GONE);
					} else {
						holder.directoryselectbydepartmentselectmultimode_listview_cb
								.setVisibility(View.VISIBLE);
						if (n.isChecked()) {
							holder.directoryselectbydepartmentselectmultimode_listview_cb
									.setVisibility(View.VISIBLE);
						} else {
							if (getChildCheckedStatus(n) == 1) {
								holder.directoryselectbydepartmentselectmultimode_listview_cb
										.setVisibility(View.INVISIBLE);
							} else {
								holder.directoryselectbydepartmentselectmultimode_listview_cb
										.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			} else {
				holder.directoryselectbydepartmentselectmultimode_listview_cb
						.setVisibility(View.GONE);
			}

			holder.directoryselectbydepartmentselectmultimode_listview_tv
					.setText(n.getName());
			if (holder.directoryselectbydepartmentselectmultimode_listview_tv
					.getTag() != null
					&& holder.directoryselectbydepartmentselectmultimode_listview_tv
							.getTag().equals(n)) {
				if ((n.isLeaf() && !n.isMan())) {
					convertView.setPadding(Utils.dip2px(mContext, 50), 0, 0, 0);
				} else {
					convertView.setPadding(0, 0, 0, 0);
				}
			}
			if (convertView.getTag() != null
					&& convertView.getTag().equals(holder)) {
				// Person leaves get the employee background, and all other rows get the department
				// background.
				if (n.isLeaf() && n.isMan()) {
					convertView
							.setBackgroundResource(R.drawable.share_lv_emp_item_bg_selector);
				} else {
					convertView
							.setBackgroundResource(R.drawable.share_lv_dep_item_bg_selector);
				}
			}
			// Leaves show no icon when they are people or when no leaf icon is set. Otherwise the
			// icon follows the checked state.
			if (n.isLeaf()) {
				if (this.leaf == -1 || n.isMan()) {
					holder.directoryselectbydepartmentselectmultimode_listview_iv
							.setVisibility(View.GONE);
				} else {
					holder.directoryselectbydepartmentselectmultimode_listview_iv
							.setVisibility(View.VISIBLE);
					if (n.isChecked()) {
						holder.directoryselectbydepartmentselectmultimode_listview_iv
								.setImageResource(leafSelect);
					} else {
						holder.directoryselectbydepartmentselectmultimode_listview_iv
								.setImageResource(leaf);
					}
				}
			} else {
				holder.directoryselectbydepartmentselectmultimode_listview_iv
						.setVisibility(View.VISIBLE);
				if (n.isExpanded()) {
					if (this.expandedIcon != -1) {
						if (n.isChecked()) {
							holder.directoryselectbydepartmentselectmultimode_listview_iv
									.setImageResource(expandedIconSelect);
						} else {
							holder.directoryselectbydepartmentselectmultimode_listview_iv
									.setImageResource(expandedIcon);
						}

					}
				} else {
					if (this.collapsedIcon != -1) {
						if (n.isChecked()) {
							holder.directoryselectbydepartmentselectmultimode_listview_iv
									.setImageResource(collapsedIconSelect);
						} else {
							holder.directoryselectbydepartmentselectmultimode_listview_iv
									.setImageResource(collapsedIcon);
						}
					}
				}
			}

			// Indents 20dp per level, so level 2 gets 40dp converted to pixels, plus 3px on the
			// other sides.
			convertView.setPadding(Utils.dip2px(mContext, n.getLevel() * 20),3,3,3);

			// Top-level rows get a full-width divider, and nested rows inset it by 10dp.
			if (n.getLevel() == 0) {
				holder.item_divier.setPadding(0, 0, 0, 0);
			} else {
				holder.item_divier.setPadding(Utils.dip2px(mContext, 10), 0, 0,
						0);
			}

			if (n.isMan()) {
				holder.directoryselectbydepartmentselectmultimode_listview_iv_pic
						.setVisibility(View.VISIBLE);
				// A pic_url of "1" marks that an avatar exists. The URL is built as
				// base/tenant/userId/face/userId.jpg from the login globals.
				if (n.getPic_url() != null && "1".equals(n.getPic_url())) {
					CMAsyncImageLoader asyncImageLoader = new CMAsyncImageLoader(
							mContext);
					String images_url = CustomLoginGlobal.getGlobal()
							.getImageViewUrl(mContext);
					String tenantid = CustomLoginGlobal.getGlobal()
							.getLoginTenantId(mContext);
					String userId = n.getId();
					String imgUrl = images_url + "/" + tenantid + "/" + userId
							+ "/face/" + userId + ".jpg";
					final ViewHolder imageHolder = holder;
					// loadDrawable returns an image at once or null, and may call back later. The
					// callback checks that the tag still equals n, so an image that arrives after
					// the row has been reused is dropped.
					Drawable cachedImage = asyncImageLoader.loadDrawable(
							imgUrl, new ImageCallback() {
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									if (imageHolder.directoryselectbydepartmentselectmultimode_listview_iv_pic
											.getTag() != null
											&& imageHolder.directoryselectbydepartmentselectmultimode_listview_iv_pic
													.getTag().equals(n)) {
										// A failed load falls back to the default avatar.
										if (imageDrawable == null) {
											imageHolder.directoryselectbydepartmentselectmultimode_listview_iv_pic
													.setImageResource(R.drawable.im_default_avatar);
										} else {
											imageHolder.directoryselectbydepartmentselectmultimode_listview_iv_pic
													.setImageDrawable(imageDrawable);
										}
									}
								}
							});
					if (cachedImage != null) {
						holder.directoryselectbydepartmentselectmultimode_listview_iv_pic
								.setImageDrawable(cachedImage);
					} else {
						holder.directoryselectbydepartmentselectmultimode_listview_iv_pic
								.setImageResource(R.drawable.im_default_avatar);
					}
				} else {
					holder.directoryselectbydepartmentselectmultimode_listview_iv_pic
							.setImageResource(R.drawable.im_default_avatar);
				}

			} else {
				holder.directoryselectbydepartmentselectmultimode_listview_iv_pic
						.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Caches the child views of one row view so recycled rows skip findViewById.
	 */
	public class ViewHolder {
		CheckBox directoryselectbydepartmentselectmultimode_listview_cb;
		TextView directoryselectbydepartmentselectmultimode_listview_tv;
		ImageView directoryselectbydepartmentselectmultimode_listview_iv;
		ImageView directoryselectbydepartmentselectmultimode_listview_iv_pic;
		View cb_part;
		View item_divier;
	}
}
