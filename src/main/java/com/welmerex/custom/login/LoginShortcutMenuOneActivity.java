/*
 * Second level of the shortcut editor. It shows the children of the CustomLoginSubMemuItem passed
 * under the "shortcutone" extra, and uses that item's name as the header title. A child that has
 * its own children opens LoginShortcutMenuTwoActivity, with the child put under the "shortcuttwo"
 * extra. Leaf children are toggled through updateShortmenus and refreshed, the same way as on the
 * first level. Icons are loaded as Drawables through FileUtil.getDrawable, and the header button
 * only finishes this screen without setting a result.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.model.CustomLoginSubMemuItem;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.imobii.client.R;

import java.util.ArrayList;

public class LoginShortcutMenuOneActivity extends Activity {

    private RelativeLayout cuslogin_header_left = null;
    private TextView cuslogin_header_title = null;

    private ShortcutMenuOneAdapter dataAdapter = null;
    private ListView dataList = null;
    /**
     * Holds the children of the item passed in the intent. The adapter and the click handler both
     * index into it.
     */
    protected ArrayList<CustomLoginSubMemuItem> dataItems = new ArrayList<CustomLoginSubMemuItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide system titlebar
        ActivityUtil.setNoTitle(this);
        setContentView(R.layout.cuslogin_shortcut);
        init();
    }

    private void init() {
        cuslogin_header_left = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
        cuslogin_header_title = (TextView) findViewById(R.id.cuslogin_header_title);
        
        Intent it = this.getIntent();
        if(it != null) {
            // The serialized item gives both the header title and the rows. The title is set
            // before the list is filled.
            CustomLoginSubMemuItem submenus = (CustomLoginSubMemuItem) this.getIntent().getSerializableExtra("shortcutone");
            setShortcutTitle(submenus.name);
            dataItems.clear();
            dataItems.addAll(submenus.subMenuArray);
        }
        dataList = (ListView) findViewById(R.id.shortcut_list);
        dataAdapter = new ShortcutMenuOneAdapter(this);
        dataList.setAdapter(dataAdapter);
        // The divider is removed because each row draws its own rounded background.
        dataList.setDivider(null);

        loadClickListener();
    }

    public void loadClickListener() {
        if (cuslogin_header_left != null) {
            cuslogin_header_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Finishing returns to the first-level list without setting a result code.
                    finish();
                }
            });
        }

        if (dataList != null) {
            dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {

                    openSubMenuActivity(position);
                }
            });
        }
    }

    /**
     * Same rule as the first level: only in-range items that have children navigate, one level
     * deeper.
     */
    private void openSubMenuActivity(int position) {
        if(position >= 0 && position < dataItems.size()) {
            CustomLoginSubMemuItem subitem = dataItems.get(position);
            if(subitem.subMenuArray.size() > 0) {
                Intent intent = new Intent(this, LoginShortcutMenuTwoActivity.class);
                intent.putExtra("shortcuttwo", subitem);
                startActivity(intent);
            }
        }
    }

    /**
     * The null check lets the title be skipped when the layout has no title view.
     */
    private void setShortcutTitle(String value) {
        if (cuslogin_header_title != null) {
            cuslogin_header_title.setText(value);
        }
    }

    class ShortcutMenuOneAdapter extends BaseAdapter {
        private Context mContext;

        public ShortcutMenuOneAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return dataItems.size();
        }

        @Override
        public Object getItem(int position) {
            return dataItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply its position in dataItems.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its views are cached in a holder tag. A recycled row
            // reuses that holder.
            ShortcutMenuOneHolder holder = null;
            if (convertView == null) {
                holder = new ShortcutMenuOneHolder();
                convertView = LinearLayout.inflate(mContext, R.layout.cuslogin_shortcut_item, null);
                holder.shortcutTopRelative = (RelativeLayout) convertView.findViewById(R.id.shortcutTopRelative);
                holder.shortcutRelative = (RelativeLayout) convertView.findViewById(R.id.shortcutRelative);
                holder.shortcutBottomRelative = (RelativeLayout) convertView.findViewById(R.id.shortcutBottomRelative);
                holder.shortcutTextView = (TextView) convertView.findViewById(R.id.shortcutTextView);
                holder.shortcutRightImageView1 = (ImageView) convertView.findViewById(R.id.shortcutRightImageView1);
                holder.shortcutRightImageView2 = (ImageView) convertView.findViewById(R.id.shortcutRightImageView2);
                holder.leftImageHome = (ImageView) convertView.findViewById(R.id.shortcutLeftImageView);

                convertView.setTag(holder);
            } else {
                holder = (ShortcutMenuOneHolder) convertView.getTag();
            }

            if(position < dataItems.size()) {
                final CustomLoginSubMemuItem submenu = dataItems.get(position);
                if (holder != null && holder.shortcutTextView != null) {
                    String name = submenu.name;
                    holder.shortcutTextView.setText(name);
                }

                // Items with children show the first right image. Leaves show the second one as
                // the shortcut check box.
                if(submenu.subMenuArray.size() > 0) {
                    holder.shortcutRightImageView1.setVisibility(View.VISIBLE);
                    holder.shortcutRightImageView2.setVisibility(View.GONE);
                } else {
                    holder.shortcutRightImageView1.setVisibility(View.GONE);
                    holder.shortcutRightImageView2.setVisibility(View.VISIBLE);

                    // The state is captured at bind time. notifyDataSetChanged after a toggle
                    // rebinds the row, which reads the new state and attaches a new listener.
                    final boolean isExisted = CustomLoginGlobal.getGlobal().isShowShortcut(mContext, submenu.id);
                    if(isExisted) {
                        holder.shortcutRightImageView2.setImageResource(R.drawable.cuslogin_check_on);
                    } else {
                        holder.shortcutRightImageView2.setImageResource(R.drawable.cuslogin_check_off);
                    }

                    holder.shortcutRightImageView2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Any tap on a forced item only shows the toast; its shortcut state
                            // never changes.
                            if(submenu.force) {
                                Toast.makeText(LoginShortcutMenuOneActivity.this, "此功能不允许删除！", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Passes the opposite of the current state: false removes the
                            // shortcut, and true adds it.
                            if(isExisted) {
                                CustomLoginGlobal.getGlobal().updateShortmenus(mContext, submenu, false);
                            } else {
                                CustomLoginGlobal.getGlobal().updateShortmenus(mContext, submenu, true);
                            }
                            notifyDataSetChanged();
                        }
                    });
                }

                // Row shape follows position. One item gets the default shape and both spacers.
                // Otherwise position 0 gets the top shape, positions 1 to size-2 get the middle
                // shape, and the last position gets the bottom shape. With two items, position 1
                // fails 1 <= 0 and takes the bottom shape.
                if(dataItems.size() == 1) {
                    holder.shortcutTopRelative.setVisibility(View.VISIBLE);
                    holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_default);
                    holder.shortcutBottomRelative.setVisibility(View.VISIBLE);
                }
                else if (position == 0) {
                    holder.shortcutTopRelative.setVisibility(View.VISIBLE);
                    holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_top);
                    holder.shortcutBottomRelative.setVisibility(View.GONE);
                }else if (position >= 1 && position <= dataItems.size() - 2) {
                    holder.shortcutTopRelative.setVisibility(View.GONE);
                    holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_middle);
                    holder.shortcutBottomRelative.setVisibility(View.GONE);
                } else if (position == dataItems.size() - 1) {
                    holder.shortcutTopRelative.setVisibility(View.GONE);
                    holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_bottom);
                    holder.shortcutBottomRelative.setVisibility(View.VISIBLE);
                }

                if(holder != null && holder.leftImageHome != null) {
                    // The path is built inline as the file root, then "apps/", then
                    // specifiedAppid_, then "/image/" and the icon name. It is passed with the
                    // context to FileUtil.getDrawable.
                    StringBuffer iconPath = new StringBuffer();
                    Drawable iconDrawable = FileUtil.getDrawable(iconPath.append(
                            Global.getGlobal().getFileRootPath()).append("apps").append("/")
                            .append(Global.getGlobal().specifiedAppid_).append("/image/")
                            .append(submenu.icon).toString(), mContext);
                    // When no drawable loads, the image view shows the default icon.
                    if (iconDrawable != null) {
                        holder.leftImageHome.setImageDrawable(iconDrawable);
                    } else {
                        holder.leftImageHome.setImageResource(R.drawable.cuslogin_mainbase_leftdefault);
                    }
                }
            }
            return convertView;
        }
    }

    /**
     * Caches one row's views so that recycled rows skip findViewById.
     */
    private class ShortcutMenuOneHolder {
        public RelativeLayout shortcutTopRelative = null;
        public RelativeLayout shortcutRelative = null;
        public RelativeLayout shortcutBottomRelative = null;
        public TextView shortcutTextView = null;
        public ImageView shortcutRightImageView1 = null;
        public ImageView shortcutRightImageView2 = null;
        public ImageView leftImageHome = null;
    }
}
