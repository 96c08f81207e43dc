/*
 * Drives the main screen shown after login. It builds a ViewPager whose pages are a shortcut list,
 * a chat conversation list, and one list per configured menu, plus a sliding left menu that shows
 * the user's profile. onCreate opens the home HTML page through event module 0, copies login
 * session values into the active window, then builds the layout and acts on the intent's extras:
 * location task, news list, chat target, notice, first-login password change, attendance, client
 * APK install and a delayed report of installed apps. One Handler bound to the main thread is the
 * hub for results. HTTP threads, chat SDK callbacks, the group refresh thread and the avatar
 * loader all post coded messages to it, and it turns them into UI changes. Broadcast receivers and
 * chat listeners are registered during onCreate and released in onDestroy.
 */
package com.welmerex.custom.login;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContact;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.chat.GroupChangeListener;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.welmerex.custom.login.adapter.LeftCateGoryAdapter;
import com.welmerex.custom.login.adapter.MainPagerAdapter;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.fragment.ActJumpUtil;
import com.welmerex.custom.login.fragment.activity.MyNewsActivity;
import com.welmerex.custom.login.http.CustomLoginConfig;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqGetCustomUpdateFaceEvt;
import com.welmerex.custom.login.http.event.ReqReportSoftwareEvt;
import com.welmerex.custom.login.http.event.ReqWifiDownClientEvt;
import com.welmerex.custom.login.http.event.RspCacheCheckEvt;
import com.welmerex.custom.login.http.event.RspCacheGetdataEvt;
import com.welmerex.custom.login.http.event.RspGetCustomUpdateFaceEvt;
import com.welmerex.custom.login.http.event.RspWifiDownClientEvt;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.custom.login.mainview.MainViewAdapter;
import com.welmerex.custom.login.mainview.PagerEnabledSlidingPaneLayout;
import com.welmerex.custom.login.model.CategoryItem;
import com.welmerex.custom.login.model.CustomLoginLocTask;
import com.welmerex.custom.login.model.CustomLoginMemuItem;
import com.welmerex.custom.login.model.CustomLoginMyDataInfo;
import com.welmerex.custom.login.model.CustomLoginSessionparam;
import com.welmerex.custom.login.model.CustomLoginSubMemuItem;
import com.welmerex.custom.login.model.SoftAppInfo;
import com.welmerex.custom.login.util.CusloginLocTask;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.base.ExmobiApp;
import com.welmerex.gaea.client.base.engine.app.AppResponder;
import com.welmerex.gaea.client.base.engine.app.HtmlPageAppResponder;
import com.welmerex.gaea.client.base.engine.view.HtmlPageViewAdapter;
import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.util.PackageUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.welmerex.xpush.framework.util.LogPush;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.wellavan.lightapp.im.activity.AlertDialog;
import com.wellavan.lightapp.im.activity.ChatActivity;
import com.wellavan.lightapp.im.adapter.ChatAllHistoryAdapter;
import com.wellavan.lightapp.im.contactlist.ContactListActivity;
import com.wellavan.lightapp.im.contactlist.GroupPickContactsListActivity;
import com.wellavan.lightapp.im.db.InviteMessgeDao;
import com.wellavan.lightapp.im.domain.InviteMessage;
import com.wellavan.lightapp.im.utils.CommonUtils;
import com.wellavan.lightapp.im.utils.IMIdToRealInfo;
import com.wellavan.lightapp.im.utils.PreferenceUtils;
import com.wellavan.lightapp.kaoqin.KaoQinActivity;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMCustomerPopupAdapter;
import com.wellavan.lightapp.kehu.util.CMUtil;
import com.wellavan.lightapp.loc.LocationStateUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the swipe-menu listener for the conversation list, where swipe item 0 deletes a
 * conversation through onMenuItemClick.
 */
public class LoginMainActivity extends BaseLoginMainActivity implements SwipeMenuListView.OnMenuItemClickListener{
	
	/**
	 * Pager pages follow the order of mainListViews: 0 is the shortcut list, 1 is the chat view,
	 * and 2 onward are the per-menu lists.
	 */
	private ViewPager viewPager;
	private List<View> mainListViews;
	private MainPagerAdapter mainVpAdapter;
	private PopupWindow popupWindow;
	public MyAlertDialog noticemsgDialog;
	/**
	 * Adapter for page 0. Its showDelete flag is checked by the list's touch listener and by the
	 * back key so that either one can leave delete mode first.
	 */
	private MainViewAdapter shortcutAdapter;
	
	//首页左侧菜单
	private ImageView left_img_head;
	private TextView left_tv_name;
	private TextView left_tv_company;
	private Button left_but_exitlogin;
	private ListView listview_left_category;
	/**
	 * Built pairwise by index from category_name and category_img in loadLeftMenu, so both
	 * resource arrays are expected to line up.
	 */
	private List<CategoryItem> mLeftLists;
	private String[] category_name;
	private TypedArray category_img;
	
	/**
	 * Read from the "isfirst" extra in handleLoginEvt. When it is true, the password change screen
	 * is opened for a result.
	 */
	public boolean isFirstLogin = false;
	private HtmlPageViewAdapter pageAdapter;
	private AppResponder appResponder;
	/**
	 * Created in initHandler while onCreate runs on the main thread, so handleMessage also runs
	 * there. Background threads and SDK callbacks post to it instead of touching views directly.
	 */
	private Handler handler;
	private BroadcastReceiver mBroadcastReceiver;
	
	//im相关
	public static String loginErrorInfo;
	/**
	 * Codes 300 and 301 are posted by UpDateGroupInfoThread. Only 301 has a case in the handler.
	 */
	private static final int UPDATEGROUP_MESSAGE_RESULT_WRONG = 300;
	private static final int UPDATEGROUP_MESSAGE_RESULT_OK = 301;
	/**
	 * Request codes 302 to 304 are used with startActivityForResult and are matched in
	 * onActivityResult.
	 */
	private static final int REQUEST_CODE_DELETE_MESSAGE = 302;
	private static final int REQUEST_CODE_ISCONFLICT = 303;
	private static final int REQUEST_CODE_RECONTECT = 304;
	/**
	 * Message codes 305 to 309 carry chat login and connection state to the handler, which shows
	 * or hides the error bar.
	 */
	public static final int IM_LOGIN_ERROR = 305;
	public static final int IM_LOGIN_SUCCEED = 306;
	public static final int IM_CONNECT_ERROR = 307;
	public static final int IM_CONNECT_SUCCEED = 308;
	public static final int IM_CONNECT_CONNECTTING = 309;
	/**
	 * Posted by handleLoginEvt when a usable APK is already at the fixed download path. msg.obj
	 * holds that path.
	 */
	public static final int WIFIFILE_DOWN_END = 15;
	private boolean isChatActivity;
	private String messageFromId;
	/**
	 * Set true only by showConflictDialog and cleared on IM login success or failure. It decides
	 * whether the error bar offers reconnection and whether onResume refreshes the list.
	 */
	private boolean isConflict = false;//聊天是否发生异常
	/**
	 * Written by the delayed report TimerTask on the timer's thread. It starts as "" on each run,
	 * so an empty app list reports "".
	 */
	private String encSoftinfoStr;
	
	public AppResponder getAppResponder() {
		return appResponder;
	}

	public void setAppResponder(AppResponder appResponder) {
		this.appResponder = appResponder;
	}

	public HtmlPageViewAdapter getPageAdapter() {
		return pageAdapter;
	}

	public void setPageAdapter(HtmlPageViewAdapter pageAdapter) {
		this.pageAdapter = pageAdapter;
	}
	
	
	/**
	 * Order matters. The handler must exist before setUpIM, because login callbacks post to it.
	 * setContentView must run before initLayout, which looks views up by id.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//扩展模块初始化
		pageAdapter = new HtmlPageViewAdapter(this);
		initHandler();
		//初始化信鸽推送信息
		initXGPush();
		//im登录。。。
		setUpIM();
		// Publishes a Handler bound to the main thread through Utils for other code to post to.
		Utils.openPageHander = new Handler();
		setAppResponder(new HtmlPageAppResponder());
		// Requests the page "home_default_xml" of the configured app id in a new window with
		// target 1.
		OpenPageEvent event = new OpenPageEvent();
		event.appId = Global.getGlobal().specifiedAppid_;
		event.xhtml_ = "home_default_xml";
		event.target_ = 1;
		event.isNewWindow_ = true;
		
		// Module 0 is cast to WinManagerModule below, so this code treats it as the window
		// manager. A null module means the app's state is gone, and the app is reloaded instead of
		// building the screen.
		com.welmerex.gaea.client.core.event.Module module = EventManager.getInstance().getModule((short) 0);
		if(null != module) {
			module.aSend(0, event, this);
			WinManagerModule winModule = (WinManagerModule)module;
			Window win = winModule.getActiveWindow();
			if(null != win) {
				// Session values from the login screen are put into the window's stringSession_.
				// The map is created empty on first use, and existing keys are overwritten.
				CustomLoginSessionparam sessionObj = (CustomLoginSessionparam)getIntent().getSerializableExtra("sessionObj");
				if (sessionObj != null) {
					if (win.stringSession_ == null) {
						win.stringSession_ = new HashMap<String, String>(0);
					}
					win.stringSession_.put("session_user_id", sessionObj.userid);
					win.stringSession_.put("session_channel_type", sessionObj.chtype);
					win.stringSession_.put("session_channel_siauth", sessionObj.chsiauth);
					win.stringSession_.put("_SESSION_LOC_TYPE",sessionObj.loctype);
					win.stringSession_.put("_SESSION_P_GPS_TO", sessionObj.pgpsto);
					win.stringSession_.put("_SESSION_C_GPS_TO", sessionObj.cgpsto);
					win.stringSession_.put("_SESSION_Google_TO", sessionObj.googleto);
					win.stringSession_.put("_SESSION_Baidu_TO", sessionObj.baiduto);
					win.stringSession_.put("session_have_lbsrole", sessionObj.lbsrole);
				}
				// Binds the window's active page to this activity and to pageAdapter.
				HtmlPage page = win.getActivePage();
				page.setContext(this);
				pageAdapter.setPage(page);
			}
			//属性设置
			ActivityUtil.setNoTitle(this);
			// Slot 0 of menu_name_array holds the intent's "name" and slot 1 the IM label. The
			// array length also caps how many menu pages loadAllViewLayout builds (length minus
			// 2).
			String name = getIntent().getStringExtra("name");
			menu_name_array[0] = name;
			titleText = menu_name_array[0];
			menu_name_array[1] = getResources().getString(R.string.cuslogin_im);
			setContentView(R.layout.cuslogin_main);
			//广播接收器注册
			registerBoradcastReceiver();
			//存在个人基本信息
			saveBaseInfo();
			//初始化全局变量
			CustomLoginGlobal.getGlobal().init(this);
			//聊天相关。。。
			isChatActivity = getIntent().getBooleanExtra("chatActivity", false);
			// messageFromId is read only when the activity was opened for chat. handleLoginEvt
			// uses it to find the conversation to open.
			if (isChatActivity) {
				messageFromId = getIntent().getStringExtra("messageFromId");
			}
			//初始化
			initLayout();
			//登录事件处理
			handleLoginEvt();
			// Registered with AppActivityManager so that the exit paths in onDestroy can close
			// every tracked activity.
			AppActivityManager.addActivity(this);
		}else {
			//窗口管理模块不存在，重新加载应用
			Log.debugMessage("login main资源被回收");
			CusloginUtil.reloadApp(this);
		}
	}
	
	/**
	 * Returns true when a download or a cache check was started and false when cached data is
	 * fresh. loadViewLayout refreshes the list itself only on false. With no stored timestamps it
	 * shows the download dialog, fetches all data and hides the list until
	 * GET_CUSTOM_CACHEGETDATA_EVENT arrives. Otherwise a check is sent only if more than 600000 ms
	 * (10 minutes) have passed since CMConfig.TIME_SENDCACHEREQ. For example, 11 minutes sends a
	 * check, while 5 minutes shows the IM cover (on page 1 with the start flag set) and returns
	 * false.
	 */
	private boolean checkOfflineData() {
		boolean isshow = true;
		 HashMap<String, String> timeStampHashmap= OfflineDataManager.getInstance(this).queryTimeStamp();
			if(timeStampHashmap.isEmpty()){
				showGetOfflineDialog();
				CMUtil.getOfflineData(this,handler);	
				listView.setVisibility(View.GONE);
			}else{
				if((System.currentTimeMillis()-CMConfig.TIME_SENDCACHEREQ)>600000L){
					sendCacheCheck();
				}else{
					if((menuIndex == 1)&&PreferenceUtils.getInstance(LoginMainActivity.this).getStartIM()) {
						cuslogin_id_main_layout_cover_im.setVisibility(View.VISIBLE);
					}
					isshow = false;
				}
			}
		return isshow;
	}
	
	/**
	 * The answer to this check arrives in the handler as GET_CUSTOM_CACHECHECK_EVENT.
	 */
	private void sendCacheCheck() {

		CMUtil.sendCacheCheck(LoginMainActivity.this,handler);	
	}

	/**
	 * Builds both the main-thread handler and mBroadcastReceiver. The receiver only starts
	 * listening once registerBoradcastReceiver runs in onCreate.
	 */
	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg){
				super.handleMessage(msg);
				
				switch (msg.what) {
				// Full data download result. On success the "dept", "emp" and "cm" preferences are
				// reset to false before the list is refreshed. Both branches close the dialog and
				// make the list visible again, which undoes the GONE set in checkOfflineData.
				case ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT:
					RspCacheGetdataEvt getdataEvt = (RspCacheGetdataEvt) msg.obj;
					if(getdataEvt.isValidResult()){
						ActivityUtil.savePreference(LoginMainActivity.this, "dept", false);
						ActivityUtil.savePreference(LoginMainActivity.this, "emp", false);
						ActivityUtil.savePreference(LoginMainActivity.this, "cm", false);
						dismissProgressDialog();
						refresh();
						listView.setVisibility(View.VISIBLE);
						if((menuIndex == 1)&&PreferenceUtils.getInstance(LoginMainActivity.this).getStartIM()) {
							cuslogin_id_main_layout_cover_im.setVisibility(View.VISIBLE);
						}
					}else {
						String errorInfo = getdataEvt.message;
						// A null or empty server message is replaced by a fixed network error
						// text, so the toast always gives a reason.
						if (errorInfo == null || errorInfo.length() == 0) {
							errorInfo = "网络连接失败,请重试!";
						}
						dismissProgressDialog();
						Toast.makeText(LoginMainActivity.this, "数据更新失败，原因："+errorInfo, Toast.LENGTH_LONG).show();
						refresh();
						listView.setVisibility(View.VISIBLE);
					}
					break;
				// A valid check that reports an update starts a full download silently. No dialog
				// is shown here, and invalid or unchanged results do nothing.
				case ReqCustomLoginEvent.GET_CUSTOM_CACHECHECK_EVENT:
					RspCacheCheckEvt cacheCheckEvt = (RspCacheCheckEvt) msg.obj;
					if(cacheCheckEvt.isValidResult()){
						if(cacheCheckEvt.isHaveUpdate()) {
							 CMUtil.getOfflineData(LoginMainActivity.this,handler);
						}
					}
					break;
				// Installs the APK whose path was put in msg.obj by handleLoginEvt.
				case WIFIFILE_DOWN_END:
					PackageUtil.installPackage(LoginMainActivity.this,String.valueOf(msg.obj));
					break;
				// Copies the downloaded file to the fixed path under the SD root before
				// installing. handleLoginEvt checks that same path on the next start, so a copy
				// kept there can be installed again without downloading.
				case ReqCustomLoginEvent.GET_CUSTOM_WIFIDOWNCLIENT_EVENT: {
					RspWifiDownClientEvt wifidownEvt = (RspWifiDownClientEvt) msg.obj;
					if (wifidownEvt.isValidResult()) {
						String wifidownpath = wifidownEvt.wifidownpath;
						File wifidownFile = new File(wifidownpath);
						if (wifidownFile.exists()) {
							String apkpath = Global.getGlobal().getSdFileRootPath()+"data/cuslogindown/wifidown.apk";
							FileUtil.copyFile(wifidownpath, apkpath);
							PackageUtil.installPackage(LoginMainActivity.this, apkpath);
						}
					}
					break;
				}
				// Bitmap loaded by the background thread in freshMyDataValue. A null bitmap leaves
				// the default avatar in place.
				case 2001: {
					Bitmap bitmap = (Bitmap) msg.obj;
					if (bitmap != null) {
						Bitmap newBitmap = CusloginUtil.getRoundBitmap(bitmap);
						left_img_head.setImageBitmap(newBitmap);
					}
					break;
				}
				// Posted by setPicToView once the cropped image has been written to the temp file.
				// It shows the progress dialog and starts the upload.
				case 2002: {
					showProgressDialog();
					sendUpdateFace();
					break;
				}
				// Receives the upload response posted by the HTTP thread that sendUpdateFace
				// starts. The dialog is closed whatever the outcome.
				case 7: {
					dismissProgressDialog();
					RspGetCustomUpdateFaceEvt rsp = (RspGetCustomUpdateFaceEvt) msg.obj;
					if (rsp.isValidResult()) {
						String code = rsp.code;
						// Code "1" is the only success. myBitmap is then saved to the permanent
						// icon path and FRESH_DATA_ICON is broadcast, so the receiver reloads the
						// left menu avatar from that file.
						if ("1".equals(code)) {
							String imagePath = String.format("%s%s",
									EventObj.IMG_CACHEDIR,
									"cuslogin_mydata_icon");
							saveModifyimg(imagePath);
							try{
								Intent mIntent = new Intent("FRESH_DATA_ICON");
								sendBroadcast(mIntent);
							}catch(Exception e){
							}
							Toast.makeText(LoginMainActivity.this, "头像修改成功！",
									Toast.LENGTH_SHORT).show();
						} else {
							// Any other code deletes the temp image so that a rejected picture is
							// not reused. The server message is shown, or a default text if it is
							// empty.
							String tempPath = String.format("%s%s",
									EventObj.IMG_CACHEDIR,
									"cuslogin_mydata_icon_temp.jpg");
							FileUtil.DeleteFile(tempPath);
							
							String tip = rsp.message;
							if (tip == null || tip.length() == 0) {
								tip = "设置头像失败！";
							}
							Toast.makeText(LoginMainActivity.this, tip,
									Toast.LENGTH_SHORT).show();
						}
					} else {//网络错误
						String tempPath = String.format("%s%s",
								EventObj.IMG_CACHEDIR,
								"cuslogin_mydata_icon_temp.jpg");
						FileUtil.DeleteFile(tempPath);
						Toast.makeText(LoginMainActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
					}
					break;
				}
				// Group refresh finished. It closes any dialog and shows the IM cover tip again
				// when on page 1 with the start flag set.
				case UPDATEGROUP_MESSAGE_RESULT_OK: {
					dismissProgressDialog();
					if ((menuIndex == 1)&& PreferenceUtils.getInstance(LoginMainActivity.this).getStartIM()) {
						cuslogin_id_main_layout_cover_im.setVisibility(View.VISIBLE);
					}
					break;
				}
				// Successful login hides the error bar and reloads the conversations that the SDK
				// has just loaded.
				case IM_LOGIN_SUCCEED:
					errorItem.setVisibility(View.GONE);
					refresh();
					break;
				// The reconnect hint appears only in the conflict state, because the error bar's
				// click handler acts only then.
				case IM_CONNECT_ERROR:
					if (isConflict) {
						tv_reconnect.setVisibility(View.VISIBLE);
					} else {
						tv_reconnect.setVisibility(View.GONE);
					}
					errorText.setText(LoginMainActivity.loginErrorInfo);
					errorItem.setVisibility(View.VISIBLE);
					break;
				// A failed login clears the conflict state, so the bar shows only the message and
				// tapping it does nothing.
				case IM_LOGIN_ERROR:
					isConflict = false;
					tv_reconnect.setVisibility(View.GONE);
					errorText.setText(LoginMainActivity.loginErrorInfo);
					errorItem.setVisibility(View.VISIBLE);
					break;
				// On reconnection a new login is made only when the app is not marked logged in,
				// for example after a conflict or removal called logout.
				case IM_CONNECT_SUCCEED:
					errorItem.setVisibility(View.GONE);
					if (!ExmobiApp.imLoginSucceed) {
						imLogin();
					}
					break;
				// Posted by onResume when the network is back while the error bar is still shown.
				case IM_CONNECT_CONNECTTING:
					errorText.setText(LoginMainActivity.this.getString(R.string.im_connecting));
					break;
				    default:
				    	break;
				}
}};
		
		// Handles four actions: camera capture and gallery pick for a new avatar, avatar reload,
		// and push news.
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals("START_CAMERA")) {
					//相机方式获取
					Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
					// Inserts an empty MediaStore row to get a content Uri, which becomes the
					// camera output. savePicToView later queries Global.photoUri to find the saved
					// file, so the Uri must stay set until that result returns.
					Global.photoUri = null;
					ContentValues cv = new ContentValues();
					Global.currentTimeMillis = System.currentTimeMillis();
					cv.put(MediaStore.Images.Media.DATE_TAKEN, Global.currentTimeMillis);
					Global.photoUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
					getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, Global.photoUri);
					startActivityForResult(getImageByCamera, CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_1);
				} else if (action.equals("START_PHOTO")) {
					//图库获取
					if(Build.VERSION.SDK_INT >= 19){
						// From API 19 the document picker is used, and its result is turned into a
						// file path in onActivityResult. Older versions use GET_CONTENT under
						// request code 0.
						Intent getImage = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				        getImage.addCategory(Intent.CATEGORY_OPENABLE);
				        getImage.setType("image/*");
				        startActivityForResult(getImage, CustomLoginConfig.SELECET_A_PICTURE_AFTER_KIKAT);
					}else{
						Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
						getImage.addCategory(Intent.CATEGORY_OPENABLE);
						getImage.setType("image/*");
						getImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "icon_image_temp.jpg")));
						startActivityForResult(getImage, CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_0);
					}
				} else if (action.equals("FRESH_DATA_ICON")) {
					// The receiver is registered before initLayout creates left_img_head, so the
					// null check covers broadcasts that arrive before the left menu exists.
					if(left_img_head != null){
						String imagePath = String.format("%s%s",
								EventObj.IMG_CACHEDIR,
								"cuslogin_mydata_icon");
						Bitmap bit = ActJumpUtil.loadImageFromPath(imagePath);
						if (bit != null) {
							Bitmap newBitmap = CusloginUtil.getRoundBitmap(bit);
							left_img_head.setImageBitmap(newBitmap);
						}
					}
				}
				else if (action.equals("PUSH_MESSAGE")){
					// Push news broadcasts reload the news shown by this screen.
					loadNews();
				}
			}
		};
		
	}
	
	/**
	 * Copies profile fields from the login intent into preferences. It runs before initLayout so
	 * that freshMyDataValue can read them back when the left menu is built.
	 */
	private void saveBaseInfo() {
		CustomLoginMyDataInfo mydatainfoObj = (CustomLoginMyDataInfo)
		
				getIntent().getSerializableExtra("mydatainfoObj");
		if (mydatainfoObj != null) {
			ActivityUtil.savePreference(LoginMainActivity.this, "cuslogin_mydata_data_name", mydatainfoObj.name);
			ActivityUtil.savePreference(LoginMainActivity.this, "cuslogin_mydata_data_company", mydatainfoObj.tenantName);
			ActivityUtil.savePreference(LoginMainActivity.this, "cuslogin_mydata_data_mobileBind", mydatainfoObj.mobileBind);
			ActivityUtil.savePreference(LoginMainActivity.this, "cuslogin_mydata_data_mobile", mydatainfoObj.mobile);
			ActivityUtil.savePreference(LoginMainActivity.this, "cuslogin_mydata_data_pic", mydatainfoObj.pic);
		}
	}

	/**
	 * Acts on the login intent's extras in this order: location task, news list, chat target,
	 * notice dialog, mock location info, first-login password change, attendance screen, client
	 * APK, and finally the delayed app report.
	 */
	private void handleLoginEvt() {
		CustomLoginLocTask locObj = (CustomLoginLocTask) getIntent().getSerializableExtra("locObj");
		if (locObj != null) {
			// A task that is not a number parses to -1. Only states 0, 1 and 2 set hasLocTask,
			// which onResume uses to decide whether the list header is shown.
			int locstate = Utils.parseToInt(locObj.task, -1);
			if (locstate == 0
					|| locstate == 1
					|| locstate == 2) {
				hasLocTask = true;
			}
			new CusloginLocTask(this).processLocTask(locObj);
		}
		//获取推送新闻
        boolean isopenpushlist = getIntent().getBooleanExtra("showpushlist",false);
    	// The "showpushlist" extra opens the news list on top of this screen.
    	if(isopenpushlist){
      	   Intent it = new Intent(LoginMainActivity.this, MyNewsActivity.class);
		   startActivity(it);
		}
		/**
		 * 消息推送自动聊天
		 */
		EMConversation fromConversation = isChatActivity ? getEMConversationByFrom(messageFromId) : null;
		// Opening your own conversation is refused with a toast.
		if (fromConversation != null) {
			String username = fromConversation.getUserName();
			if (!username.equals(ExmobiApp.getInstance().getUserName())) {
				
				Intent intent = new Intent(this, ChatActivity.class);
				EMContact emContact = null;
				//判断是单聊还是群聊
				groups = EMGroupManager.getInstance().getAllGroups();
				// A username that matches a group id opens a group chat. Any other username is
				// treated as a single chat.
				for (EMGroup group : groups) {
					if (group.getGroupId().equals(username)) {
						emContact = group;
						break;
					}
				}
				// it is group chat
				if (emContact != null && emContact instanceof EMGroup) {
					// Group chats pass chatType 2 and the group id instead of user details.
					intent.putExtra("chatType", 2);
					intent.putExtra("groupId", ((EMGroup) emContact).getGroupId());
				} else {
					intent.putExtra("toChatUsername", username);
					// The part after the first underscore is used as the user id for the local
					// lookups, matching the tenantId_userId login names built in imLogin. For
					// example, "8_15" gives userId "15". A name with no underscore is shown as is,
					// with empty id, picture and flag.
					String[] user = username.split("_");
					String userId = "";
					String userName = "";
					String pic_url = "";
					String imflag = "";
					
					if (user.length > 1) {
						userId = user[1];
						pic_url = OfflineDataManager.getInstance(this).queryEmpPicById(userId);
						userName = OfflineDataManager.getInstance(this).queryEmpNameById(userId);
						imflag = OfflineDataManager.getInstance(this).queryEmpIMFlagById(userId);
					}else {
						userName = username;
					}
					
					intent.putExtra("userName", userName);
					intent.putExtra("pic_url", pic_url);
					intent.putExtra("userId", userId);
					intent.putExtra("imflag", imflag);
				}
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			} else {
				Toast.makeText(this, "不能和自己对话", Toast.LENGTH_SHORT).show();
			}
		}
		String noticemsg = getIntent().getStringExtra("noticemsg");
		// A non-empty notice is shown in a one-button dialog that only closes itself.
		if(noticemsg != null && noticemsg.length()>0){
		     noticemsgDialog = new MyAlertDialog(this,
							getString(R.string.tips), noticemsg,
							MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
								@Override
								public void onClick(View view) {
									switch (view.getId()) {
									case R.id.button3:
										noticemsgDialog.dismiss();
										break;
									default:
										break;
									}
								}
							});
		     noticemsgDialog.show();
		}
		LocationStateUtil.showMockLocationInfo(this);
		
		isFirstLogin = getIntent().getBooleanExtra("isfirst", false);
		// The result of the password change arrives as LOGIN_CLIENT_REQUEST_FIRSTIN, and
		// onActivityResult then shows flay_cover.
		if (isFirstLogin) {
			Intent it = new Intent(LoginMainActivity.this, LoginChangePassActivity.class);
			//判断是否绑定了手机号码
			boolean isMobileBind = ActivityUtil.getPreference(LoginMainActivity.this, "cuslogin_mydata_data_mobileBind", false);
			// Passes whether a mobile number is bound, using the preference saveBaseInfo stored
			// from the login intent.
			it.putExtra("isMobileBind", isMobileBind);
			startActivityForResult(it, CustomLoginConfig.LOGIN_CLIENT_REQUEST_FIRSTIN);
		}
		//添加考勤模块
		boolean startkaoqin = getIntent().getBooleanExtra("startkaoqin",false);
		// The "startkaoqin" extra opens the attendance screen directly.
		if(startkaoqin){
			Intent it = new Intent(LoginMainActivity.this, KaoQinActivity.class);
			startActivity(it);
		}
		// A file already at the fixed APK path is deleted unless isNewerPackage says it is newer
		// than the installed app. If it survives, it is installed through WIFIFILE_DOWN_END.
		// Otherwise a download starts only when the URL begins with "http", which also covers
		// https.
		final String wifidownurl = getIntent().getStringExtra("wifidownurl");
		final String apkpath = Global.getGlobal().getSdFileRootPath()+"data/cuslogindown/wifidown.apk";
		File apkfile = new File(apkpath);
		if(apkfile.exists() && !isNewerPackage(apkpath)){
			apkfile.delete();
		}
		if(apkfile.exists()){
			Message msg = new Message();
			msg.what = WIFIFILE_DOWN_END;
			msg.obj = apkpath;
			handler.sendMessage(msg);
		}else if(wifidownurl!=null && wifidownurl.startsWith("http")){
			ReqWifiDownClientEvt wifidownEvt = new ReqWifiDownClientEvt(wifidownurl);
			new CustomLoginHttpThread(handler, wifidownEvt).start();
		}
		
		// Runs once, 10000 ms after login, on the Timer's own thread. The installed-app list is
		// turned into JSON, encrypted, and compared with the copy in "data/sys/safeapps". It is
		// reported only when it differs, so unchanged lists cause no request.
		Timer timer =new Timer();
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				encSoftinfoStr = "";
				//上报app
				HashMap<String,SoftAppInfo> apphashmap = CusloginUtil.getSafeApps(LoginMainActivity.this);
				if(!apphashmap.isEmpty()) {
					JSONArray jsonArray = new JSONArray();
					try {
						Iterator<Map.Entry<String, SoftAppInfo>> iter = apphashmap.entrySet().iterator();
						while (iter.hasNext()) {
							 JSONObject jsonObject = new JSONObject();
						     Map.Entry<String, SoftAppInfo> entry = iter.next();
						     SoftAppInfo val = entry.getValue();
						     jsonObject.put("name", val.appName);
						     jsonObject.put("version", val.versionName);
						     jsonObject.put("package", val.packageName);
						     jsonArray.put(jsonObject);
						}
					} catch (JSONException e) {
						//失败不处理
						e.printStackTrace();
					}
					// Each entry becomes an object with name, version and package. A JSONException
					// stops adding entries but still reports what was built.
					String softinfoStr = jsonArray.toString();
					try {
						encSoftinfoStr = new DesUtils().encrypt(softinfoStr);
						String savedSafeApps = FileUtil.readTxtFile("data/sys/safeapps", LoginMainActivity.this);
						// If encryption or file access throws, nothing is written or sent on this
						// run.
						if(!encSoftinfoStr.equals(savedSafeApps)) {
							FileUtil.writeTxtFile("data/sys/safeapps",encSoftinfoStr);
							ReqReportSoftwareEvt updateEvt = new ReqReportSoftwareEvt(encSoftinfoStr);
							new CustomLoginHttpThread(handler, updateEvt).start();
						}
					} catch (Exception e) {
					}
				}else {
					// With no apps found, an empty value is written and reported only if a
					// non-empty list was saved before. A cleared list is therefore reported once
					// and not again.
					String savedSafeApps = FileUtil.readTxtFile("data/sys/safeapps", LoginMainActivity.this);
					if(savedSafeApps != null && !"".equalsIgnoreCase(savedSafeApps)) {
						FileUtil.writeTxtFile("data/sys/safeapps",encSoftinfoStr);
						ReqReportSoftwareEvt updateEvt = new ReqReportSoftwareEvt(encSoftinfoStr);
						new CustomLoginHttpThread(handler, updateEvt).start();
					}
				}
			}}, 10000);
	}

	/**
	 * Returns false when the archive cannot be parsed and true when its package is not installed.
	 * Otherwise it compares versionCode. For example, archive 12 against installed 11 gives true,
	 * while 11 against 11 gives false, and the caller then deletes the file.
	 */
	private boolean isNewerPackage(String path) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, 0);
		if (archive == null) {
			return false;
		}
		try {
			return archive.versionCode > pm.getPackageInfo(archive.packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}

	/**
	 * Allows exactly one retry. The first failure clears this flag and calls initXGPush again, so
	 * a second failure is only logged. Success also clears it.
	 */
	private boolean isFirstXGPush = true;
	/**
	 * Registers the device for push under the current login user id.
	 */
	private void initXGPush(){
		String userId = CustomLoginGlobal.getGlobal().getLoginUserId(this);
		XGPushManager.registerPush(getApplicationContext(),userId,new XGIOperateCallback(){
			@Override
			public void onSuccess(Object data, int flag) {
				LogPush.debugMessagePush("+++ register push sucess. token:" + data);
				isFirstXGPush = false;
			}
			@Override
			public void onFail(Object data, int errCode, String msg) {
				LogPush.debugMessagePush( "+++ register push fail. token:"
						+ data + ", errCode:" + errCode + ",msg:"
						+ msg);
				if (isFirstXGPush){
					LogPush.debugMessagePush("register XGpush fail retry");
					isFirstXGPush = false;
					initXGPush();
				}
			}
		});
	}
	
	/**
	 * The left menu is built before the base layout, and the pages are built last because the
	 * bottom menu and pager depend on the inflated content view. Bottom menu index 1 is selected
	 * when the screen was opened for chat.
	 */
	@Override
	public void initLayout() {
		loadLeftMenu();
		super.initLayout();
		setBaseTitle();
		if(!isChatActivity) {
			initBottomMenu(0);
		}else {
			initBottomMenu(1);
		}
		loadAllViewLayout();
	}

	/**
	 * Sets up the sliding pane, sizes the menu, shows a default round avatar, wires the exit
	 * button and category list, then loads the profile values.
	 */
	public void loadLeftMenu() {
		slidepanel = (PagerEnabledSlidingPaneLayout) findViewById(R.id.slidepanel);
		//设置menu宽度
		LinearLayout mView = (LinearLayout) findViewById(R.id.menu);
		// Menu width is a fraction of screen width: 0.5 on API 21 and up, 0.7 below. On a 1080 px
		// screen that gives 540 or 756 px.
		ViewGroup.LayoutParams lp = mView.getLayoutParams();
		//5.0及以上侧滑菜单使用较小的宽度
		if(Build.VERSION.SDK_INT >= 21){
			lp.width = (int) (Global.getGlobal().getScreenWidth() * 0.5);
		}else{
			lp.width = (int) (Global.getGlobal().getScreenWidth() * 0.7);
		}
		//head
		left_img_head = (ImageView)mView.findViewById(R.id.img_left_head);
		// A rounded default picture stays until freshMyDataValue posts the real avatar as message
		// 2001.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_sharemanager_listview_iv_pic_default);
		Bitmap newBitmap = CusloginUtil.getRoundBitmap(bitmap);
		left_img_head.setImageBitmap(newBitmap);
		left_img_head.setOnClickListener(this);
		//name company
		left_tv_name = (TextView)mView.findViewById(R.id.tv_left_name);
		left_tv_company = (TextView)mView.findViewById(R.id.tv_left_company);
		//exit login
		left_but_exitlogin = (Button) mView.findViewById(R.id.but_left_exit);
		left_but_exitlogin.setOnClickListener(this);
		//news account safety invitefriend advice setting about
		listview_left_category = (ListView) mView.findViewById(R.id.listview_left_category);
		category_name = getResources().getStringArray(R.array.cuslogin_left_category_name);
		category_img = getResources().obtainTypedArray(R.array.cuslogin_left_category_img);
		mLeftLists = new ArrayList<CategoryItem>();
		// If an image entry is missing, getResourceId falls back to the news icon, so the item
		// still has an image.
		for(int i=0;i<category_name.length;i++) {
			mLeftLists.add(new CategoryItem(category_img.getResourceId(i, R.drawable.cuslogin_left_category_news), category_name[i]));
		}
		mLeftAdapter = new LeftCateGoryAdapter(this, mLeftLists);
		listview_left_category.setAdapter(mLeftAdapter);
		listview_left_category.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0 to 5 map in order to news, account safety, invite, advice, settings
				// and about. Each acts only while the pane is open, and other positions do
				// nothing.
				switch (position) {
				case 0:
					if (slidepanel != null && slidepanel.isOpen()) {
						ActJumpUtil.mynews(LoginMainActivity.this);
					}
					break;
				case 1:
					if (slidepanel != null && slidepanel.isOpen()) {
						ActJumpUtil.accountsafe(LoginMainActivity.this);
					}
					break;
				case 2:
					if (slidepanel != null && slidepanel.isOpen()) {
						ActJumpUtil.invitefriend(LoginMainActivity.this);
					}
					break;
				case 3:
					if (slidepanel != null && slidepanel.isOpen()) {
						ActJumpUtil.getAdvice(LoginMainActivity.this);
					}
					break;
				case 4:
					if (slidepanel != null && slidepanel.isOpen()) {
						ActJumpUtil.goSetting(LoginMainActivity.this);
					}
					break;
				case 5:
					if (slidepanel != null && slidepanel.isOpen()) {
						ActJumpUtil.aboutMe(LoginMainActivity.this);
					}
					break;
				default:
					break;
			}
			}
		});
		freshMyDataValue();
	}
	
	/**
	 * 获取个人信息
	 */
	private void freshMyDataValue() {
		// Fills name and company from preferences, with "" when missing, then loads the avatar URL
		// off the main thread.
		if (left_tv_name != null) {
			String name = ActivityUtil.getPreference(LoginMainActivity.this, "cuslogin_mydata_data_name", "");
			left_tv_name.setText(name);
		}
		if (left_tv_company != null) {
			String tenantName = ActivityUtil.getPreference(LoginMainActivity.this, "cuslogin_mydata_data_company", "");
			left_tv_company.setText(tenantName);
		}
		
		/* 读取缓存的头像  */
		final String pic = ActivityUtil.getPreference(LoginMainActivity.this, "cuslogin_mydata_data_pic", "");
		// The download runs on a new thread because it uses the network. Exceptions are swallowed,
		// and only a non-null bitmap is posted as 2001, so a failure keeps the default image.
		if (pic != null && pic.length() > 0) {
			new Thread() {
				@Override
				public void run() {
					Bitmap bitmap = null;
					try {
						bitmap = ActJumpUtil.loadImageFromUrl(pic);
					} catch (Exception e) {
					}
					if (bitmap != null) {
						Message message = handler.obtainMessage(2001, bitmap);
						handler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	
	
	/**
	 * Builds pages in pager order: the shortcut list with header and footer, the chat view, then
	 * one list per menu.
	 */
	public void loadAllViewLayout(){
		mainListViews = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		ListView listview0 = (ListView) inflater.inflate(R.layout.cuslogin_main_listview, null).findViewById(R.id.list_loginmain);
		ArrayList<CustomLoginSubMemuItem> item0 = CustomLoginGlobal.getGlobal().getShortMenus(this);
		//标记页头
		softforbitRelative = (RelativeLayout) inflater.inflate(R.layout.cuslogin_main_safeforbit, null);
		if (softforbitRelative != null) {
			softforbitRelative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(LoginMainActivity.this,
							LoginSoftforbitActivity.class);
					startActivity(intent);
					overridePendingTransition(
							R.anim.slide_right_in, R.anim.slide_left_out);
				}
			});
		}
		listview0.addHeaderView(softforbitRelative);
		//标记页尾
		addmenuRelative = (RelativeLayout) inflater.inflate(R.layout.cuslogin_main_addmenu, null);
		if(addmenuRelative != null){
			// The footer opens the shortcut editor with request 101. onActivityResult reloads
			// shortcuts when that activity returns result code 101.
			addmenuRelative.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(LoginMainActivity.this,
							LoginShortcutActivity.class);
					startActivityForResult(it, 101);// 为了刷新
				}
			});
		}
		listview0.addFooterView(addmenuRelative);
		
		shortcutAdapter = new MainViewAdapter(this, item0, 0);
		listview0.setAdapter(shortcutAdapter);
		listview0.setDivider(null);
		// A down press while delete mode is on leaves delete mode and consumes the touch. With no
		// break, ACTION_DOWN falls into default, so other touches are passed to view.onTouchEvent
		// unless already consumed.
		listview0.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					boolean tag = false;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						if (shortcutAdapter != null && shortcutAdapter.showDelete == true) {
							shortcutAdapter.freshAdapter(false);
							tag = true;
						}
					}
					default:
						if (!tag) {
							tag = view.onTouchEvent(event);
						}
					}
					return tag;
				}
			});
		mainListViews.add(listview0);
		
		View imView = inflater.inflate(R.layout.im_fragment_conversation_history, null);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		//im界面
		errorItem = (RelativeLayout) imView.findViewById(R.id.rl_error_item);
		errorText=(TextView) errorItem.findViewById(R.id.tv_connect_errormsg);
		tv_reconnect=(TextView) errorItem.findViewById(R.id.tv_reconnect);
		// The error bar acts only in the conflict state. It asks for confirmation, and an OK
		// result comes back as REQUEST_CODE_RECONTECT, which calls imLogin.
		errorItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isConflict) {
					Intent intent = new Intent(LoginMainActivity.this, AlertDialog.class);
					intent.putExtra("cancel", true);
					intent.putExtra("title", "重连提示");
					intent.putExtra("msg", "确定重新连接到服务器？");
					startActivityForResult(intent, REQUEST_CODE_RECONTECT);
				}
			}
		});
		listView = (SwipeMenuListView) imView.findViewById(R.id.list);
		conversationList = new ArrayList<EMConversation>();
		// conversationList is the adapter's backing list. refresh and filterData change it in
		// place and notify, so this same list object must be kept.
		conversationList.addAll(loadConversationsWithRecentChat());
		adapter = new ChatAllHistoryAdapter(this, 1, conversationList);
		groups = EMGroupManager.getInstance().getAllGroups();//获取所有的群组
		View footLine = inflater.inflate(R.layout.line, null);
		listView.addFooterView(footLine);
		listView.setAdapter(adapter);
		
		// Each row gets one red swipe item that is 90 dp wide. It becomes menu index 0, which
		// onMenuItemClick handles as delete.
		creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(LoginMainActivity.this);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth(Utils.dp2px(getApplicationContext(), 90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleSize(17);
				deleteItem.setTitleColor(Color.WHITE);
				menu.addMenuItem(deleteItem);
			}
		};
		listView.setMenuCreator(creator);
		listView.setOnMenuItemClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Routes a tapped conversation in the same way as the chat target in
				// handleLoginEvt: group chat when the username matches a group id, otherwise
				// single chat with details from the offline database.
				EMConversation conversation = adapter.getItem(position);
				String username = conversation.getUserName();
				if (!username.equals(ExmobiApp.getInstance().getUserName())) {
					Intent intent = new Intent(LoginMainActivity.this, ChatActivity.class);
					EMContact emContact = null;
					//判断是单聊还是群聊
					groups = EMGroupManager.getInstance().getAllGroups();
					for (EMGroup group : groups) {
						if (group.getGroupId().equals(username)) {
							emContact = group;
							break;
						}
					}
					// it is group chat
					if (emContact != null && emContact instanceof EMGroup) {
						intent.putExtra("chatType", 2);
						intent.putExtra("groupId", ((EMGroup) emContact).getGroupId());
					} else {
						intent.putExtra("toChatUsername", username);
						String[] user = username.split("_");
						String userId = "";
						String userName = "";
						String pic_url = "";
						String imflag = "";
						if (user.length > 1) {
							userId = user[1];
							pic_url = OfflineDataManager.getInstance(LoginMainActivity.this).queryEmpPicById(userId);
							userName = OfflineDataManager.getInstance(LoginMainActivity.this).queryEmpNameById(userId);
							imflag = OfflineDataManager.getInstance(LoginMainActivity.this).queryEmpIMFlagById(userId);
						}else {
							userName = username;
						}
						intent.putExtra("userName", userName);
						intent.putExtra("pic_url", pic_url);
						intent.putExtra("userId", userId);
						intent.putExtra("imflag", imflag);
					}
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				} else {
					Toast.makeText(LoginMainActivity.this, "不能和自己对话", Toast.LENGTH_SHORT).show();
				}
			}
		});
		listView.setOnTouchListener(new View.OnTouchListener() {

			// Hides the soft keyboard when the list is touched while some view has focus. It
			// returns false so that scrolling and item clicks still work.
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 隐藏软键盘
				if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						&& getCurrentFocus() != null)
					inputMethodManager.hideSoftInputFromWindow(LoginMainActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});
		query = (EditText) imView.findViewById(R.id.query);
		clearSearch = (ImageButton) imView.findViewById(R.id.search_clear);
		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The query is lowercased before filtering. The clear button shows only while the
				// text is non-empty, and clearing the text calls filterData with "", which
				// restores the full list.
				String searchString = s.toString().toLowerCase();
				filterData(searchString);
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				query.getText().clear();
			}
		});
		mainListViews.add(imView);
			
			ArrayList<CustomLoginMemuItem> menulist = CustomLoginGlobal.getGlobal().menuObjArray;
			// The number of menu pages is limited by both the menu count and
			// menu_name_array.length - 2. For example, 5 menus and an array of length 5 give pages
			// for i = 0..2. Each adapter gets index i + 2, its pager position.
			for (int i = 0; i < menulist.size() && i < menu_name_array.length - 2; i++) {
				ArrayList<CustomLoginSubMemuItem> item = CustomLoginGlobal.getGlobal().getSubMenus(i);
				ListView listview = (ListView) inflater.inflate(R.layout.cuslogin_main_listview, null).findViewById(R.id.list_loginmain);
				MainViewAdapter adapetr = new MainViewAdapter(this, item, i + 2);
				listview.setAdapter(adapetr);
				listview.setDivider(null);
				mainListViews.add(listview);
			}
		mainVpAdapter = new MainPagerAdapter(mainListViews, this);
		viewPager = (ViewPager) findViewById(R.id.viewpager_screen_layout);
		viewPager.setAdapter(mainVpAdapter);
		// When opened for chat, the pager starts on the conversation page.
		if (isChatActivity) {
			viewPager.setCurrentItem(1);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Switches pages without animation. Page 1 runs checkOfflineData and refreshes here only when
	 * no download or check was started.
	 */
	@Override
	public void loadViewLayout(int index) {
		viewPager.setCurrentItem(index, false);
		if(index == 1){
			boolean isrefresh = checkOfflineData();
			if(!isrefresh){
				refresh();
			}
		}
	}

	@Override
	protected void leftImageClick() {
		if (slidepanel != null && !slidepanel.isOpen()) {
			slidepanel.openPane();
		}
	}

	/**
	 * Shows the popup with contact list and group chat entries under the top bar, then reports the
	 * menu id through CusloginUtil.
	 */
	@Override
	protected void addImageClick() {
		ArrayList<String> list = new ArrayList<String>();
		list.add(getResources().getString(R.string.im_contactlist));
		list.add(getResources().getString(R.string.im_group_chat));
		showAddWindow(topbar, list);
		CusloginUtil.sendMenuid(this, "5000");
	}
	
	/**
	 * Result code 101 is checked before any request code. It reloads shortcuts into the existing
	 * adapter list, but only while page 0 is active.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(101 == resultCode){
			if (menuIndex == 0 && shortcutAdapter != null) {
				ArrayList<CustomLoginSubMemuItem> shortitems = CustomLoginGlobal.getGlobal().getShortMenus(this);
				shortcutAdapter.mDataItems.clear();
				shortcutAdapter.mDataItems.addAll(shortitems);
				shortcutAdapter.notifyDataSetChanged();
			}
		}else{
			switch (requestCode) {
			// Once the conflict dialog is acknowledged, the conflict text goes to the error bar
			// with the reconnect hint. The showing flag is cleared so that a later conflict can
			// raise the dialog again.
			case REQUEST_CODE_ISCONFLICT:
				if (resultCode == RESULT_OK) {
					showConflictDialogIsShowing = false;
					LoginMainActivity.loginErrorInfo = getResources().getString(R.string.im_login_error_conflict);
					Message msg = new Message();
					msg.what = IM_CONNECT_ERROR;
					handler.sendMessage(msg);
				}
				break;
			case REQUEST_CODE_RECONTECT:
				if (resultCode == RESULT_OK) {
					showProgressDialogWithMessage("重新连接到服务器...");
					imLogin();
				}
				break;
			case REQUEST_CODE_DELETE_MESSAGE:
				if (resultCode == RESULT_OK) {
					showProgressDialogWithMessage("正在删除会话记录...");
					// position defaults to -1 when the extra is missing and is used directly as an
					// index into the adapter list.
					int position = data.getIntExtra("position", -1);
					EMConversation tobeDeleteCons = adapter.getList().get(position);
					EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
					InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(LoginMainActivity.this);
					inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
					conversationList.remove(tobeDeleteCons);
					adapter.notifyDataSetChanged();
					updateUnreadLabel();
					dismissProgressDialog();
				}
				break;
			case CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_0:
				// Gallery results before API 19 go to cropping. A missing Uri shows a failure
				// toast.
				if (data != null && data.getData() != null) {
					Uri uri = data.getData();
					startPhotoZoom(uri);
				} else {
					Toast.makeText(LoginMainActivity.this, "头像设置失败!", Toast.LENGTH_SHORT).show();
				}
				break;
			case CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_1:
				// Camera results are handled without checking resultCode. savePicToView looks up
				// the file through Global.photoUri and decides what to do.
				savePicToView();
				break;
			case CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_2:
				// The crop result carries the bitmap in its extras, which setPicToView saves and
				// uploads.
				if (data != null) {
					setPicToView(data);
				}
				break;
			case CustomLoginConfig.SELECET_A_PICTURE_AFTER_KIKAT:
				// From API 19 the picked document's Uri is turned into a file path before
				// cropping. A cancel or missing data shows the failure toast.
				if (resultCode == RESULT_OK) {
					if( data != null){
						Uri uri = data.getData();
						startPhotoZoom(Uri.fromFile(new File(CusloginUtil.getPath(getApplicationContext(), uri))));
					}else{
						Toast.makeText(LoginMainActivity.this, "头像设置失败!", Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(LoginMainActivity.this, "头像设置失败!", Toast.LENGTH_SHORT).show();
				}
				break;
			// Returning from the first-login password change shows the cover layer whatever the
			// result code.
			case CustomLoginConfig.LOGIN_CLIENT_REQUEST_FIRSTIN://修改密码之后
				flay_cover.setVisibility(View.VISIBLE);
				break;
			case CustomLoginConfig.LOGIN_CLIENT_REQUEST_CLEARDATA:
				if (resultCode == RESULT_OK) {
					finish();
				}
				break;
		    default:
		    	break;
			}
		}
	}

	@Override
	protected void onResume() {
		// Shows the connecting text only when the network is up, the error bar is visible and the
		// app is marked logged in.
		super.onResume();
		//im
		if (NetworkUtil.isNetworkAvailable(this) && errorItem.getVisibility() == View.VISIBLE && ExmobiApp.imLoginSucceed) {
			Message msg = handler.obtainMessage();
			msg.what = IM_CONNECT_CONNECTTING;
			handler.sendMessage(msg);
		}
		updateUnreadLabel();//更新未读消息数
		// The header is fully shown (padding 0) only when a location task exists and auto-start is
		// not enabled. Otherwise a negative top padding of 40 screen-height units pushes it out of
		// view.
		if(hasLocTask){
			if(!LocationStateUtil.isAutoStart(this)){
				softforbitRelative.setPadding(0, 0, 0, 0);
			}else {
				softforbitRelative.setPadding(0, -Utils.getAnScreenHeightNum(40), 0, 0);
			}
		}else {
			softforbitRelative.setPadding(0, -Utils.getAnScreenHeightNum(40), 0, 0);
		}
		// The list is not refreshed during a conflict, so it keeps its contents until a new login.
		if(!isConflict) {
			refresh();//刷新列表
			EMChatManager.getInstance().activityResumed();
		}
		//友盟统计
		MobclickAgent.onResume(this);
		// Repeats the onCreate check, reloading the app when module 0 is missing after resume.
		com.welmerex.gaea.client.core.event.Module module = EventManager.getInstance().getModule((short) 0);
		if (module == null) {
			//窗口管理模块不存在，重新加载应用
			Log.debugMessage("onresume  login main资源被回收");
			CusloginUtil.reloadApp(this);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	
	/**
	 * Back leaves shortcut delete mode if it is on. Otherwise it sends the user to the home screen
	 * instead of finishing, so this activity stays alive. Every back press is consumed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuIndex == 0 && shortcutAdapter != null && shortcutAdapter.showDelete == true) {
				shortcutAdapter.freshAdapter(false);
			} else {
				//恢复为桌面背景
				Intent intent = new Intent(Intent.ACTION_MAIN); 
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory(Intent.CATEGORY_HOME); 
				startActivity(intent);
			}
		}else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
	
	/**
	 * With isExitLogin set, it shuts down the event manager, closes all tracked activities and
	 * exits the script context. Otherwise it calls exitExMobi. Receivers and chat listeners are
	 * released before super.onDestroy.
	 */
	@Override
	protected void onDestroy() {
			
		if (isExitLogin){
			EventManager eventManager = EventManager.getInstance();
			eventManager.exit(this);
			AppActivityManager.removeAllActivity();
			AppActivityManager.removeAllSwActivity();
			try{
			org.mozilla.javascript.Context.exit();
			}catch(Exception e){
				
			}
		}else {
			AppActivityManager.exitExMobi(this);
		}
		unregisterBoradcastReceiver();
		if (connectionListener != null) {
			EMChatManager.getInstance().removeConnectionListener(connectionListener);
		}
		if (groupChangeListener != null) {
			EMGroupManager.getInstance().removeGroupChangeListener(groupChangeListener);
		}
		super.onDestroy();
	}
	
	/**
	 * Uploads the temp avatar file with the stored "_token" preference. The response returns to
	 * the handler as an RspGetCustomUpdateFaceEvt.
	 */
	private void sendUpdateFace() {
		String auth_code = ActivityUtil.getPreference(LoginMainActivity.this, "_token", "");
		String icon = String.format("%s%s", EventObj.IMG_CACHEDIR, "cuslogin_mydata_icon_temp.jpg");
		ReqGetCustomUpdateFaceEvt customLogin = new ReqGetCustomUpdateFaceEvt(auth_code, icon);
		new CustomLoginHttpThread(handler, customLogin).start();
	}
	
	/**
	 * Asks for a square 1:1 crop at 150 by 150 px with the bitmap returned in the result, so
	 * setPicToView can read "data" from the extras.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
	// 设置裁剪
		intent.putExtra("crop", "true");
	// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
	// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CustomLoginConfig.LOGIN_CLIENT_MYDATA_REQUEST_CODE_2);
	}
	
	/**
	 * Reads the first row of Global.photoUri and takes column 1 as the file path, which is then
	 * cropped. Both a null path and an exception show the failure toast. A path whose file does
	 * not exist just returns quietly.
	 */
	private void savePicToView() {
		
		ContentResolver cr =  getContentResolver();
	    try {
	    	Cursor cursor = Global.photoUri == null ? null : cr.query(Global.photoUri, null, null, null, null);
	    	if(cursor != null) {
	    		String photopath = null;
	    		try {
	    			if (cursor.moveToFirst()) {
	    				photopath = cursor.getString(1);
	    			}
	    		} finally {
	    			// Closing in finally releases the cursor even if reading the row throws.
	    			cursor.close();
	    		}
	    		if (photopath == null) {
	    			Toast.makeText(LoginMainActivity.this, "头像设置失败!", Toast.LENGTH_SHORT).show();
	    			return;
	    		}
	    		File temp = new File(photopath);
	    		if (temp.exists()) {
	    			startPhotoZoom(Uri.fromFile(temp));
	    		}
	    	}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(LoginMainActivity.this, "头像设置失败!", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Holds the latest cropped avatar. setPicToView sets it, and saveModifyimg writes it to the
	 * temp path and, after a successful upload, to the permanent icon path.
	 */
	private Bitmap myBitmap;
	
	/**
	 * Saves the cropped bitmap to the temp file first, because sendUpdateFace uploads from that
	 * file after message 2002.
	 */
	private void setPicToView(Intent picdata) {
		myBitmap = picdata.getExtras().getParcelable("data");
		String tempPath = String.format("%s%s", EventObj.IMG_CACHEDIR, "cuslogin_mydata_icon_temp.jpg");
		saveModifyimg(tempPath);
		handler.sendEmptyMessage(2002);
	}
	
	/**
	 * Compresses myBitmap as JPEG at quality 100 into memory, then writes the bytes to path,
	 * replacing any existing file. IO errors are only logged, so the caller is not told about a
	 * failed write.
	 */
	private void saveModifyimg(String path) {
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		File temp = new File(path);
		OutputStream os;
		try {
			if (temp.exists()) {
				temp.delete();
				temp.createNewFile();
			}
			os = new FileOutputStream(temp);
			try {
				os.write(baos.toByteArray());
			} finally {
				os.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Listens for the four local actions handled by mBroadcastReceiver.
	 */
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("START_CAMERA");
		myIntentFilter.addAction("START_PHOTO");
		myIntentFilter.addAction("FRESH_DATA_ICON");
		myIntentFilter.addAction("PUSH_MESSAGE");
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	/**
	 * unregisterReceiver throws for a receiver that is not registered. Swallowing the error lets
	 * each receiver be released on its own.
	 */
	private void unregisterQuietly(BroadcastReceiver receiver) {
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
		}
	}
	
	public void unregisterBoradcastReceiver() {
		try {
			unregisterQuietly(mBroadcastReceiver);
			//im
			unregisterQuietly(msgReceiver);
			unregisterQuietly(ackMessageReceiver);
			unregisterQuietly(offlineMessageReceiver);
			unregisterQuietly(cmdMessageReceiver);
		} catch (Exception e) {
		}
	}
	
	/**
	 * One dialog is shared by three show methods. Each show method updates the message of a dialog
	 * already on screen instead of opening another one. Dismissing sets it to null, so the next
	 * show creates a fresh one.
	 */
	private CustomDialog progressDialog;
	private void showProgressDialogWithMessage(String message) {
		if (progressDialog == null) {
			progressDialog = new CustomDialog(LoginMainActivity.this);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show(false);
		}
	}
	
	private void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomDialog(LoginMainActivity.this);
		}
		progressDialog.setMessage("");
		if (!progressDialog.isShowing()) {
			progressDialog.show(false);
		}
	}
	
	private void dismissProgressDialog() {
		if(progressDialog != null && (progressDialog.isShowing())){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	private void showGetOfflineDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomDialog(LoginMainActivity.this);
		}
		progressDialog.setMessage(getString(R.string.cm_str_offlinedown_hint));
		if (!progressDialog.isShowing()) {
			progressDialog.show(false);
		}
	}
	
	
	
	//--------------------------------im补丁----------------------------------------------------------------
	private NewMessageBroadcastReceiver msgReceiver;
	private MyConnectionListener connectionListener;
	private MyGroupChangeListener groupChangeListener;
	private ListView lv_group;
	private SwipeMenuListView listView;
	private InputMethodManager inputMethodManager;
	private List<EMConversation> conversationList;
	private List<EMGroup> groups;
	private boolean showConflictDialogIsShowing = false;//判断是否已经有冲突对话框弹出
	private ImageButton clearSearch;
	private EditText query;
	private ChatAllHistoryAdapter adapter;
	public RelativeLayout errorItem;
	private RelativeLayout softforbitRelative;
	public TextView errorText,tv_reconnect;
	private SwipeMenuCreator creator;
	private boolean hasLocTask = false;
	
	public int getUnreadMsgCountTotal() {
		return EMChatManager.getInstance().getUnreadMsgsCount();
	}
	
	/**
	 * Registers the chat SDK message receivers, adds the connection and group listeners, turns on
	 * automatic acceptance of group invitations and marks the SDK app as initialised, then logs
	 * in.
	 */
	private void setUpIM() {
		// 注册一个接收消息的BroadcastReceiver

		msgReceiver = new NewMessageBroadcastReceiver();
		// Priority 3 places these receivers early in the ordered broadcast. The ack and offline
		// receivers call abortBroadcast, so lower-priority receivers never see those broadcasts.
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);
		// 注册一个ack回执消息的BroadcastReceiver
		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);
		// 注册一个离线消息的BroadcastReceiver
		IntentFilter offlineMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getOfflineMessageBroadcastAction());
		registerReceiver(offlineMessageReceiver, offlineMessageIntentFilter);
		//透传
		IntentFilter cmdIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
		registerReceiver(cmdMessageReceiver, cmdIntentFilter);
		// 注册几个listener
		// 设置连接监听
		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		// 设置群聊listener
		groupChangeListener = new MyGroupChangeListener();
		EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);
		EMGroupManager.getInstance().setAutoAcceptInvitation(true);
		EMChat.getInstance().setAppInited();
		//im登录。。。
		imLogin();
	}

	/**
	 * Logs out first, then logs in as tenantId + "_" + userId, with the MD5 of that name as
	 * password. For tenant "8" and user "15" the name is "8_15". On success it loads groups and
	 * conversations, marks the app logged in, starts a group refresh and posts IM_LOGIN_SUCCEED.
	 */
	private void imLogin() {
		ExmobiApp.getInstance().logout();
		final String userId = CustomLoginGlobal.getGlobal().getLoginUserId(this);
		final String loginName = CustomLoginGlobal.getGlobal().getLoginTenantId(this) + "_" + userId;
		final String loginPwd = CommonUtils.md5(loginName);
		// 调用sdk登陆方法登陆聊天服务器
		EMChatManager.getInstance().login(loginName, loginPwd, new EMCallBack() {
			@Override
			public void onSuccess() {
				// 加载所有本地群和会话
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();

				ExmobiApp.getInstance().setUserName(loginName);
				ExmobiApp.imLoginSucceed = true;
				isConflict = false;
				dismissProgressDialog();
				
				// 更新群组信息
				UpDateGroupInfoThread updatethread = new UpDateGroupInfoThread(handler);
				updatethread.start();
				
				Message msg = new Message();
				msg.what = IM_LOGIN_SUCCEED;
				handler.sendMessage(msg);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(final int code, final String message) {
				ExmobiApp.imLoginSucceed = false;
				dismissProgressDialog();
					// Each SDK error code maps to one of two resource texts, with the network text
					// as default. The text is stored in loginErrorInfo before IM_LOGIN_ERROR is
					// posted.
					switch (code) {
					case -1024:
						loginErrorInfo = LoginMainActivity.this.getResources().getString(R.string.im_login_error_network);
						break;
					case -1023:
						loginErrorInfo = LoginMainActivity.this.getResources().getString(R.string.im_login_error_info);
						break;
					case -1005:
						loginErrorInfo = LoginMainActivity.this.getResources().getString(R.string.im_login_error_info);
						break;
					case -1004:
						loginErrorInfo = LoginMainActivity.this.getResources().getString(R.string.im_login_error_network);
						break;
					case -1003:
						loginErrorInfo = LoginMainActivity.this.getResources().getString(R.string.im_login_error_network);
						break;
					case -1002:
						loginErrorInfo = LoginMainActivity.this.getResources().getString(R.string.im_login_error_network);
						break;
					case -1001:
						loginErrorInfo = LoginMainActivity.this.getResources().getString(R.string.im_login_error_network);
						break;
					default:
						loginErrorInfo = LoginMainActivity.this.getResources().getString(R.string.im_login_error_network);
						break;
					}
					Message msg = new Message();
					msg.what = IM_LOGIN_ERROR;
					handler.sendMessage(msg);
					
			}
		});
	}
	
	/**
	 * conversationList stays null until loadAllViewLayout runs, so earlier calls do nothing.
	 * Otherwise it reloads the list in place and notifies the adapter.
	 */
	public void refresh() {
		if(conversationList != null){
			conversationList.clear();
			conversationList.addAll(loadConversationsWithRecentChat());
			adapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * 获取所有有消息的会话
	 * 
	 * @return 按最后消息时间排序的会话列表
	 */
	private List<EMConversation> loadConversationsWithRecentChat() {
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		// Only conversations with at least one message are kept, sorted newest first. On page 1
		// with the chat-list flag set and at least one conversation, the chat-list cover tip is
		// shown as a side effect.
		List<EMConversation> conversationList = new ArrayList<EMConversation>();
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getAllMessages().size() != 0) {
				conversationList.add(conversation);
			}
		}
		sortConversationByLastChatTime(conversationList);
		if(PreferenceUtils.getInstance(this).getStartChatList() && conversationList.size()> 0 && 
				menuIndex == 1){
			cuslogin_id_main_layout_cover_im_chatlist.setVisibility(View.VISIBLE);
		}
		return conversationList;
	}
	/**
	 * 查找含有指定发送者消息的会话
	 * 
	 * @param from 发送者
	 * @return 找到的会话，没有则为null
	 */
	private EMConversation getEMConversationByFrom(String from) {
		// Checks every message of every non-empty conversation. The break only leaves the message
		// loop, so the last matching conversation in the table's iteration order is returned. It
		// returns null when no message is from the sender.
		EMConversation mConversation = null;
		// 获取所有会话，包括陌生人
		Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
		for (EMConversation conversation : conversations.values()) {
			if (conversation.getAllMessages().size() != 0) {
				for (int i = 0; i < conversation.getAllMessages().size(); i++) {
					if (conversation.getMessage(i).getFrom().equals(from)) {
						mConversation = conversation;
						break;
					}
				}
			}
		}
		return mConversation;
	}
	/**
	 * 根据最后一条消息的时间排序
	 * 
	 * @param conversationList
	 */
	private void sortConversationByLastChatTime(List<EMConversation> conversationList) {
		// Sorts by last message time, newest first. For times 100 and 200, con2 = 200 is greater,
		// so 1 is returned and con2 comes before con1. Equal times give 0.
		Collections.sort(conversationList, new Comparator<EMConversation>() {
			@Override
			public int compare(final EMConversation con1, final EMConversation con2) {

				EMMessage con2LastMessage = con2.getLastMessage();
				EMMessage con1LastMessage = con1.getLastMessage();
				if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
					return 0;
				} else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
					return 1;
				} else {
					return -1;
				}
			}

		});
	}
	
	/**
	 * Runs off the main thread. It gets the group list from the server, then each group's details,
	 * and stores them locally. Any EaseMobException posts UPDATEGROUP_MESSAGE_RESULT_WRONG instead
	 * of OK.
	 */
	class UpDateGroupInfoThread extends Thread {
		private Handler handler;

		public UpDateGroupInfoThread(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			try {
				
				List<EMGroup> groups = EMGroupManager.getInstance().getGroupsFromServer();
				for (int i = 0; i < groups.size(); i++) {
					EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(groups.get(i).getGroupId());
					EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);
				}
				postOperationResult(true);
			} catch (EaseMobException e) {
				postOperationResult(false);
				e.printStackTrace();
			}
		}

		private void postOperationResult(boolean succeed) {
			Message msg = new Message();
			if (succeed)
				msg.what = UPDATEGROUP_MESSAGE_RESULT_OK;
			else
				msg.what = UPDATEGROUP_MESSAGE_RESULT_WRONG;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Plays the new-message notification and refreshes the conversation list.
	 */
	private void notifyNewIviteMessage(InviteMessage msg) {
		EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
		refresh();//刷新
	}
	
	/**
	 * 从服务器获取群信息并更新本地数据
	 * 
	 */
	protected void updateGroup(final String groupId) {
		// Fetches one group from the server on a new thread and stores it locally. The list
		// refresh goes through runOnUiThread because it changes views. On failure the posted
		// runnable does nothing.
		new Thread(new Runnable() {
			public void run() {
				try {
					EMGroup returnGroup = EMGroupManager.getInstance().getGroupFromServer(groupId);
					// 更新本地数据
					EMGroupManager.getInstance().createOrUpdateLocalGroup(returnGroup);

					runOnUiThread(new Runnable() {
						public void run() {
							refresh();
						}
					});

				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
						}
					});

				}

			}
		}).start();
	}

	/**
	 * An empty query restores the full list through refresh. Otherwise group conversations match
	 * when the lowercased group name contains the query. Single chats match when the real name
	 * contains it, or when the pinyin string or its second space-separated part starts with it.
	 * The matches replace the list contents in place.
	 */
	private void filterData(String filterStr) {
		List<EMConversation> filterDateList = new ArrayList<EMConversation>();
		List<EMConversation> conversations = loadConversationsWithRecentChat();
		if (TextUtils.isEmpty(filterStr)) {
			refresh();
		} else {
			for (EMConversation conversation : conversations) {
				if(conversation.isGroup()){//群聊的情况下通过groupname找
					EMGroup emGroup = EMGroupManager.getInstance().getGroup( conversation.getUserName());
					String emGroupName = emGroup == null ? null : emGroup.getGroupName();
					if(emGroupName != null && (emGroupName.toLowerCase().indexOf(filterStr.toString()) != -1)){
						filterDateList.add(conversation);
					}
				}else{
					String imid = conversation.getUserName();
					String name = IMIdToRealInfo.imIdToRealName(imid, this);
					String pinyin = IMIdToRealInfo.imIdToRealNamePinYin(imid, this);
					String fullpinyin = "";
					if(pinyin.split(" ").length > 1){
						fullpinyin = pinyin.split(" ")[1];
					}
					if (name.indexOf(filterStr.toString()) != -1
							|| pinyin.startsWith(filterStr.toString())
							|| fullpinyin.startsWith(filterStr.toString())) {
						filterDateList.add(conversation);
					}
				}
			}
			conversationList.clear();
			conversationList.addAll(filterDateList);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 刷新未读消息数
	 */
	public void updateUnreadLabel() {
		// Shows the total unread count from the chat SDK, or hides the badge when the count is
		// zero.
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			unreadLabel.setText(String.valueOf(count));
			unreadLabel.setVisibility(View.VISIBLE);
		} else {
			unreadLabel.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Marks the app logged out and in conflict, then shows a non-cancelable notice. Its OK result
	 * arrives as REQUEST_CODE_ISCONFLICT.
	 */
	private void showConflictDialog() {
		ExmobiApp.imLoginSucceed = false;
		isConflict = true;
		Intent intent = new Intent(LoginMainActivity.this, AlertDialog.class);
		intent.putExtra("title", "下线通知");
		intent.putExtra("isCancelable", false);
		intent.putExtra("msg", "账号已在别处登陆");
		startActivityForResult(intent, REQUEST_CODE_ISCONFLICT);
	}

	/**
	 * 弹出添加菜单：单聊、群聊
	 */
	private void showAddWindow(View parent, ArrayList<String> list) {
		// The popup is created once, at two fifths of the screen width, and reused. The adapter
		// and listeners are reset on each call. On a 1080 px screen the width is 432, and under a
		// 1080 px parent the x offset is 1080 - 432 - 30 = 618.
		if (popupWindow == null) {
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.cm_add_popup_list, null, true);
			lv_group = (ListView) view.findViewById(R.id.cm_addlvPopup);
			popupWindow = new PopupWindow(view, Global.getGlobal().getScreenWidth() / 5 * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		CMCustomerPopupAdapter groupAdapter = new CMCustomerPopupAdapter(this, list, true);
		lv_group.setAdapter(groupAdapter);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(parent, parent.getWidth() - Global.getGlobal().getScreenWidth() / 5 * 2 - 30, 0);
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				switch (position) {
				// Position 0 opens the contact list for a single chat. Position 1 opens the
				// contact picker with comeFlag "newgroup". The popup is then closed either way.
				case 0: {
					Intent singleChatintent = new Intent(LoginMainActivity.this, ContactListActivity.class);
					startActivity(singleChatintent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				}
				case 1: {
					Intent groupChatintent = new Intent(LoginMainActivity.this, GroupPickContactsListActivity.class);
					groupChatintent.putExtra("comeFlag", "newgroup");
					startActivity(groupChatintent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				}
				default:
					break;
				}
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		lv_group.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// A touch released below three rows of 44 screen-height units, the blank area
				// under the items, closes the popup. It returns false so that item clicks still
				// fire.
				int y = (int) event.getY();
				// 点击列表项以下的空白区域时关闭弹窗
				if (event.getAction() == MotionEvent.ACTION_UP && y > Utils.getAnScreenHeightNum(44) * 3
						&& popupWindow != null) {
					popupWindow.dismiss();
				}
				return false;
			}
		});
	}

	/******************************* 对话列表项的菜单 *******************************/

	@Override
	public void onMenuItemClick(final int position, SwipeMenu menu,
			int index) {
		// Index 0 is the only swipe item and deletes the conversation from the SDK, its invite
		// messages from the local database and the row from the list, then updates the badge.
		switch (index) {
		case 0:
			// 删除会话
			showProgressDialogWithMessage("正在删除会话记录...");
			EMConversation tobeDeleteCons = adapter.getList().get(position);
			EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
			InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(LoginMainActivity.this);
			inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
			conversationList.remove(tobeDeleteCons);
			adapter.notifyDataSetChanged();
			updateUnreadLabel();
			dismissProgressDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * SDK group callbacks do not touch views directly. Each UI update goes through runOnUiThread.
	 */
	private class MyGroupChangeListener implements GroupChangeListener {

		@Override
		public void onInvitationReceived(String groupId, String groupName,
				String inviter, String reason) {
			// Invitations for groups missing from the local group list are ignored. Otherwise a
			// local notification message is added to that group's conversation.
			boolean hasGroup = false;
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				if (group.getGroupId().equals(groupId)) {
					hasGroup = true;
					break;
				}
			}
			if (!hasGroup)
				return;
			// 被邀请
			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);

			message.setChatType(EMMessage.ChatType.GroupChat);
			String txt = IMIdToRealInfo.imIdToRealName(inviter, LoginMainActivity.this) + "邀请你加入了" + groupName;	
			TextMessageBody messageBody = new TextMessageBody(txt);
			message.setMsgTime(new Date().getTime());
			message.setMsgId(UUID.randomUUID().toString());
			message.setFrom(inviter);
			message.setTo(groupId);
			message.setChatType(EMMessage.ChatType.GroupChat);
			message.setAttribute("is_notification", true);// 消息类型为通知
			// 添加Body
			message.addBody(messageBody);
			// 直接保存消息到本地数据库
			EMChatManager.getInstance().saveMessage(message);
			
			EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();//通知新消息
			final LoginMainActivity mainActivity = LoginMainActivity.this;
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					mainActivity.updateUnreadLabel();
					mainActivity.refresh();
				}
			});
			
		}

		@Override
		public void onInvitationAccpted(String groupId, String inviter,
				String reason) {

		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee,
				String reason) {

		}

		/**
		 * Refreshes the badge and list. Exceptions are swallowed, so a failure while updating the
		 * UI does not escape the callback.
		 */
		@Override
		public void onUserRemoved(String groupId, String groupName) {
			final LoginMainActivity mainActivity = LoginMainActivity.this;
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						mainActivity.updateUnreadLabel();
						mainActivity.refresh();// 刷新ui
					} catch (Exception e) {
					}

				}
			});

		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {
			// 群被解散
			final LoginMainActivity mainActivity = LoginMainActivity.this;
			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					mainActivity.updateUnreadLabel();
					mainActivity.refresh();
				}
			});

		}

		/**
		 * Wraps the application in an InviteMessage with status BEAPPLYED and passes it to
		 * notifyNewIviteMessage.
		 */
		@Override
		public void onApplicationReceived(String groupId, String groupName,
				String applyer, String reason) {
			// 用户申请加入群聊
			InviteMessage msg = new InviteMessage();
			msg.setFrom(applyer);
			msg.setTime(System.currentTimeMillis());
			msg.setGroupId(groupId);
			msg.setGroupName(groupName);
			msg.setReason(reason);
			msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
			notifyNewIviteMessage(msg);

		}

		/**
		 * Records the acceptance as a received text message in the group conversation, then
		 * notifies and refreshes.
		 */
		@Override
		public void onApplicationAccept(String groupId, String groupName,
				String accepter) {
			// 加群申请被同意
			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			msg.setChatType(EMMessage.ChatType.GroupChat);
			msg.setFrom(accepter);
			msg.setTo(groupId);
			msg.setMsgId(UUID.randomUUID().toString());
			msg.addBody(new TextMessageBody(accepter + "同意了你的群聊申请"));
			// 保存同意消息
			EMChatManager.getInstance().saveMessage(msg);
			// 提醒新消息
			EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
			// 刷新ui
			final LoginMainActivity mainActivity = LoginMainActivity.this;

			mainActivity.runOnUiThread(new Runnable() {
				public void run() {
					mainActivity.updateUnreadLabel();
					mainActivity.refresh();
				}
			});

		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName,
				String decliner, String reason) {
			// 加群申请被拒绝
		}

	}
	/**
	 * 连接监听listener
	 * 
	 */
	private class MyConnectionListener implements EMConnectionListener {
		/**
		 * Each connection event becomes a handler message, because the list and error bar must be
		 * changed on the main thread.
		 */
		@Override
		public void onConnected() {
			Message msg = new Message();
			msg.what = IM_CONNECT_SUCCEED;
			handler.sendMessage(msg);
		}

		/**
		 * Code -1023 logs out and shows the removal text. Code -1014 logs out and shows the
		 * conflict dialog once, guarded by showConflictDialogIsShowing. Any other code shows the
		 * network text, and the login is not dropped.
		 */
		@Override
		public void onDisconnected(final int error) {
			switch (error) {
			case -1023: { // 显示帐号已经被移除
				ExmobiApp.getInstance().logout();
				LoginMainActivity.loginErrorInfo = LoginMainActivity.this.getResources().getString(R.string.im_login_error_remove);
				Message userRemoveMsg = handler.obtainMessage();
				userRemoveMsg.what = IM_CONNECT_ERROR;
				handler.sendMessage(userRemoveMsg);
				break;
			}
			case -1014: { // 显示帐号在其他设备登录
				if(!showConflictDialogIsShowing){
					ExmobiApp.getInstance().logout();
					showConflictDialogIsShowing = true;
					showConflictDialog();
				}
				break;

			}
			default:
				LoginMainActivity.loginErrorInfo = LoginMainActivity.this.getResources().getString(R.string.im_login_error_network);
				Message msg = handler.obtainMessage();
				msg.what = IM_CONNECT_ERROR;
				handler.sendMessage(msg);
				break;
			}
		}
	}
	
	/**
	 * 消息广播接收者
	 * 
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Each new-message broadcast updates the unread badge and reloads the conversation list.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 刷新bottom bar消息未读数
			updateUnreadLabel();
			// 刷新listview中消息
			refresh();
		}
	}
	/**
	 * Marks the acknowledged message in the sender's conversation as acked, then aborts the
	 * broadcast so lower-priority receivers do not get it.
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取被对方接收的消息的id以及会话对象
			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");
			EMConversation conversation = EMChatManager.getInstance().getConversation(from);
			if (conversation != null) {
				// 将该消息设置为已读
				EMMessage msg = conversation.getMessage(msgid);
				if (msg != null) {
					msg.isAcked = true;
				}
			}

			// 终止广播继续传递
			abortBroadcast();
		}
	};

	/**
	 * 离线消息BroadcastReceiver
	 * sdk 登录后，服务器会推送离线消息到client，这个receiver，是通知UI 有哪些人发来了离线消息
	 */
	private  BroadcastReceiver offlineMessageReceiver = new BroadcastReceiver() {
		// Only logs which users and groups sent offline messages, then aborts the broadcast.
		@Override
		public void onReceive(Context context, Intent intent) {
			String[] users = intent.getStringArrayExtra("fromuser");
			String[] groups = intent.getStringArrayExtra("fromgroup");
			if (users != null) {
				for (String user : users) {
					System.out.println("收到user离线消息：" + user);
				}
			}
			if (groups != null) {
				for (String group : groups) {
					System.out.println("收到group离线消息：" + group);
				}
			}
			// 终止广播继续传递
			abortBroadcast();
		}
	};
	
	
	/**
	 * 透传消息BroadcastReceiver
	 */
	private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {
		// Only the "ChageGroupName" action is handled. It reads the groupId attribute and
		// refreshes that group from the server, and other actions are ignored.
		@Override
		public void onReceive(Context context, Intent intent) {
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = intent.getParcelableExtra("message");
			// 获取透传消息
			CmdMessageBody cmdMsgBody = (CmdMessageBody) message.getBody();
			String action = cmdMsgBody.action;//获取自定义action
			
			if("ChageGroupName".equals(action)) {
				//群组名称变更
				try {
					String groupId = message.getStringAttribute("groupId");
					updateGroup(groupId);
				} catch (EaseMobException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
}
