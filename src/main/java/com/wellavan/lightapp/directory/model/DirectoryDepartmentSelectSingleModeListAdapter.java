/*
 * Shows a department tree as a flat, indented ListView from which one person can be picked. The
 * constructor flattens the roots depth-first into allsCache, the full list, and alls, the rows
 * actually shown; getCount, getItem and getView read only alls. ExpandOrCollapse and
 * setExpandLevel rebuild alls from allsCache and then ask the list to redraw. Tapping an isMan()
 * row hands that node's id and name back to the calling Activity and closes it, so the Context
 * passed in must be an Activity.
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

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.share.model.DepInfo;
import com.wellavan.lightapp.kehu.util.CMAsyncImageLoader;

import java.util.ArrayList;
import java.util.List;

public class DirectoryDepartmentSelectSingleModeListAdapter extends BaseAdapter {

    /**
     * Every node of the tree in depth-first order, with parents before their children. Nothing is
     * ever removed from it after construction. Visible-row rebuilds and the selection scan both
     * read from it.
     */
    private List<DepInfo> allsCache = new ArrayList<DepInfo>();
    /**
     * The rows currently displayed, kept as a subsequence of allsCache in the same order.
     * Positions passed to getItem, getView and ExpandOrCollapse index into this list, so they
     * shift whenever it is rebuilt.
     */
    private List<DepInfo> alls = new ArrayList<DepInfo>();
    private LayoutInflater lif;
    private Context con;
    private DirectoryDepartmentSelectSingleModeListAdapter oThis = this;
    /**
     * Drawable resource ids for the arrow on non-leaf rows. The value -1 means no id was set, and
     * getView then leaves the arrow ImageView's image as it was.
     */
    private int expandedIcon = -1;
    private int collapsedIcon = -1;

    /**
     * @param context
     * @param rootNode
     *            根节点列表，整棵树会被展开为平铺列表
     */
    public DirectoryDepartmentSelectSingleModeListAdapter(Context context,
                                                          List<DepInfo> rootNode) {
        con = context;
        lif = (LayoutInflater) con
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Until an expand method runs, every node is visible, whatever its expanded flag says.
        addNode(rootNode);
    }

    /**
     * Pre-order walk: each node is added to both lists before its children, which keeps a parent
     * directly ahead of its subtree. Every getChildren() must return a list (empty for leaves),
     * because the recursive call sizes it without a null check.
     */
    private void addNode(List<DepInfo> node) {
        for (int i = 0; i < node.size(); i++) {
            alls.add(node.get(i));
            allsCache.add(node.get(i));
            addNode(node.get(i).getChildren());
        }
    }

    /**
     * Scans the whole tree, not just the visible rows, so checked nodes inside collapsed branches
     * are returned too. Results follow allsCache order, and the list is empty when nothing is
     * checked.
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

    // 用于取展开收缩状态的
    private void filterNode() {
        // Rebuilds alls from scratch in allsCache order. A node stays when isParentCollapsed() is
        // false or when it is a root, so roots always remain. It does not notify the list, so
        // callers must call notifyDataSetChanged afterwards.
        alls.clear();
        for (int i = 0; i < allsCache.size(); i++) {
            DepInfo n = allsCache.get(i);
            if (!n.isParentCollapsed() || n.isRoot()) {
                alls.add(n);
            }
        }
    }

    /**
     * These ids are read only inside getView, so set them before rows are drawn or follow the call
     * with notifyDataSetChanged.
     */
    public void setExpandedCollapsedIcon(int expandedIcon, int collapsedIcon) {
        this.expandedIcon = expandedIcon;
        this.collapsedIcon = collapsedIcon;
    }

    public void setExpandLevel(int level) {
        // Shows every node whose level is at most the given one and hides the rest. Nodes above
        // that depth are marked expanded and nodes exactly at it collapsed, so the arrows match
        // what is shown. For example, with level 1 a level-0 node is shown expanded, a level-1
        // node is shown collapsed, and a level-2 node is dropped.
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

    public void ExpandOrCollapse(int position) {
        // position is a row index into alls as currently displayed. A non-leaf row flips its
        // expanded flag, and the visible list is then rebuilt and redrawn. A null entry does
        // nothing.
        DepInfo n = (DepInfo) alls.get(position);

        if (n != null) {
            if (!n.isLeaf()) {
                n.setExpanded(!n.isExpanded());
                this.filterNode();
                this.notifyDataSetChanged();
            }

            // This check runs after the toggle, not instead of it, so a non-leaf isMan() node is
            // toggled and then returned to the caller.
            if (n.isMan()) {
                back(n.getId(), n.getName());
            }
        }
    }

    private void back(String empid, String empname) {
        // Puts the picked id and name under the extras "empid" and "empname", sets RESULT_OK,
        // finishes the Activity and applies the slide transition right after finish. Casting con
        // throws ClassCastException if the adapter was built with a Context that is not an
        // Activity.
        Intent intentdata = new Intent();
        intentdata.putExtra("empid", empid);
        intentdata.putExtra("empname", empname);
        ((Activity) con).setResult(Activity.RESULT_OK, intentdata);

        ((Activity) con).finish();
        ((Activity) con).overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_right_out);
    }

    public int getCount() {
        return alls.size();
    }

    public Object getItem(int pos) {
        return alls.get(pos);
    }

    public long getItemId(int position) {
        // Row ids are just positions in alls, so they change whenever rows are expanded or
        // collapsed.
        return position;
    }

    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;

        // A new row is inflated and given a ViewHolder tag only when view is null; otherwise the
        // cached holder is reused. Because rows are recycled, each view touched below must be set
        // in every branch.
        if (view == null) {

            view = lif
                    .inflate(
                            R.layout.directory_directoryselectbydepartmentselectsinglemode_listview_item,
                            null);
            holder = new ViewHolder();

            holder.directory_directoryselectbydepartmentselectsinglemode_listview_tv = (TextView) view
                    .findViewById(R.id.directory_directoryselectbydepartmentselectsinglemode_listview_tv);

            holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv = (ImageView) view
                    .findViewById(R.id.directory_directoryselectbydepartmentselectsinglemode_listview_iv);

            holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv_pic = (ImageView) view
                    .findViewById(R.id.directory_directoryselectbydepartmentselectsinglemode_listview_iv_pic);

            holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv_right = (ImageView) view
                    .findViewById(R.id.directory_directoryselectbydepartmentselectsinglemode_listview_iv_right);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        DepInfo n = alls.get(position);

        if (n != null) {
            // Each child view is tagged with the node it now shows, and later checks and the image
            // callback compare against these tags.
            holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv_right
                    .setTag(n);
            holder.directory_directoryselectbydepartmentselectsinglemode_listview_tv
                    .setTag(n);
            holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv_pic
                    .setTag(n);
            if (holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv_right
                    .getTag() != null
                    && holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv_right
                    .getTag().equals(n)) {
                // The right-hand marker is visible only on isMan() rows.
                if (n.isMan()) {
                    holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv_right
                            .setVisibility(View.VISIBLE);
                } else {
                    holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv_right
                            .setVisibility(View.GONE);
                }
            }

            holder.directory_directoryselectbydepartmentselectsinglemode_listview_tv
                    .setText(n.getName());
            if (holder.directory_directoryselectbydepartmentselectsinglemode_listview_tv
                    .getTag() != null
                    && holder.directory_directoryselectbydepartmentselectsinglemode_listview_tv
                    .getTag().equals(n)) {
                // A leaf that is not isMan() gets 62 px of left text padding. Every other row gets
                // none, which also clears any padding left over from a recycled row.
                if (n.isLeaf() && !n.isMan()) {
                    holder.directory_directoryselectbydepartmentselectsinglemode_listview_tv
                            .setPadding(62, 0, 0, 0);
                } else {
                    holder.directory_directoryselectbydepartmentselectsinglemode_listview_tv
                            .setPadding(0, 0, 0, 0);
                }
            }

            if (view.getTag() != null && view.getTag().equals(holder)) {
                // Leaf isMan() rows use the employee background selector. All other rows,
                // including non-leaf isMan() rows, use the department one.
                if (n.isLeaf() && n.isMan()) {
                    view.setBackgroundResource(R.drawable.share_lv_emp_item_bg_selector);
                } else {
                    view.setBackgroundResource(R.drawable.share_lv_dep_item_bg_selector);
                }

            }

            // The arrow is hidden on leaves. On other nodes it is shown with the icon for their
            // expanded state.
            if (n.isLeaf()) {
                holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv
                        .setVisibility(View.GONE);
            } else {
                holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv
                        .setVisibility(View.VISIBLE);
                if (n.isExpanded()) {
                    if (expandedIcon != -1) {
                        holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv
                                .setImageResource(expandedIcon);
                    }
                } else {
                    if (collapsedIcon != -1) {
                        holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv
                                .setImageResource(collapsedIcon);
                    }
                }
            }

            // Indents the whole row by depth, in pixels: level 2 gives 2 × 35 = 70 px on the left,
            // with 3 px on the other sides.
            view.setPadding(n.getLevel() * 35, 3, 3, 3);

            // Only isMan() rows show a picture. It is fetched only when getPic_url() is exactly
            // "1"; otherwise the default picture is set.
            if (n.isMan()) {
                holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv_pic
                        .setVisibility(View.VISIBLE);
                if (n.getPic_url() != null && "1".equals(n.getPic_url())) {

                    CMAsyncImageLoader asyncImageLoader = new CMAsyncImageLoader(
                            con);

                    String images_url = CustomLoginGlobal.getGlobal()
                            .getImageViewUrl(con);
                    String tenantid = CustomLoginGlobal.getGlobal()
                            .getLoginTenantId(con);
                    String userId = n.getId();
                    // For example, images_url "u", tenant "t" and id "7" give "u/t/7/face/7.jpg".
                    String path = images_url + "/" + tenantid + "/" + userId
                            + "/face/" + userId + ".jpg";

                    // The callback may run after this row has been recycled for another node, so
                    // it writes the image only when the picture view's tag still equals n. A null
                    // drawable falls back to the default picture.
                    Drawable cachedImage = asyncImageLoader.loadDrawable(path,
                            new ImageCallback() {
                                @Override
                                public void imageLoaded(
                                        Drawable imageDrawable, String imageUrl) {
                                    if (holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv_pic
                                            .getTag() != null
                                            && holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv_pic
                                            .getTag().equals(n)) {
                                        if (imageDrawable == null) {
                                            holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv_pic
                                                    .setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);

                                        } else {
                                            holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv_pic
                                                    .setImageDrawable(imageDrawable);

                                        }
                                    }

                                }
                            });
                    // When loadDrawable returns an image it is shown at once. Otherwise the default
                    // picture is shown until the callback runs.
                    if (cachedImage != null) {
                        holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv_pic
                                .setImageDrawable(cachedImage);
                    } else {
                        holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv_pic
                                .setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
                    }

                } else {
                    holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv_pic
                            .setImageResource(R.drawable.share_sharemanager_listview_iv_pic_default);
                }

            } else {
                holder.directory_directoryselectbydepartmentselectsinglemode_listview_iv_pic
                        .setVisibility(View.GONE);
            }

        }

        return view;
    }

    public class ViewHolder {

        ImageView directory_directoryselectbydepartmentselectsinglemode_listview_iv;
        TextView directory_directoryselectbydepartmentselectsinglemode_listview_tv;
        ImageView directory_directoryselectbydepartmentselectsinglemode_listview_iv_pic;
        ImageView directory_directoryselectbydepartmentselectsinglemode_listview_iv_right;

    }

}
