/*
 * Shows one level of the custom login menu below the first level, reusing the first level's
 * layouts. The menu item passed in the launching intent under "menutwo" supplies the title and its
 * children fill the list. Rows are bound the same way as on the first level: rounded background by
 * position, icon from local app storage, arrow for items with children, badge when isnew is "1".
 * Tapping a row with children starts another instance of this activity for that child, so each
 * deeper level is a new activity on the stack and the back area finishes one level at a time. Leaf
 * rows go to CusloginUtil.processOpenMenu.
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

import com.welmerex.custom.login.model.CustomLoginSubMemuItem;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.imobii.client.R;

import java.util.ArrayList;

public class LoginMainMenuTwoActivity extends Activity {

	private TextView  cuslogin_header_title = null;

	private RelativeLayout cuslogin_header_left = null;

	private MainMenuTwoAdapter dataAdapter = null;

	private ListView dataList = null;

	/**
	 * Holds the children of the item for this level. Both the adapter and openSubMenuActivity
	 * index it by list position.
	 */
	private ArrayList<CustomLoginSubMemuItem> dataItems = new ArrayList<CustomLoginSubMemuItem>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		// Reuses the first-level layout, so the header and list ids match
		// LoginMainMenuOneActivity.
		setContentView(R.layout.cuslogin_mainmenuone);
		init();
	}

	private void init(){

		cuslogin_header_title = (TextView)findViewById(R.id.cuslogin_header_title);
		cuslogin_header_left = (RelativeLayout)findViewById(R.id.cuslogin_header_left);

		if(cuslogin_header_left != null)
			cuslogin_header_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});

		Intent it = this.getIntent();
		if(it != null){
			// Both the first level and this class itself send the item under "menutwo". Its name
			// becomes the title and its subMenuArray becomes the rows.
			CustomLoginSubMemuItem submenus = (CustomLoginSubMemuItem)getIntent().getSerializableExtra("menutwo");
			setMenuOneTitle(submenus.name);
			dataItems.addAll(submenus.subMenuArray);
		}

		dataList = (ListView)findViewById(R.id.menuone_list);

		dataAdapter = new MainMenuTwoAdapter(this);

		dataList.setAdapter(dataAdapter);
		// Rows draw their own rounded backgrounds, so the divider is removed.
		dataList.setDivider(null);

		dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position,long id) {
				// The row is disabled only during the synchronous call. Starting an activity does
				// not block, so the row is re-enabled immediately.
				view.setEnabled(false);
				openSubMenuActivity(position);
				view.setEnabled(true);
			}
		});

	}

	private void back(){

		this.finish();
	}


	private void setMenuOneTitle(String value){
		if(cuslogin_header_title != null)
			cuslogin_header_title.setText(value);
	}

	private void openSubMenuActivity(int position){

		// Positions outside dataItems are ignored.
		if(position >=0 && position < dataItems.size()){

			CustomLoginSubMemuItem subitem = dataItems.get(position);

			// An item with children opens one more level as a new instance of this same class. The
			// same extra key is used, so the new instance reads it in init.
			if(subitem.subMenuArray.size() > 0){
				// 打开下级菜单
				Intent intent = new Intent(LoginMainMenuTwoActivity.this, LoginMainMenuTwoActivity.class);
				intent.putExtra("menutwo",subitem);
				startActivity(intent);
			}else{
				// 打开应用
				CusloginUtil.processOpenMenu(subitem, this);
			}

		}
	}

	/**
	 * Caches a row's views in its tag so recycled rows avoid repeated lookups.
	 */
	private class MenuTwoHolder {

		public RelativeLayout menuoneTopRelative = null;

		public RelativeLayout menuoneRelative = null;

		public RelativeLayout menuoneBottomRelative = null;

		public TextView menuoneTextView = null;

		public ImageView leftImageHome = null;

		public ImageView rightImageView = null;

		public ImageView noticemsgImageView = null;
	}

	class MainMenuTwoAdapter extends BaseAdapter {

		private Context mContext;

		public MainMenuTwoAdapter(Context c) {
			mContext = c;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MenuTwoHolder holder = null;

			// A new row is inflated with the first level's item layout and its holder is stored in
			// the tag. A recycled row reuses the holder in its tag.
			if (convertView == null) {

				holder = new MenuTwoHolder();

				convertView = LinearLayout.inflate(mContext, R.layout.cuslogin_mainmenuone_item, null);

				holder.menuoneTopRelative = (RelativeLayout)convertView
						.findViewById(R.id.menuoneTopRelative);

				holder.menuoneRelative = (RelativeLayout)convertView
						.findViewById(R.id.menuoneRelative);

				holder.menuoneBottomRelative = (RelativeLayout)convertView
						.findViewById(R.id.menuoneBottomRelative);

				holder.menuoneTextView = (TextView)convertView
						.findViewById(R.id.menuoneTextView);

				holder.leftImageHome = (ImageView)convertView
						.findViewById(R.id.menuoneLeftImageView);

				holder.rightImageView = (ImageView)convertView
						.findViewById(R.id.menuoneRightImageView);

				holder.noticemsgImageView = (ImageView)convertView
						.findViewById(R.id.noticemsgImageView);

				convertView.setTag(holder);
			} else {
				holder = (MenuTwoHolder)convertView.getTag();
			}

			if(position < dataItems.size()){

				CustomLoginSubMemuItem submenu = dataItems.get(position);

				if(holder != null && holder.menuoneTextView != null){
					String name = submenu.name;
					holder.menuoneTextView.setText(name);
				}

				// For 4 items: position 0 is top, 1 and 2 are middle, and 3 is bottom. With 1
				// item, that row gets the default shape with both spacers visible.
				if(dataItems.size() == 1){
					holder.menuoneTopRelative.setVisibility(View.VISIBLE);
					holder.menuoneRelative.setBackgroundResource(R.drawable.cuslogin_circle_default);
					holder.menuoneBottomRelative.setVisibility(View.VISIBLE);
					
				}else if(position == 0){
					holder.menuoneTopRelative.setVisibility(View.VISIBLE);
					holder.menuoneRelative.setBackgroundResource(R.drawable.cuslogin_circle_top);
					holder.menuoneBottomRelative.setVisibility(View.GONE);
					
				}else if(position >= 1 && position <= dataItems.size()-2){
					holder.menuoneTopRelative.setVisibility(View.GONE);
					holder.menuoneRelative.setBackgroundResource(R.drawable.cuslogin_circle_middle);
					holder.menuoneBottomRelative.setVisibility(View.GONE);
					
				}else if(position == dataItems.size()-1){
					holder.menuoneTopRelative.setVisibility(View.GONE);
					holder.menuoneRelative.setBackgroundResource(R.drawable.cuslogin_circle_bottom);
					holder.menuoneBottomRelative.setVisibility(View.VISIBLE);
				}

				if(holder != null && holder.leftImageHome != null){
					StringBuffer iconPath = new StringBuffer();
					// The icon is looked up at the file root, then "apps/", then specifiedAppid_,
					// then "/image/", then the item's icon name.
					Drawable iconDrawable = FileUtil.getDrawable(
							iconPath.append(Global.getGlobal().getFileRootPath())
							.append("apps").append("/")
							.append(Global.getGlobal().specifiedAppid_)
							.append("/image/")
							.append(submenu.icon).toString(), mContext);
					// The packaged default icon replaces a drawable that could not be loaded.
					if (iconDrawable != null)
						holder.leftImageHome.setImageDrawable(iconDrawable);
					else
						holder.leftImageHome.setImageResource(R.drawable.cuslogin_mainbase_leftdefault);
				}

				if(holder != null && holder.rightImageView != null){
					int subCount = submenu.subMenuArray.size();
					// INVISIBLE keeps the arrow's space, so leaf and branch rows line up.
					if(subCount == 0){
						holder.rightImageView.setVisibility(View.INVISIBLE);
					}else{
						holder.rightImageView.setVisibility(View.VISIBLE);
					}
				}

				if(holder != null && holder.noticemsgImageView != null){
					// The badge shows only for isnew equal to "1". Any other value, including
					// null, hides it.
					if("1".equals(submenu.isnew))
						holder.noticemsgImageView.setVisibility(View.VISIBLE);
					else
						holder.noticemsgImageView.setVisibility(View.INVISIBLE);
				}
			}

			return convertView;
		}
	}

}
