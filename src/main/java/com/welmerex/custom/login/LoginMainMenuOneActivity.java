/*
 * Shows the first level of a custom login menu tree. The menu item passed in the launching intent
 * under "menuone" supplies the header title, and its children fill a ListView through the inner
 * adapter. The adapter binds each row from the shared dataItems list: it picks a rounded
 * background by the row's place in the list, loads the row icon from local app storage, and shows
 * an arrow when the child has children of its own. Tapping a row with children starts
 * LoginMainMenuTwoActivity with that child under "menutwo". Tapping a leaf row hands it to
 * CusloginUtil.processOpenMenu. The header's left area finishes the activity.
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

public class LoginMainMenuOneActivity extends Activity {

	private TextView  cuslogin_header_title = null;

	private RelativeLayout cuslogin_header_left = null;

	private MainMenuOneAdapter dataAdapter = null;

	private ListView dataList = null;

	/**
	 * Holds the children of the menu item from the intent. It is filled once in init and read by
	 * both the adapter and openSubMenuActivity, so a list position and an index into this array
	 * always name the same item.
	 */
	private ArrayList<CustomLoginSubMemuItem> dataItems = new ArrayList<CustomLoginSubMemuItem>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_mainmenuone);
		init();
	}
	
	/**
	 * Fills dataItems before the adapter is attached, so the first layout pass already sees every
	 * row.
	 */
	private void init(){

		cuslogin_header_title = (TextView)findViewById(R.id.cuslogin_header_title);
		cuslogin_header_left = (RelativeLayout)findViewById(R.id.cuslogin_header_left);

		// The back area is optional in the layout; without it no back handler is set.
		if(cuslogin_header_left != null)
			cuslogin_header_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					back();
				}
			});

		Intent it = this.getIntent();
		if(it != null){
			// The extra is cast to CustomLoginSubMemuItem. Its name becomes the header title, and
			// its subMenuArray becomes the rows.
			CustomLoginSubMemuItem submenus = (CustomLoginSubMemuItem)getIntent().getSerializableExtra("menuone");
			setMenuOneTitle(submenus.name);
			dataItems.addAll(submenus.subMenuArray);
		}

		dataList = (ListView)findViewById(R.id.menuone_list);

		dataAdapter = new MainMenuOneAdapter(this);

		dataList.setAdapter(dataAdapter);
		// Each row draws its own rounded background, so the list's divider is removed.
		dataList.setDivider(null);

		dataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View  view,int position,long id) {
				// The row is disabled only while openSubMenuActivity runs on this thread.
				// startActivity returns without waiting, so the row is enabled again right away.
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

			// A child with its own children opens the next menu level. A child with none is a leaf
			// and is opened as an entry through CusloginUtil.
			if(subitem.subMenuArray.size() > 0){
				// 打开下级菜单
				Intent intent = new Intent(LoginMainMenuOneActivity.this, LoginMainMenuTwoActivity.class);
				intent.putExtra("menutwo",subitem);
				startActivity(intent);
			}else{
				// 打开应用
				CusloginUtil.processOpenMenu(subitem, this);
			}

		}
	}

	/**
	 * Caches a row's views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private class MenuOneHolder {

		public RelativeLayout menuoneTopRelative = null;

		public RelativeLayout menuoneRelative = null;

		public RelativeLayout menuoneBottomRelative = null;

		public TextView menuoneTextView = null;

		public ImageView leftImageHome = null;

		public ImageView rightImageView = null;

		public ImageView noticemsgImageView = null;
	}

	class MainMenuOneAdapter extends BaseAdapter {

		private Context mContext;

		public MainMenuOneAdapter(Context c) {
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
			// The id is just the position, which matches the position used by onItemClick.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MenuOneHolder holder = null;

			// A new row is inflated and its views are stored in a holder set as the tag. A
			// recycled convertView reuses the holder already in its tag.
			if (convertView == null) {

				holder = new MenuOneHolder();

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
				holder = (MenuOneHolder)convertView.getTag();
			}

			if(position < dataItems.size()){

				CustomLoginSubMemuItem submenu = dataItems.get(position);

				if(holder != null && holder.menuoneTextView != null){
					String name = submenu.name;
					holder.menuoneTextView.setText(name);
				}

				// The background depends on the row's place in the list. For example, with 3
				// items: position 0 gets the top shape, 1 the middle, and 2 the bottom. A single
				// item gets the default shape with both spacer areas shown.
				if(dataItems.size() == 1){
					holder.menuoneTopRelative.setVisibility(View.VISIBLE);
					holder.menuoneRelative.setBackgroundResource(R.drawable.cuslogin_circle_default);
					holder.menuoneBottomRelative.setVisibility(View.VISIBLE);

				}else if(position == 0){
					// The first row shows only the top spacer, so the group's outer gap appears
					// once above it.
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
					// The icon path is the file root, then "apps/", then specifiedAppid_, then
					// "/image/", then the item's icon name.
					Drawable iconDrawable = FileUtil.getDrawable(
							iconPath.append(Global.getGlobal().getFileRootPath())
							.append("apps").append("/")
							.append(Global.getGlobal().specifiedAppid_)
							.append("/image/")
							.append(submenu.icon).toString(), mContext);
					// If no drawable is returned for that path, the packaged default icon is shown
					// instead.
					if (iconDrawable != null)
						holder.leftImageHome.setImageDrawable(iconDrawable);
					else
						holder.leftImageHome.setImageResource(R.drawable.cuslogin_mainbase_leftdefault);
				}

				if(holder != null && holder.rightImageView != null){
					int subCount = submenu.subMenuArray.size();
					// The arrow is set to INVISIBLE rather than GONE, so rows keep the same width
					// whether or not they lead to a submenu.
					if(subCount == 0){
						holder.rightImageView.setVisibility(View.INVISIBLE);
					}else{
						holder.rightImageView.setVisibility(View.VISIBLE);
					}
				}

				if(holder != null && holder.noticemsgImageView != null){
					// The notice badge shows only when isnew is exactly "1". Any other value,
					// including null, hides it.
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
