/*
 * Displays a department tree as a flat, indented, expandable list with check boxes. The
 * constructor flattens the tree once into a full list. Expanding, collapsing or setting an expand
 * level rebuilds the visible list from that full list and notifies the view. Ticking a row
 * cascades the check down to descendants and up to ancestors. It then asks the
 * department-selection activity's list adapter for the selected nodes and shows or hides that
 * activity's confirm label with the count. Rows whose node reports isMan show an avatar loaded
 * asynchronously from an image server path.
 */
package com.welmerex.dailyreport.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.CopyScopeSelectByDepartmentActivity;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.share.model.DepInfo;
import com.wellavan.lightapp.kehu.util.CMAsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CopyScopeSelectByDepartmentListAdapter extends BaseAdapter {
    private Context con;
    /**
     * Every node of the tree in pre-order, parents before their children; the source for
     * filtering, selection and expand-level changes.
     */
    private List<DepInfo> allsCache = new ArrayList<DepInfo>();
    /**
     * Rows currently shown; getCount, getItem and getView index into this list, so positions are
     * visible-row positions, not tree positions.
     */
    private List<DepInfo> alls = new ArrayList<DepInfo>();
    private LayoutInflater lif;
    /**
     * Reference to the adapter for use inside the check box's anonymous click listener, where this
     * would mean the listener.
     */
    private CopyScopeSelectByDepartmentListAdapter oThis = this;
    /**
     * Adapter-wide switch, combined with each node's own hasCheckBox; see setCheckBox.
     */
    private boolean hasCheckBox = true;
    /**
     * Drawable resource ids for the expander icon; -1 means the image view's current image is left
     * untouched.
     */
    private int expandedIcon = -1;
    private int collapsedIcon = -1;
    /**
     * When true, a click cascades the check state through the subtree and up to ancestors; when
     * false only the clicked node changes.
     */
    private boolean isCheckNode = true;

    public CopyScopeSelectByDepartmentListAdapter(Context context,
        List<DepInfo> rootNode) {
        this.con = context;
        lif = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Fills both lists from the roots, so every node is visible until setExpandLevel or a
        // toggle filters them.
        addNode(rootNode);
    }

    /**
     * Pre-order walk: for roots A and C where A has child B, the order is A, B, C. Children
     * therefore always follow their parent, and filterNode keeps that order.
     */
    private void addNode(List<DepInfo> node) {
        for (int i = 0; i < node.size(); ++i) {
            alls.add(node.get(i));
            allsCache.add(node.get(i));
            addNode(node.get(i).getChildren());
        }
    }

    /**
     * Recursively sets the same state on the node and every descendant.
     */
    private void checkNodeChildren(DepInfo node, boolean isChecked) {
        node.setChecked(isChecked);
        for (int i = 0; i < node.getChildren().size(); ++i) {
            checkNodeChildren((DepInfo) node.getChildren().get(i), isChecked);
        }
    }

    /**
     * Sets the node, then walks up. Unchecking always clears every ancestor up to the root.
     * Checking only ticks the parent once all of its children are checked, and then repeats the
     * test one level up.
     */
    private void checkNodeParent(DepInfo node, boolean isChecked) {
        if (node != null) {
            node.setChecked(isChecked);
            if (node.getParent() != null) {
                // 只有在子节点全部被勾上的时候才勾上父节点
                if (isChecked) {
                    // Each sibling, including this node which was just set, must be checked; the
                    // first unchecked one breaks out with check false. Example: with children X
                    // and Y, ticking X while Y is clear leaves the parent as it was, and ticking Y
                    // afterwards ticks the parent.
                    boolean check = false;
                    for (int i = 0; i < node.getParent().getChildren()
                            .size(); ++i) {
                        if (!(((DepInfo) node.getParent().getChildren().get(i))
                                .isChecked() == isChecked)) {
                            check = false;
                            break;
                        } else {
                            check = true;
                        }
                    }
                    if (check) {
                        checkNodeParent(node.getParent(), isChecked);
                    }
                } else {
                    checkNodeParent(node.getParent(), isChecked);
                }

            }
        }
    }

    /**
     * Scans the whole tree, not just the visible rows, and returns the highest checked node of
     * each checked branch. A checked node is reported only if it has no parent or its parent is
     * unchecked. Example: department P checked with children X and Y checked yields just P. A
     * checked node with id "-1" is replaced by all of its children, whatever their own state.
     */
    public List<DepInfo> getSeletedNodes() {
        List<DepInfo> nodes = new ArrayList<DepInfo>();
        for (int i = 0; i < allsCache.size(); ++i) {
            DepInfo n = allsCache.get(i);
            if ((n.isChecked() && "-1".equals(n.getId()))) {
                nodes.addAll(n.getChildren());
            } else if (((n.isChecked() && n.getParent() == null) || (n
                    .isChecked() && !n.getParent().isChecked()))) {
                nodes.add(n);
            }

        }

        return nodes;
    }
    
    /**
     * Rebuilds the visible rows in tree order, keeping roots and nodes whose isParentCollapsed is
     * false; after a toggle this drops hidden descendants or brings them back.
     */
    private void filterNode() {
        alls.clear();
        for (int i = 0; i < allsCache.size(); ++i) {
            DepInfo n = allsCache.get(i);
            if (!n.isParentCollapsed() || n.isRoot()) {
                alls.add(n);
            }
        }
    }

    /**
     * 设置是否要显示checkbox
     * 
     * @param hasCheckBox false:不显示CheckBox true:显示CheckBox(默认)
     */
    public void setCheckBox(boolean hasCheckBox) {
        this.hasCheckBox = hasCheckBox;
    }

    /**
     * 设置展开折叠图标
     * 
     * @param expandedIcon The resource identifier of the icon for the folder's
     *            expanded state, or -1 if no icon.
     * @param collapsedIcon The resource identifier of the icon for the folder's
     *            collapsed state, or -1 if no icon.
     */
    public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
        this.expandedIcon = expandedIcon;
        this.collapsedIcon = collapsedIcon;
    }

    /**
     * 设置展开几级树，实际显示的层数比这个参数多1
     * 
     * @param level 展开的层级
     */
    public void setExpandLevel(int level) {
        // Selects by level alone, unlike filterNode: nodes below level are marked expanded, nodes
        // exactly at level are shown collapsed, and deeper ones are hidden. Example with level 1:
        // level 0 nodes are expanded and level 1 nodes collapsed, so a tree whose roots have level
        // 0 shows two layers.
        alls.clear();
        for (int i = 0; i < allsCache.size(); ++i) {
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
     * Position is a visible-row index; null rows and leaves are ignored, otherwise the expanded
     * flag flips and the visible list is rebuilt.
     */
    public void ExpandOrCollapse(int position) {
        DepInfo n = alls.get(position);
        if (n != null && !n.isLeaf()) {
            n.setExpanded(!n.isExpanded());
            filterNode();
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return alls.size();
    }

    public Object getItem(int position) {
        return alls.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds one visible row, reusing recycled views through ViewHolder. The check box listener is
     * attached only when a view is inflated, so it reads its node from the box's tag, which is
     * reset on every bind.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = lif
                    .inflate(R.layout.daily_activity_copy_scope_selectbydepartment_listview_item,
                                        null);
            holder = new ViewHolder();
            holder.daily_activity_copy_scope_selectbydepartment_listview_cb = (CheckBox)convertView.findViewById(R.id.daily_activity_copy_scope_selectbydepartment_listview_cb);
            holder.daily_activity_copy_scope_selectbydepartment_listview_cb
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The tag holds the node bound most recently to this recycled row, not
                            // the one present when the listener was created.
                            DepInfo n = (DepInfo) v.getTag();
                            if (isCheckNode) {
                                checkNodeChildren(n,
                                        ((CheckBox) v).isChecked());
                                checkNodeParent(n, ((CheckBox) v).isChecked());
                            } else {
                                n.setChecked(((CheckBox) v).isChecked());
                            }
                            // Redraws all rows so that cascaded changes to other nodes become
                            // visible.
                            oThis.notifyDataSetChanged();
                            // Reads the selection through the activity's static list view adapter
                            // rather than this instance. It then shows a confirm label with the
                            // count, e.g. three selected gives 确定(3), or hides the label when
                            // nothing is selected.
                            List<DepInfo> selectDepInfos =  ((CopyScopeSelectByDepartmentListAdapter)CopyScopeSelectByDepartmentActivity.daily_activity_copy_scope_selectbydepartment_lv.getAdapter()).getSeletedNodes();
							List<DepInfo> selectEmp = new ArrayList<DepInfo>();
							for (int i = 0; i < selectDepInfos.size(); i++) {
								selectEmp.add((DepInfo) selectDepInfos.get(i));
							}
							// 更新选中状态和数量
							if (selectEmp.size() > 0) {
								CopyScopeSelectByDepartmentActivity.topbar_tv_right.setVisibility(View.VISIBLE);
								CopyScopeSelectByDepartmentActivity.topbar_tv_right.setText("确定" + "("+
										selectEmp.size() + ")");
							} else {
								CopyScopeSelectByDepartmentActivity.topbar_tv_right.setVisibility(View.GONE);
							}
                        }
                    });
            holder.daily_activity_copy_scope_selectbydepartment_listview_tv = (TextView) convertView
                    .findViewById(R.id.daily_activity_copy_scope_selectbydepartment_listview_tv);
            holder.daily_activity_copy_scope_selectbydepartment_listview_iv = (ImageView) convertView
                    .findViewById(R.id.daily_activity_copy_scope_selectbydepartment_listview_iv);
            holder.daily_activity_copy_scope_selectbydepartment_listview_iv_pic = (ImageView) convertView
                    .findViewById(R.id.daily_activity_copy_scope_selectbydepartment_listview_iv_pic);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DepInfo n = alls.get(position);
        if (n != null) {
            // Tags tie each view to the node currently bound; the async avatar callback compares
            // against the picture view's tag.
            holder.daily_activity_copy_scope_selectbydepartment_listview_cb.setTag(n);
            holder.daily_activity_copy_scope_selectbydepartment_listview_tv.setTag(n);
            holder.daily_activity_copy_scope_selectbydepartment_listview_iv_pic.setTag(n);
            holder.daily_activity_copy_scope_selectbydepartment_listview_cb
                    .setChecked(n.isChecked());
            // The check box is shown only when both the node and the adapter allow one.
            if (n.hasCheckBox() && hasCheckBox) {
                holder.daily_activity_copy_scope_selectbydepartment_listview_cb
                        .setVisibility(View.VISIBLE);
            } else {
                holder.daily_activity_copy_scope_selectbydepartment_listview_cb
                        .setVisibility(View.GONE);
            }

            if (holder.daily_activity_copy_scope_selectbydepartment_listview_cb
                    .getTag() != null
                    && holder.daily_activity_copy_scope_selectbydepartment_listview_cb
                            .getTag().equals(n)) {
                // The node's checkable flag then decides visibility again, overriding the result
                // above.
                if (!n.isCheckable()) {
                    holder.daily_activity_copy_scope_selectbydepartment_listview_cb
                            .setVisibility(View.GONE);
                } else {
                    holder.daily_activity_copy_scope_selectbydepartment_listview_cb
                            .setVisibility(View.VISIBLE);
                }
            }

            holder.daily_activity_copy_scope_selectbydepartment_listview_tv.setText(n.getName());
            if (holder.daily_activity_copy_scope_selectbydepartment_listview_tv
                    .getTag() != null
                    && holder.daily_activity_copy_scope_selectbydepartment_listview_tv
                            .getTag().equals(n)) {
                // Leaf rows that are not isMan get 62 px of left text padding; all other rows get
                // none, which also resets recycled rows.
                if (n.isLeaf() && !n.isMan()) {
                    holder.daily_activity_copy_scope_selectbydepartment_listview_tv.setPadding(
                            62, 0, 0, 0);
                } else {
                    holder.daily_activity_copy_scope_selectbydepartment_listview_tv.setPadding(
                            0, 0, 0, 0);

                }
            }

            if (convertView.getTag() != null && convertView.getTag().equals(holder) ) {
                // Every row except a leaf isMan row uses the department background selector.
                if (!n.isLeaf() || !n.isMan()) {
                    convertView
                            .setBackgroundResource(R.drawable.share_lv_dep_item_bg_selector);
                } else {
                    convertView
                            .setBackgroundResource(R.drawable.share_lv_emp_item_bg_selector);
                }

            }

            // Leaves hide the expander. For other rows the icon is set only when a resource id was
            // given; otherwise the recycled image stays.
            if (n.isLeaf()) {
                holder.daily_activity_copy_scope_selectbydepartment_listview_iv
                        .setVisibility(View.GONE);
            } else {
                holder.daily_activity_copy_scope_selectbydepartment_listview_iv
                        .setVisibility(View.VISIBLE);
                if (n.isExpanded()) {
                    if (expandedIcon != -1) {
                        holder.daily_activity_copy_scope_selectbydepartment_listview_iv
                                .setImageResource(expandedIcon);
                    }
                } else {
                    if (collapsedIcon != -1) {
                        holder.daily_activity_copy_scope_selectbydepartment_listview_iv
                                .setImageResource(collapsedIcon);
                    }
                }
            }
            // Indents by tree level at 35 px per level, e.g. level 2 gives 70 px.
            convertView.setPadding(n.getLevel() * 35, 3, 3, 3);

            if (n.isMan()) {
                holder.daily_activity_copy_scope_selectbydepartment_listview_iv_pic.setVisibility(View.VISIBLE);
                // Only when pic_url equals "1" is a remote image requested. Its path is image
                // URL/tenant id/user id/face/user id.jpg, e.g. user 42 ends in 42/face/42.jpg. A
                // new loader is created on every bind.
                if (n.getPic_url() != null && "1".equals(n.getPic_url())) {
                    CMAsyncImageLoader asyncImageLoader = new CMAsyncImageLoader(
                            con);
                    String images_url = CustomLoginGlobal.getGlobal().getImageViewUrl(con);
                    String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(con);
                    String userId = n.getId();
                    String path = images_url + "/" + tenantid + "/" + userId
                            + "/" + "face" + "/" + userId + ".jpg";
                    // The loader may return a cached drawable at once. Otherwise the callback
                    // paints later, and only if the picture view's tag still equals this node, so
                    // a recycled row is not given another node's picture. A null result falls back
                    // to the default avatar.
                    Drawable cachedImage = asyncImageLoader.loadDrawable(
                            path, new ImageCallback() {
                                public void imageLoaded(
                                        Drawable imageDrawable,
                                        String imageUrl) {

                                    if (holder.daily_activity_copy_scope_selectbydepartment_listview_iv_pic
                                            .getTag() != null
                                            && holder.daily_activity_copy_scope_selectbydepartment_listview_iv_pic
                                                    .getTag().equals(n)) {
                                        if (imageDrawable != null) {
                                        	holder.daily_activity_copy_scope_selectbydepartment_listview_iv_pic
                                            .setImageDrawable(imageDrawable);
                                        } else {
                                        	holder.daily_activity_copy_scope_selectbydepartment_listview_iv_pic
                                            .setImageResource(R.drawable.im_default_avatar);
                                        }
                                    }

                                }
                            });
                    // Until the callback arrives, an uncached row keeps whatever image it showed
                    // before.
                    if (cachedImage != null) {
                        holder.daily_activity_copy_scope_selectbydepartment_listview_iv_pic
                                .setImageDrawable(cachedImage);
                    }
                } else {
                	// Nodes without a remote image get the default avatar.
                	holder.daily_activity_copy_scope_selectbydepartment_listview_iv_pic
                    .setImageResource(R.drawable.im_default_avatar);
                }

            } else {
                holder.daily_activity_copy_scope_selectbydepartment_listview_iv_pic.setVisibility(View.GONE);
            }

        }

        return convertView;
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    public class ViewHolder {
        CheckBox daily_activity_copy_scope_selectbydepartment_listview_cb;
        TextView daily_activity_copy_scope_selectbydepartment_listview_tv;
        ImageView daily_activity_copy_scope_selectbydepartment_listview_iv;
        ImageView daily_activity_copy_scope_selectbydepartment_listview_iv_pic;
    }

}
