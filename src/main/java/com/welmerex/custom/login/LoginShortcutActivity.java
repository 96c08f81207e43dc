/*
 * Lists every sub menu from CustomLoginGlobal.getAllSubMenus and lets the user choose which leaf
 * entries appear as shortcuts. Tapping an entry that has children opens
 * LoginShortcutMenuOneActivity, with the item put under the "shortcutone" extra. Leaf rows show a
 * check image, and tapping it calls updateShortmenus and then notifyDataSetChanged, so each row
 * reads isShowShortcut again. A two-step cover overlay can be shown when the "showcover" extra is
 * true. Leaving through the header button or the back key returns result code 101.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.model.CustomLoginSubMemuItem;
import com.welmerex.custom.login.util.ImageCacheManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;

import java.util.ArrayList;

/**
 * The activity is its own click listener, but only for the cover overlay; the other views get
 * anonymous listeners in loadClickListener.
 */
public class LoginShortcutActivity extends Activity implements  View.OnClickListener {
    private RelativeLayout cuslogin_header_left = null;
    private TextView cuslogin_header_title = null;
    private FrameLayout flay_cover;
    private ImageView img_cover_one;
    private ImageView img_cover_two;

    private ShortcutMenuAdapter dataAdapter = null;
    private ListView dataList = null;
    /**
     * Snapshot of the global sub menus taken in init. The adapter and openSubMenuActivity both
     * index into it, so row positions and click positions always refer to the same item.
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
        cuslogin_header_title.setText("编辑常用功能");
        // The cover is made visible only when the extra is true. Otherwise its visibility is left
        // as the layout sets it.
        boolean showcover=getIntent().getBooleanExtra("showcover", false);
        flay_cover=(FrameLayout)findViewById(R.id.cuslogin_id_shortcut_layout_cover);
        flay_cover.setOnClickListener(this);
        if (showcover) {
            flay_cover.setVisibility(View.VISIBLE);
        }
        img_cover_one=(ImageView)findViewById(R.id.cuslogin_id_shortcut_img_coverone);
        img_cover_two=(ImageView)findViewById(R.id.cuslogin_id_shortcut_img_covertwo);
        ArrayList<CustomLoginSubMemuItem> items = CustomLoginGlobal.getGlobal().getAllSubMenus();
        // Clearing before addAll keeps the list to exactly the current global items, even if init
        // runs on a list that already has entries.
        dataItems.clear();
        dataItems.addAll(items);

        dataList = (ListView) findViewById(R.id.shortcut_list);
        dataAdapter = new ShortcutMenuAdapter(this);
        dataList.setAdapter(dataAdapter);
        // The built-in divider is removed because each row draws its own rounded top, middle or
        // bottom background.
        dataList.setDivider(null);
        loadClickListener();
    }

    /**
     * Public, but called at the end of init, after both views have been looked up; the null checks
     * skip any view the layout lacks.
     */
    public void loadClickListener() {
        if (cuslogin_header_left != null) {
            cuslogin_header_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backClick();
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
     * Out-of-range positions and leaf items do nothing here. Leaves are toggled through their
     * check image inside the row instead.
     */
    private void openSubMenuActivity(int position) {
        if(position >= 0 && position < dataItems.size()) {
            CustomLoginSubMemuItem subitem = dataItems.get(position);
            if(subitem.subMenuArray.size() > 0) {
                Intent intent = new Intent(this, LoginShortcutMenuOneActivity.class);
                intent.putExtra("shortcutone", subitem);
                startActivity(intent);
            }
        }
    }

    class ShortcutMenuAdapter extends BaseAdapter {
        private Context mContext;

        public ShortcutMenuAdapter(Context context) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row is inflated and its views are cached in a holder stored as the tag. A
            // recycled row reads that holder back instead of calling findViewById again.
            ShortcutMenuHolder holder = null;
            if (convertView == null) {
                holder = new ShortcutMenuHolder();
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
                holder = (ShortcutMenuHolder) convertView.getTag();
            }

            if(position < dataItems.size()) {
                final CustomLoginSubMemuItem submenu = dataItems.get(position);
                if (holder != null && holder.shortcutTextView != null) {
                    String name = submenu.name;
                    holder.shortcutTextView.setText(name);
                }
                
                // Items with children show the first right image. Leaf items show the second one,
                // which acts as the shortcut check box.
                if(submenu.subMenuArray.size() > 0) {
                    holder.shortcutRightImageView1.setVisibility(View.VISIBLE);
                    holder.shortcutRightImageView2.setVisibility(View.GONE);
                } else {
                    holder.shortcutRightImageView1.setVisibility(View.GONE);
                    holder.shortcutRightImageView2.setVisibility(View.VISIBLE);

                    // The state is read when the row is bound and captured by the listener.
                    // notifyDataSetChanged after a toggle rebinds the row, which reads the new
                    // state and attaches a fresh listener.
                    final boolean isExisted = CustomLoginGlobal.getGlobal().isShowShortcut(mContext, submenu.id);
                    if(isExisted) {
                        holder.shortcutRightImageView2.setImageResource(R.drawable.cuslogin_check_on);
                    } else {
                        holder.shortcutRightImageView2.setImageResource(R.drawable.cuslogin_check_off);
                    }

                    holder.shortcutRightImageView2.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A forced item cannot be toggled at all: any tap only shows the toast
                            // and returns.
                            if(submenu.force) {
                                Toast.makeText(LoginShortcutActivity.this, "此功能不允许删除！", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The update passes the opposite of the current state: false removes a
                            // shown shortcut, and true adds a hidden one.
                            if(isExisted) {
                                CustomLoginGlobal.getGlobal().updateShortmenus(mContext, submenu, false);
                            } else {
                                CustomLoginGlobal.getGlobal().updateShortmenus(mContext, submenu, true);
                            }
                            notifyDataSetChanged();
                        }
                    });
                }

                // Picks the row shape from its position. With one item, the row gets the default
                // shape and both spacers. With three items, position 0 gets the top shape,
                // position 1 passes 1 <= 3-2 and gets the middle shape, and position 2 gets the
                // bottom shape. With two items, position 1 fails 1 <= 0 and falls through to the
                // bottom shape.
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
                    // Path is the file root followed by "apps/", then specifiedAppid_, then
                    // "/image/" and the item's icon name. For an icon "a.png", it ends in
                    // "/image/a.png".
                    StringBuffer iconPath = new StringBuffer();
                    iconPath = iconPath.append(Global.getGlobal().getFileRootPath()).append("apps").append("/")
                            .append(Global.getGlobal().specifiedAppid_).append("/image/").append(submenu.icon);
                    Bitmap iconDrawable = ImageCacheManager.getInstance().loadDrawable(iconPath.toString());
                    // When no bitmap loads, the image view shows the default icon.
                    if (iconDrawable != null) {
                        holder.leftImageHome.setImageBitmap(iconDrawable);
                    } else {
                        holder.leftImageHome.setImageResource(R.drawable.cuslogin_mainbase_leftdefault);
                    }
                }
            }
            return convertView;
        }
    }

    private class ShortcutMenuHolder {
        public RelativeLayout shortcutTopRelative = null;
        public RelativeLayout shortcutRelative = null;
        public RelativeLayout shortcutBottomRelative = null;
        public TextView shortcutTextView = null;
        public ImageView shortcutRightImageView1 = null;
        public ImageView shortcutRightImageView2 = null;
        public ImageView leftImageHome = null;
    }

    /**
     * The first tap on the cover swaps image one for image two. A second tap hides the cover and
     * restores image one, so the next time the cover is shown it starts from the first step.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.cuslogin_id_shortcut_layout_cover:
            if (img_cover_one.getVisibility()==View.VISIBLE) {
                img_cover_one.setVisibility(View.GONE);
                img_cover_two.setVisibility(View.VISIBLE);
            }else{
                flay_cover.setVisibility(View.GONE);
                img_cover_one.setVisibility(View.VISIBLE);
                img_cover_two.setVisibility(View.GONE);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // The back key goes through backClick, so it returns the same result code as the header
        // button.
        case KeyEvent.KEYCODE_BACK:
            backClick();
            break;
        default:
            break;
        }
        return false;
    }

    /**
     * Sets result code 101 with an empty intent before finishing. The header button and the back
     * key both end here.
     */
    private void backClick() {
        Intent data = new Intent();
        setResult(101, data);
        finish();
    }
}
