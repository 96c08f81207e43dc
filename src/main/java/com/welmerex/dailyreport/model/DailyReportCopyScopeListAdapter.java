/*
 * Binds a list of entries, grouped under first-letter headers, and shows a check state icon,
 * avatar, name and department per row. The caller's list must be sorted by sortLetters for the
 * headers and section lookups to group correctly. Avatars load asynchronously through one shared
 * loader. A loaded image is applied only while the row still shows the same entry id. Missing
 * department names are filled in from the offline data store on first display and kept on the
 * entry.
 */
package com.welmerex.dailyreport.model;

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

/**
 * 抄送范围人员列表,按首字母分类
 */
public class DailyReportCopyScopeListAdapter extends BaseAdapter {

    /**
     * Shared with the caller: getList returns this same list, and setData swaps it without
     * notifying the view, so the caller must call notifyDataSetChanged afterwards.
     */
    private ArrayList<EmpInfo> empInfos;
    private Context mcontext;
    /**
     * One loader for the adapter's lifetime, so its cache spans all rows.
     */
    private IMAsyncImageLoader asyncImageLoader;

    public DailyReportCopyScopeListAdapter(Context context,
            ArrayList<EmpInfo> List) {
        this.mcontext = context;
        this.empInfos = List;
        asyncImageLoader = new IMAsyncImageLoader(mcontext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(mcontext);
            // 列表模板
            convertView = inflater.inflate(
                    R.layout.daily_dailyreport_copyscope_listview_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.daily_dailyreport_copyscope_listview_tv_catlog = (TextView) convertView
                    .findViewById(R.id.daily_dailyreport_copyscope_listview_tv_catlog);
            holder.daily_dailyreport_copyscope_listview_iv_check = (ImageView) convertView
                    .findViewById(R.id.daily_dailyreport_copyscope_listview_iv_check);
            holder.daily_dailyreport_copyscope_listview_iv_pic = (ImageView) convertView
                    .findViewById(R.id.daily_dailyreport_copyscope_listview_iv_pic);
            holder.daily_dailyreport_copyscope_listview_tv_name = (TextView) convertView
                    .findViewById(R.id.daily_dailyreport_copyscope_listview_tv_name);
            holder.daily_dailyreport_copyscope_listview_tv_position = (TextView) convertView
                    .findViewById(R.id.daily_dailyreport_copyscope_listview_tv_position);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Three icon states with precedence. checkable "0" shows the shared icon regardless of
        // check; otherwise check "1" shows ticked, and anything else unticked.
        if (empInfos.get(position).checkable != null
                && "0".equals(empInfos.get(position).checkable)) {
            holder.daily_dailyreport_copyscope_listview_iv_check
                    .setBackgroundResource(R.drawable.share_sharemanager_checkshared_icon);
        } else if (empInfos.get(position).check != null
                && "1".equals(empInfos.get(position).check)) {
            holder.daily_dailyreport_copyscope_listview_iv_check
                    .setBackgroundResource(R.drawable.share_sharemanager_checkin_icon);
        } else {
            holder.daily_dailyreport_copyscope_listview_iv_check
                    .setBackgroundResource(R.drawable.share_sharemanager_checkout_icon);
        }

        // 图标
        final ViewHolder holder1 = holder;
        // The id tag lets the late callback detect that this recycled view was rebound to another
        // entry.
        final String imgTag = empInfos.get(position).id;
        holder.daily_dailyreport_copyscope_listview_iv_pic.setTag(imgTag);

        final EmpInfo info = empInfos.get(position);
        if (info.pic_url != null && "1".equals(info.pic_url)) {
            String images_url = CustomLoginGlobal.getGlobal().getImageViewUrl(mcontext);
            String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(mcontext);
            String userId = info.id;
            String path = images_url + "/" + tenantid + "/" + userId + "/"
                    + "face" + "/" + userId + ".jpg";
            // A cached drawable is applied at once. Otherwise the callback applies the result, or
            // the default avatar when it is null, only if the tag still matches.
            Drawable cachedImage = asyncImageLoader.loadDrawable(path,
                    new ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable,
                                String imageUrl) {
                            if (holder1.daily_dailyreport_copyscope_listview_iv_pic
                                    .getTag() != null
                                    && holder1.daily_dailyreport_copyscope_listview_iv_pic
                                            .getTag().equals(imgTag)) {
                                if (imageDrawable == null) {
                                    holder1.daily_dailyreport_copyscope_listview_iv_pic
                                            .setImageResource(R.drawable.im_default_avatar);
                                } else {
                                    holder1.daily_dailyreport_copyscope_listview_iv_pic
                                            .setImageDrawable(imageDrawable);
                                }
                            }
                        }
                    });
            // An uncached row keeps its previous image until the callback fires.
            if (cachedImage != null) {
                holder.daily_dailyreport_copyscope_listview_iv_pic
                        .setImageDrawable(cachedImage);
            }
        } else {
            holder.daily_dailyreport_copyscope_listview_iv_pic
                    .setImageResource(R.drawable.im_default_avatar);
        }

        // 首字母条目分类
        boolean showSortchar = false;
        // A header shows on the first row and wherever the first character of sortLetters changes,
        // e.g. A, A, B gives headers at rows 0 and 2. The header text is the whole sortLetters
        // string, and an empty sortLetters makes charAt(0) throw.
        if (position == 0) {
            showSortchar = true;
        } else {
            if (empInfos.get(position - 1).sortLetters.charAt(0) != empInfos
                    .get(position).sortLetters.charAt(0)) {
                showSortchar = true;
            }
        }
        if (showSortchar) {
            holder.daily_dailyreport_copyscope_listview_tv_catlog
                    .setVisibility(View.VISIBLE);
            holder.daily_dailyreport_copyscope_listview_tv_catlog
                    .setText(empInfos.get(position).sortLetters);
        } else {
            holder.daily_dailyreport_copyscope_listview_tv_catlog
                    .setVisibility(View.GONE);
        }

        // 名字
        holder.daily_dailyreport_copyscope_listview_tv_name.setText(info.name);

        // Looked up only when the department name is null or empty; storing it on the entry lets
        // later binds of that row skip the lookup.
        if (info.depart == null || info.depart.length() == 0) {
            OfflineDataManager manager = OfflineDataManager
                    .getInstance(mcontext);
            String department = manager.GetDeptNameById(info.dept_id);
            info.depart = department;
            empInfos.get(position).depart = department;
        }
        // 部门
        holder.daily_dailyreport_copyscope_listview_tv_position
                .setText(info.depart);

        return convertView;
    }

    /**
     * Returns the code of the first character as the section, e.g. 'B' gives 66.
     */
    public int getSectionForPosition(int position) {
        return empInfos.get(position).sortLetters.charAt(0);
    }

    /**
     * Linear scan for the first row whose sortLetters starts with the section character; returns
     * -1 when no row does.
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

    public ArrayList<EmpInfo> getList() {
        return empInfos;
    }

    public void setData(ArrayList<EmpInfo> List) {
        empInfos = List;
    }

    class ViewHolder {
        TextView daily_dailyreport_copyscope_listview_tv_catlog;
        ImageView daily_dailyreport_copyscope_listview_iv_check;
        ImageView daily_dailyreport_copyscope_listview_iv_pic;
        TextView daily_dailyreport_copyscope_listview_tv_name;
        TextView daily_dailyreport_copyscope_listview_tv_position;
    }

}
