/*
 * Shows one level of a nested shortcut menu, whose node arrives as a serializable
 * CustomLoginSubMemuItem under the extra "shortcuttwo", and lists that node's children. Tapping a
 * child that has children of its own starts another instance of this same activity with that
 * child, so each menu level is its own activity and Back returns one level. A leaf child instead
 * shows a check image; its on or off state comes from CustomLoginGlobal.isShowShortcut, and
 * tapping it calls updateShortmenus and redraws the list. The inner adapter reads the activity's
 * dataItems directly, so the list must be filled in init before setAdapter is called.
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

public class LoginShortcutMenuTwoActivity extends Activity {
	/** 标题栏控件 **/
	private RelativeLayout cuslogin_header_left = null;
	private TextView cuslogin_header_title = null;
	/** 列表适配器 **/
	private ShortcutMenuTwoAdapter dataAdapter = null;
    /** 显示数据的list**/
	private ListView dataList = null;
	/** 列表数据 **/
	protected ArrayList<CustomLoginSubMemuItem> dataItems = new ArrayList<CustomLoginSubMemuItem>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_shortcut);
		
		init();
	}
	
	private void init() {
		
		cuslogin_header_left = (RelativeLayout)findViewById(R.id.cuslogin_header_left);
		cuslogin_header_title = (TextView)findViewById(R.id.cuslogin_header_title);
		
		
		// The node is read under the same "shortcuttwo" key that openSubMenuActivity writes, so
		// whatever opens the first level must use that key too.
		Intent it = getIntent();
		if (it != null) {
			CustomLoginSubMemuItem submenus = (CustomLoginSubMemuItem)getIntent().getSerializableExtra("shortcuttwo");
			setShortcutTitle(submenus.name);
			
			// Clearing and adding in place keeps the same list object, which matters because the
			// adapter reads this field rather than a copy.
			dataItems.clear();
			dataItems.addAll(submenus.subMenuArray);
		}
		dataList = (ListView)findViewById(R.id.shortcut_list);
		dataAdapter = new ShortcutMenuTwoAdapter(this);
		dataList.setAdapter(dataAdapter);
		// Each row draws its own top, middle or bottom rounded background, so the list's own
		// divider lines are removed.
		dataList.setDivider(null);
		
		loadClickListener();
	}
	
	/**
	 * 处理button 的点击事件
	 */
	public void loadClickListener() {
	
		if (cuslogin_header_left != null) {
			cuslogin_header_left.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// back.
					finish();  
				}
			});
		}
		
		if (dataList != null) {
			dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// With no header views added, the list position is the index into dataItems.
					openSubMenuActivity(position);
				}
				
			});
		}
	}
	
	/**
	 * 打开下级菜单Activity
	 * @param position
	 */
	private void openSubMenuActivity(int position) {
        // Only items with children navigate; a leaf (empty subMenuArray) does nothing here, and
        // its toggle is handled by the check image in getView.
        if (position >= 0 && position < dataItems.size()) {        	
        	CustomLoginSubMemuItem subitem = dataItems.get(position);
        	
        	if (subitem.subMenuArray.size() > 0) {
        		// The same class opens itself, so a three-level tree stacks three instances, each
        		// showing one level.
        		Intent intent = new Intent(LoginShortcutMenuTwoActivity.this,
        				LoginShortcutMenuTwoActivity.class);
        		intent.putExtra("shortcuttwo", subitem);
        		startActivity(intent);
        	}
		}
	}
	
	private void setShortcutTitle(String value) {
		if (cuslogin_header_title != null) {
			cuslogin_header_title.setText(value);
		}
	}
	
	class ShortcutMenuTwoAdapter extends BaseAdapter {
  		
  		private Context mContext;
  		
  		public ShortcutMenuTwoAdapter(Context context) { 
  	    	
  	        mContext = context;
  	    }
  		
		@Override
		public int getCount() {
			// Row count follows dataItems, so after a toggle notifyDataSetChanged redraws every
			// current item.
			return dataItems.size();
		}

		@Override
		public Object getItem(int position) {
			return dataItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids of their own, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ShortcutMenuTwoHolder holder = null;
			
			// A new row is inflated only when there is no recycled view; the holder stored in the
			// tag saves the findViewById lookups when a row is reused.
			if (convertView == null) {
				holder = new ShortcutMenuTwoHolder();
				
				convertView = LinearLayout.inflate(mContext, R.layout.cuslogin_shortcut_item, null);
				
				holder.shortcutTopRelative = (RelativeLayout) convertView.findViewById(R.id.shortcutTopRelative);
				holder.shortcutRelative = (RelativeLayout) convertView.findViewById(R.id.shortcutRelative);
				holder.shortcutBottomRelative = (RelativeLayout) convertView.findViewById(R.id.shortcutBottomRelative);
				holder.shortcutTextView = (TextView) convertView.findViewById(R.id.shortcutTextView);
				holder.shortcutRightImageView1 = (ImageView) convertView.findViewById(R.id.shortcutRightImageView1);
				holder.shortcutRightImageView2 = (ImageView) convertView.findViewById(R.id.shortcutRightImageView2);
				holder.leftImageHome = (ImageView)convertView.findViewById(R.id.shortcutLeftImageView);
				
				convertView.setTag(holder);
			} else {
				holder = (ShortcutMenuTwoHolder) convertView.getTag();
			}

			if (position < dataItems.size()) {

				final CustomLoginSubMemuItem submenu = dataItems.get(position);
				
				if (holder != null && holder.shortcutTextView != null) {
					String name = submenu.name;
					holder.shortcutTextView.setText(name);
				}
				
				// Items with children show the navigation image; leaves show the check image and
				// get the toggle listener.
				if (submenu.subMenuArray.size() > 0) {
					holder.shortcutRightImageView1.setVisibility(View.VISIBLE);
					holder.shortcutRightImageView2.setVisibility(View.GONE);
				} else {
					holder.shortcutRightImageView1.setVisibility(View.GONE);
					
					holder.shortcutRightImageView2.setVisibility(View.VISIBLE);
					// The state is read when the row is bound and captured by the listener;
					// notifyDataSetChanged binds the row again, so the next tap reads the new
					// state.
					final boolean isExisted = CustomLoginGlobal.getGlobal().isShowShortcut(mContext, submenu.id);
					if (isExisted) {
						holder.shortcutRightImageView2.setImageResource(R.drawable.cuslogin_check_on);
					} else {
						holder.shortcutRightImageView2.setImageResource(R.drawable.cuslogin_check_off);
					}
					holder.shortcutRightImageView2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							
							// Items marked force cannot be toggled, and the toast tells the user
							// this feature may not be removed.
							if (submenu.force) {
								Toast.makeText(LoginShortcutMenuTwoActivity.this, "此功能不允许删除！", Toast.LENGTH_SHORT).show();
							} else {
								if (isExisted) {
									CustomLoginGlobal.getGlobal().updateShortmenus(mContext,submenu,false);
								} else {
									CustomLoginGlobal.getGlobal().updateShortmenus(mContext,submenu,true);
								}
								notifyDataSetChanged();
							}
						}
					});
				}
				
				// Picks the rounded background by place in the list. With 3 items, position 0 is
				// top, 1 is middle (1 ≤ 1 ≤ 1) and 2 is bottom. With 2 items the middle range 1..0
				// is empty, so position 1 is bottom. A single item gets the fully rounded default
				// and both spacers.
				if(dataItems.size() == 1){
					holder.shortcutTopRelative.setVisibility(View.VISIBLE);
					holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_default);
					holder.shortcutBottomRelative.setVisibility(View.VISIBLE);
				}else if(position == 0){
					holder.shortcutTopRelative.setVisibility(View.VISIBLE);
					holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_top);
					holder.shortcutBottomRelative.setVisibility(View.GONE);
				}else if(position >= 1 && position <= dataItems.size()-2){
					holder.shortcutTopRelative.setVisibility(View.GONE);
					holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_middle);
					holder.shortcutBottomRelative.setVisibility(View.GONE);
				}else if(position == dataItems.size()-1){
					holder.shortcutTopRelative.setVisibility(View.GONE);
					holder.shortcutRelative.setBackgroundResource(R.drawable.cuslogin_circle_bottom);
					holder.shortcutBottomRelative.setVisibility(View.VISIBLE);
				}
				
				if (holder !=null && holder.leftImageHome != null) {
					// The icon path is the file root, then "apps/", then specifiedAppid_, then
					// "/image/", then the item's icon name.
					StringBuffer iconPath = new StringBuffer();					
					Drawable iconDrawable = FileUtil.getDrawable(
							iconPath.append(Global.getGlobal().getFileRootPath())
							.append("apps").append("/")
							.append(Global.getGlobal().specifiedAppid_)
							.append("/image/").append(submenu.icon).toString(),
							mContext);
					// On a null drawable the ImageView shows the default icon.
					if (iconDrawable != null) {
						holder.leftImageHome.setImageDrawable(iconDrawable);
					} else {
						// Setting the default explicitly matters because a recycled row may still
						// show the icon of the item it held before.
						holder.leftImageHome.setImageResource(R.drawable.cuslogin_mainbase_leftdefault);
					}
				}
			}
			return convertView;
		}
  	}
	
	/**
	 * Caches the row's views in the row's tag so recycled rows skip the lookups.
	 */
	private class ShortcutMenuTwoHolder {
		public RelativeLayout shortcutTopRelative = null;
		public RelativeLayout shortcutRelative = null;
		public RelativeLayout shortcutBottomRelative = null;
		public TextView shortcutTextView = null;
		public ImageView shortcutRightImageView1 = null;
		public ImageView shortcutRightImageView2 = null;
		public ImageView leftImageHome = null;
	}
}
