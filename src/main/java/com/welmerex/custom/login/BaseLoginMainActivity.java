/*
 * Base screen for the logged-in main view. It wires a title bar, a five-tab bottom menu, several
 * tap-to-dismiss cover overlays and a logout flow, and leaves the page content to subclasses
 * through loadViewLayout, leftImageClick and addImageClick. The first two tabs are fixed, and tabs
 * 2–4 take their names and icons from CustomLoginGlobal's menu list. initLayout must run after the
 * content view is set, and initBottomMenu must run before any tab click, because changeMenuFocus
 * reads tv_menus, menulist and menuIndex. A worker thread counts push documents and hands the
 * number to the UI thread through customLoginHandler.
 */
package com.welmerex.custom.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.custom.login.adapter.LeftCateGoryAdapter;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.mainview.PagerEnabledSlidingPaneLayout;
import com.welmerex.custom.login.model.CustomLoginMemuItem;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;
import com.wellavan.lightapp.im.utils.PreferenceUtils;
import com.wellavan.lightapp.notes.model.NotesDataManager;

import java.util.ArrayList;

public class BaseLoginMainActivity extends FragmentActivity implements
		View.OnClickListener {



	/**
	 * Tab indices shared by tv_menus, menu_name_array and the icon arrays; tabs 2–4 map to
	 * menulist entries at index minus 2.
	 */
	public static final int MENU_0 = 0;
	public static final int MENU_1 = 1;
	public static final int MENU_2 = 2;
	public static final int MENU_3 = 3;
	public static final int MENU_4 = 4;
	// 标题
	public RelativeLayout topbar;

	// 登录后的滑动界面
	public PagerEnabledSlidingPaneLayout slidepanel;

	// 标题文字
	public String titleText = "";
	/**
	 * Title and badge views; both may be null, so every use checks them first.
	 */
	private TextView main_top_title = null;
	private TextView main_top_count = null;


	// 当前页

	protected int menuIndex = -1;

	/**
	 * Per-tab titles read by changeMenuFocus into titleText; initLayout fills only slots 2–4, from
	 * menulist.
	 */
	String[] menu_name_array ={"","","","",""};

	//主体组件
	private RelativeLayout main_top_left = null;
	private RelativeLayout main_top_add = null;
	private TextView tv_menu0 = null;
	private TextView tv_menu1 = null;
	private TextView tv_menu2 = null;
	private TextView tv_menu3 = null;
	private TextView tv_menu4 = null;
	// 菜单
	protected RelativeLayout addmenuRelative;

	/**
	 * Filled by initLayout so tabs can be addressed by MENU_x index.
	 */
	private TextView[] tv_menus = new TextView[5];

	/**
	 * Fallback unselected icons per tab, used when a menu item's icon name has no matching
	 * drawable; only indices 0–4 are reached.
	 */
	private int[] ids_n_menus = { R.drawable.cuslogin_icon1_n,
			R.drawable.cuslogin_icon2_n, R.drawable.cuslogin_icon3_n,
			R.drawable.cuslogin_icon4_n, R.drawable.cuslogin_icon5_n,
			R.drawable.cuslogin_icon6_n };

	/**
	 * Selected-state counterparts of ids_n_menus, chosen by the same index.
	 */
	private int[] ids_p_menus = { R.drawable.cuslogin_icon1_p,
			R.drawable.cuslogin_icon2_p, R.drawable.cuslogin_icon3_p,
			R.drawable.cuslogin_icon4_p, R.drawable.cuslogin_icon5_p,
			R.drawable.cuslogin_icon6_p };	

	/**
	 * Set to true by deleteCache just before finish(), marking that this activity closed because
	 * of a logout.
	 */
	public boolean isExitLogin = false;
	// 快捷导航/应用 
	protected FrameLayout flay_cover;

	protected FrameLayout cuslogin_id_main_layout_cover_im;

	protected FrameLayout cuslogin_id_main_layout_cover_im_chatlist;
	// 显示按钮1
	protected ImageView img_cover_one;

	// 显示按钮2
	protected ImageView img_cover_two;


	public TextView unreadLabel;



	/**
	 * Static, so it outlives any one activity; onDestroy clears it only when it still points at
	 * this activity's view.
	 */
	public static ImageView main_top_right_update = null;



	/**
	 * Receives the push count in handleMessage, if a subclass has set it.
	 */
	public LeftCateGoryAdapter mLeftAdapter;

	ArrayList<CustomLoginMemuItem> menulist;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		// The context check leaves the field alone if a newer instance has already replaced it, so
		// only this activity's own view is released.
		if (main_top_right_update != null && main_top_right_update.getContext() == this) {
			main_top_right_update = null;
		}
		super.onDestroy();
	}

	/**
	 * Looks up and wires all shared views, starts the push-count load, then labels the dynamic
	 * tabs from the global menu list.
	 */
	public void initLayout() {

		// 标题设置
		topbar = (RelativeLayout) findViewById(R.id.headerBar);
		main_top_title = (TextView) findViewById(R.id.main_top_title);
		main_top_count = (TextView) findViewById(R.id.main_top_count);

		tv_menu0 = (TextView) findViewById(R.id.id_menu_item0);
		tv_menu0.setOnClickListener(this);
		tv_menus[MENU_0] = tv_menu0;

		unreadLabel = (TextView) findViewById(R.id.unread_msg_number);

		tv_menu1 = (TextView) findViewById(R.id.id_menu_item1);
		tv_menu1.setOnClickListener(this);
		tv_menus[MENU_1] = tv_menu1;

		tv_menu2 = (TextView) findViewById(R.id.id_menu_item2);
		tv_menu2.setOnClickListener(this);
		tv_menus[MENU_2] = tv_menu2;

		tv_menu3 = (TextView) findViewById(R.id.id_menu_item3);
		tv_menu3.setOnClickListener(this);
		tv_menus[MENU_3] = tv_menu3;

		tv_menu4 = (TextView) findViewById(R.id.id_menu_item4);
		tv_menu4.setOnClickListener(this);
		tv_menus[MENU_4] = tv_menu4;

		main_top_left = (RelativeLayout) findViewById(R.id.main_top_left);
		main_top_add = (RelativeLayout) findViewById(R.id.main_top_add);
		
		main_top_right_update = (ImageView) findViewById(R.id.main_top_rightupdateimage);
		// The update indicator is shown only when the sound-new setting is on; otherwise it keeps
		// its layout visibility.
		if(PreferenceUtils.getInstance(this).getSettingSoundNew()){
			main_top_right_update.setVisibility(View.VISIBLE);
		}

		// 快捷导航/应用
		flay_cover = (FrameLayout) findViewById(R.id.cuslogin_id_main_layout_cover);
		flay_cover.setOnClickListener(this);


		cuslogin_id_main_layout_cover_im = (FrameLayout) findViewById(R.id.cuslogin_id_main_layout_cover_im);
		cuslogin_id_main_layout_cover_im.setOnClickListener(this);
		
		cuslogin_id_main_layout_cover_im_chatlist = (FrameLayout) findViewById(R.id.cuslogin_id_main_layout_cover_im_chatlist);
		cuslogin_id_main_layout_cover_im_chatlist.setOnClickListener(this);

		img_cover_one = (ImageView) findViewById(R.id.cuslogin_id_main_img_coverone);
		img_cover_two = (ImageView) findViewById(R.id.cuslogin_id_main_img_covertwo);
		
		
		// Runs asynchronously; the badge is updated later by customLoginHandler.
		loadNews();
		
		if (main_top_left != null) {
			main_top_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					leftImageClick();

				}
			});
		}
		if (main_top_add != null) {
			main_top_add.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					addImageClick();

				}
			});
		}
		
		
		
		// Each menu item fills tab 2+i. For example, with two items, tabs 2 and 3 get names and
		// icons, and tab 4 is hidden below.
		menulist = CustomLoginGlobal.getGlobal().menuObjArray;
		for(int i=0;i<menulist.size();i++){
			// Caps use at three items, since 2+i must stay below 5; extra entries are ignored.
			if(i+2<menu_name_array.length){
				CustomLoginMemuItem item = menulist.get(i);
				menu_name_array[2+i] = item.name;
				if(tv_menus[2+i] != null){
					
					tv_menus[2+i].setText(item.name);

					// An icon is found by resource name, item.icon plus "_n"; a lookup result of 0
					// means no such drawable, so the built-in fallback is used.
					if(StringUtil.getResourceDrawable(item.icon + "_n", this) != 0){
						tv_menus[2+i].setCompoundDrawablesWithIntrinsicBounds(null,
								getResources().getDrawable(StringUtil.getResourceDrawable(item.icon + "_n", this)),
								null, null);	
					}else{
						tv_menus[2+i].setCompoundDrawablesWithIntrinsicBounds(null,
								getResources().getDrawable(ids_n_menus[2+i]),
								null, null);
					}
				
				}
			}
			
		}
		// Unused dynamic tabs are made invisible, keeping their space, and disabled so they cannot
		// be clicked.
		if(menulist.size() < menu_name_array.length-2){
			for(int i = menulist.size()+2;i<menu_name_array.length;i++){
				tv_menus[i].setVisibility(View.INVISIBLE);
				tv_menus[i].setEnabled(false);
			}
		}

	}

	/**
	 * Sets the starting tab without calling loadViewLayout. MENU_1 gets the full selected style
	 * and tab 0 is reset to normal. Any other value only gives tab 0 the orange background.
	 */
	public void initBottomMenu(int menu) {
		menuIndex = menu;
		if (menuIndex == MENU_1) {
			tv_menu1.setBackgroundColor(Color.rgb(246, 129, 33)); // 橙色
			tv_menu1.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.cuslogin_icon2_p),
					null, null);
			tv_menu1.setTextColor(Color.WHITE);
			tv_menu0.setCompoundDrawablesWithIntrinsicBounds(null,
					getResources().getDrawable(R.drawable.cuslogin_icon1_n),
					null, null);
			tv_menu0.setTextColor(Color.rgb(136, 136, 136));
		} else {
			tv_menu0.setBackgroundColor(Color.rgb(246, 129, 33)); // 橙色
		}
		tv_menu0.setText(getString(R.string.cuslogin_shortcut));
		tv_menu1.setText(getString(R.string.cuslogin_im));
	}
	

	// 各个菜单激活效果
	private void changeMenuFocus(int index, View v) {
		// Clicking the current tab does nothing. menuIndex must already be 0–4, as set by
		// initBottomMenu, or tv_menus[menuIndex] fails.
		if (menuIndex != index) {
			tv_menus[menuIndex].setBackgroundColor(0);
			tv_menus[menuIndex].setTextColor(Color.rgb(136, 136, 136));
			// Restores the old tab's unselected icon. Dynamic tabs look up their menu item's "_n"
			// drawable first, and fixed tabs use the array.
			if(menuIndex != MENU_0 && menuIndex != MENU_1  ){
				if(StringUtil.getResourceDrawable(menulist.get(menuIndex - 2).icon +"_n", this) != 0){
					tv_menus[menuIndex].setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(StringUtil.getResourceDrawable(menulist.get(menuIndex - 2).icon +"_n", this)),
							null, null);
				}else{
					tv_menus[menuIndex].setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(ids_n_menus[menuIndex]),
							null, null);
				}
			}else{
				tv_menus[menuIndex].setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(ids_n_menus[menuIndex]),
						null, null);
				v.setBackgroundColor(Color.rgb(246, 129, 33)); // 橙色
			}

			// The clicked view always gets the orange background, whichever branch ran above.
			v.setBackgroundColor(Color.rgb(246, 129, 33)); // 信息(底色)

			// From here menuIndex is the new tab, and its "_p" (selected) icon is applied the same
			// way.
			menuIndex = index;
			if(menuIndex != MENU_0 && menuIndex != MENU_1){
				if(StringUtil.getResourceDrawable(menulist.get(menuIndex - 2).icon +"_p", this) != 0){
					tv_menus[menuIndex].setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(StringUtil.getResourceDrawable(menulist.get(menuIndex - 2).icon +"_p", this)),
							null, null);
				}else{
					tv_menus[menuIndex].setCompoundDrawablesWithIntrinsicBounds(null,
							getResources().getDrawable(ids_p_menus[menuIndex]),
							null, null);	
				}
			}else{
				tv_menus[menuIndex].setCompoundDrawablesWithIntrinsicBounds(null,
						getResources().getDrawable(ids_p_menus[menuIndex]),
						null, null);	
				v.setBackgroundColor(Color.rgb(246, 129, 33)); // 橙色
			}


			tv_menus[menuIndex].setTextColor(Color.WHITE);

			// Title text follows the tab; tabs 0 and 1 show whatever their array slot holds.
			titleText = menu_name_array[menuIndex];
			// The add button in the header is shown only on the IM tab.
			if(menuIndex == MENU_1){
				main_top_add.setVisibility(View.VISIBLE);
			}else{
				main_top_add.setVisibility(View.GONE);
			}
			setBaseTitle();
			// Hands the new tab index to the subclass to swap its content.
			loadViewLayout(index);
		}
	}
	/**
	 * Hook for subclasses to show the page for a tab index; empty here.
	 */
	protected void loadViewLayout(int index){

	}
	
	/**显示左侧的页面层   IM使用	 */
	protected void leftImageClick() {
	}
	/**显示增加的页面层   IM使用*/
	protected void addImageClick() {
	}

	public void setBaseTitle() {
		if (main_top_title != null) {
			main_top_title.setText(titleText);
		}
	}
	
	/**
	 * Created while the activity is being built, so it handles messages on the main thread's
	 * looper and can touch views. Message 5001 carries the push count in arg1.
	 */
	private Handler customLoginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 5001:
				if(main_top_count != null){
					main_top_count.setText(String.valueOf(msg.arg1));
					// A count of 0 hides the badge but keeps its space.
					if(msg.arg1>0){
						main_top_count.setVisibility(View.VISIBLE);
					}else{
						main_top_count.setVisibility(View.INVISIBLE);
					}
				}
				if(mLeftAdapter != null){
					mLeftAdapter.pushNumber = msg.arg1;
					mLeftAdapter.notifyDataSetChanged();
				}
				
				break;

			}
		}
	};
	/**
	 * Counts push documents off the UI thread and always posts message 5001. If getPushInfoList
	 * throws, the count sent is 0.
	 */
	protected void loadNews() {

		new Thread() {
			public void run() {
				super.run();
				int pushInfoList = 0;
				try{
					ArrayList<DocInfo> pushDocs = Services.docMng.getPushInfoList();
					pushInfoList = pushDocs.size();
				} catch (Exception e) {

				}
				Message msg = new Message();
				msg.arg1 = pushInfoList;
				msg.what = 5001;
				customLoginHandler.sendMessage(msg);
			}
		}.start();
	}




	/**
	 * Routes every view registered in initLayout, plus header ids that subclasses may wire to this
	 * listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_left_head:
			// Avatar choice only works while the slide panel is open; item 1 broadcasts
			// START_CAMERA and any other item broadcasts START_PHOTO.
			if(slidepanel != null && slidepanel.isOpen()){
				// 选择头像
				CharSequence[] items = { "相册", "拍照" };
				AlertDialog dlg = new AlertDialog.Builder(this)
				.setTitle("选择图片")
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 1) {
							try {
								Intent mIntent = new Intent("START_CAMERA");
								sendBroadcast(mIntent);
							} catch (Exception e) {
							}
						} else {
							try {
								Intent mIntent = new Intent("START_PHOTO");
								sendBroadcast(mIntent);
							} catch (Exception e) {
							}
						}
					}

				}).create();
				dlg.show();
			}

			break;
		case R.id.but_left_exit:
			if(slidepanel != null && slidepanel.isOpen()){
				// Confirms logout; button1 dismisses and runs deleteCache, and button2 only
				// dismisses.
				alertDialog=new MyAlertDialog(BaseLoginMainActivity.this, "提示", "您确定要退出登录吗?", MyAlertDialog.TYPE_TWO, new MyAlertDialog.MyAlertDialogListener() {

					@Override
					public void onClick(View view) {
						switch (view.getId()) {
						case R.id.button2:
							alertDialog.dismiss();
							break;
						case R.id.button1:
							alertDialog.dismiss();
							deleteCache();
							
							break;
						}
					}
				});
				alertDialog.show();
				
			}
			break;
			
			
			
		case R.id.cuslogin_id_main_layout_cover:
			// Two-tap guide. The first tap swaps image one for image two, padded down to
			// addmenuRelative's top plus 50 scaled pixels. The next tap hides the cover and resets
			// both images.
			if (img_cover_one.getVisibility() == View.VISIBLE) {
				img_cover_one.setVisibility(View.GONE);
				if(addmenuRelative != null){
					int top = addmenuRelative.getTop()+Utils.getRealPixel(50);
					img_cover_two.setPadding(0, top,0,0);
				}
				img_cover_two.setVisibility(View.VISIBLE);
			} else {
				flay_cover.setVisibility(View.GONE);
				img_cover_one.setVisibility(View.VISIBLE);
				img_cover_two.setVisibility(View.GONE);

			}
			break;
		case R.id.cuslogin_id_main_layout_cover_im:
			
			// Stores false for the IM guide flag and hides its cover.
			PreferenceUtils.getInstance(this).setStartIM(false);
			cuslogin_id_main_layout_cover_im.setVisibility(View.GONE);
			break;
		case R.id.cuslogin_id_main_layout_cover_im_chatlist:
			
			// Same pattern for the chat-list guide cover.
			PreferenceUtils.getInstance(this).setStartChatList(false);
			cuslogin_id_main_layout_cover_im_chatlist.setVisibility(View.GONE);
			break;
		case R.id.id_menu_item0: // 快捷导航
			changeMenuFocus(MENU_0, v);
			break;
		case R.id.id_menu_item1: // im
			changeMenuFocus(MENU_1, v);
			break;
		case R.id.id_menu_item2: // 第二项
			changeMenuFocus(MENU_2, v);
			break;
		case R.id.id_menu_item3: // 第三项
			changeMenuFocus(MENU_3, v);
			break;
		case R.id.id_menu_item4: // 第四项
			changeMenuFocus(MENU_4, v);
			break;

		default:
			break;
		}
	}
	
	//	跳转登录页
		private void deleteCache(){	
			//注销登陆前处理
			String[] userinfoStrs = null;
			// Decrypts the saved token and splits it on '|'. Any failure, such as a missing or
			// undecryptable token, leaves userinfoStrs null.
			try{
				String token_ = ActivityUtil.getPreference(this, "_token", "");
				DesUtils desUtil = new DesUtils();

				userinfoStrs = desUtil.decrypt(token_).split("\\|");
			} catch (Exception e) {

			}
			// The token is cleared after it has been read, so the values above come from the
			// session being ended.
			ActivityUtil.savePreference(this, "_token", "");
			// Closes the offline database, wipes notes data and deletes the stored safeapps file
			// before the login screen opens.
			OfflineDataManager.getInstance(this).closeDataBase();
			
			NotesDataManager.getInstance().deleteAlldata();
			// 退出后删除安全应用列表
			FileUtil.DeleteFile(Global.getGlobal().getFileRootPath()
					+ "data/sys/safeapps");
			ActivityUtil.removePreference(this, "dept");
			ActivityUtil.removePreference(this, "emp");
			ActivityUtil.removePreference(this, "cm");
			
			//清除我的资料(头像、名称、手机号等)缓存信息
			try{
				// Both cached avatar files are deleted; errors are ignored so logout continues.
				String iconPath = String.format("%s%s", EventObj.IMG_CACHEDIR,"cuslogin_mydata_icon");
				FileUtil.DeleteFile(iconPath);
				String tempPath = String.format("%s%s", EventObj.IMG_CACHEDIR,"cuslogin_mydata_icon_temp.jpg");
				FileUtil.DeleteFile(tempPath);
			}catch (Exception e) {
				
			}
			
			// Removes the cached profile fields so the next account starts without them.
			ActivityUtil.removePreference(this,"cuslogin_mydata_data_name");//姓名
			ActivityUtil.removePreference(this,"cuslogin_mydata_data_company");//公司
			ActivityUtil.removePreference(this,"cuslogin_mydata_data_mobileBind");//是否与绑定手机一致
			ActivityUtil.removePreference(this,"cuslogin_mydata_data_mobile");//手机号
			ActivityUtil.removePreference(this,"cuslogin_mydata_data_pic");//头像
			//返回登录首界面
			ExmobiApp.getInstance().logout();
			
			Intent homeintent = new Intent(this,
					LoginHomeActivity.class);
			// Only a three-field token is passed on. The last field is blanked first, so "a|b|c"
			// is sent as {"a","b",""} under the "userinfo" extra.
			if(userinfoStrs !=null && userinfoStrs.length == 3){
				userinfoStrs[2] = "";
				homeintent.putExtra("userinfo", userinfoStrs);
			}

			startActivity(homeintent);

			// Set before finish() so the flag is already true during teardown.
			isExitLogin = true;
			finish();


		}
		/**
		 * Held as a field so the anonymous listener can dismiss the same dialog it belongs to.
		 */
		private MyAlertDialog alertDialog;


}
