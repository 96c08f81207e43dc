/*
 * Acts as the launch screen. It checks the network and external storage, prepares app data on a
 * worker thread, and then opens the guide, home or main screen. The Handler built in init is
 * shared by that worker, the login HTTP thread and the update manager. Its message codes GO_HOME,
 * GO_GUIDE, INSTALL_FAIL, 1 (login response) and 10000 drive all navigation. When a saved token
 * decrypts to three fields, goSwitch sends an automatic login request, and the response decides
 * between showing a server message, running an update, or opening the main screen through
 * processUpdateEnd.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.event.ReqGetCustomLoginEvt;
import com.welmerex.custom.login.http.event.RspGetCustomLoginEvt;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.base.AppActivityManager;
import com.welmerex.gaea.client.common.AppManager;
import com.welmerex.gaea.client.core.conn.SpecialHttpManager;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.os.AppConstant;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.os.SettingInfo;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.welmerex.xloc.broadcast.LocalService;
import com.welmerex.xloc.location.LocLog;
import com.welmerex.xloc.model.LocTaskInfo;
import com.welmerex.xloc.model.XLocConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class LoginSplashActivity extends Activity {
	private static final long SPLASH_DELAY_MILLIS = 500;

	/**
	 * 跳转到欢迎页
	 */
	private static final int GO_HOME = 1000;
	/**
	 * 跳转到引导页
	 */
	private static final int GO_GUIDE = 1001;
	
	/**
	 * Posted by the init worker when the second initAppData call returns false; the handler then
	 * shows a dialog whose button ends the process.
	 */
	private static final int INSTALL_FAIL = 2000;

	/**
	 * Read from a preference that defaults to true, so a fresh install gets GO_GUIDE and later
	 * launches get GO_HOME.
	 */
	boolean isFirstIn = false;

	private MyAlertDialog alertDialog;
	
	private CustomDialog progressDialog;
	
	private Handler mHandler;
	
	/**
	 * Set only for a valid login response whose code is not "0"; processUpdateEnd does nothing
	 * while this is null.
	 */
	private RspGetCustomLoginEvt mCustomLoginEvt;
	
	/**
	 * Fields split from the decrypted token; goHome passes them on only when there are exactly
	 * three.
	 */
	private String[] userinfoStrs;
	/**
	 * True only while the second initAppData call runs on the worker, so the back key cannot reach
	 * exitApp during that call.
	 */
	private boolean isCopyStart = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppConstant.init(this);
		ActivityUtil.setNoTitle(this);
		Global.getGlobal().getDisplayInfo(this);
		this.setContentView(R.layout.cuslogin_splash);
		init();
	}

	private void init() {
		// Without a network nothing else is set up; the dialog button opens system settings and
		// then ends the process.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			alertDialog = new MyAlertDialog(
					LoginSplashActivity.this,
					getString(R.string.tips),
					getString(R.string.res_msg_opennet),
					MyAlertDialog.TYPE_ONE,
					new MyAlertDialog.MyAlertDialogListener() {
						public void onClick(android.view.View v) {
							switch (v.getId()) {
							case R.id.button3:
								alertDialog.dismiss();
								// SDK_INT above 10 means API level 11 or later.
								if (Build.VERSION.SDK_INT > 10) {
									// 3.0以上
									startActivity(new Intent(
											Settings.ACTION_SETTINGS));
								} else {
									startActivity(new Intent(
											Settings.ACTION_WIRELESS_SETTINGS));
								}

								exitApp();
								break;
							default:
								break;
							}
						}
					});
			alertDialog.show();
		} else {
			String isCreateShortcut = ActivityUtil.getPreference(
					LoginSplashActivity.this, "haveCreateShortcut", "true");
			boolean isHaveShortCut = ActivityUtil.hasShortCut(this);
			// The preference starts as "true" and is set to "false" after the first add, so the
			// shortcut is created at most once even if it is later removed.
			if (isCreateShortcut.equals("true") && (isHaveShortCut == false)) {
				ActivityUtil.addShortcut(LoginSplashActivity.this);
				ActivityUtil.savePreference(LoginSplashActivity.this,
						"haveCreateShortcut", "false");
			}

			String mSdCardPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
			// An empty path or an unreadable storage root stops startup with a dialog that ends
			// the process.
			if (TextUtils.isEmpty(mSdCardPath)
					|| !new File(mSdCardPath).canRead()) {
				alertDialog = new MyAlertDialog(
						LoginSplashActivity.this,
						getString(R.string.tips),
						getString(R.string.exit_withoutsd),
						MyAlertDialog.TYPE_ONE,
						new MyAlertDialog.MyAlertDialogListener() {
							public void onClick(android.view.View v) {
								switch (v.getId()) {
								case R.id.button3:
									alertDialog.dismiss();

									exitApp();
									break;
								default:
									break;
								}
							}
						});
				alertDialog.show();
			} else {
				
				// Created on the main thread, so every message, including those posted from the
				// worker and HTTP threads, is handled on the UI thread.
				mHandler = new Handler(){
					@Override
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 1:
							RspGetCustomLoginEvt customLoginEvt = (RspGetCustomLoginEvt)msg.obj;
							// Built before the result is checked; it is shown only for code "0" or
							// a failed request, and its button leads to goHome.
							alertDialog = new MyAlertDialog(
									LoginSplashActivity.this, getString(R.string.tips),
									MyAlertDialog.TYPE_ONE,new MyAlertDialog.MyAlertDialogListener() {
								@Override
								public void onClick(android.view.View v) {
									switch (v.getId()) {
									case R.id.button3:
										alertDialog.dismiss();
										goHome();
										break;

									default:
										break;
									}
								}
							});
							
							if(customLoginEvt.isValidResult()){
								
								
								Global.getGlobal().clientversion = customLoginEvt.versionObj.clientversion;
								Global.getGlobal().clienturl = customLoginEvt.versionObj.clienturl;
								Global.getGlobal().isforce = customLoginEvt.versionObj.isforce;
								Global.getGlobal().msg = customLoginEvt.versionObj.msg;
								
								// Code "0" shows the server's message instead of continuing; the
								// user then goes to the home screen.
								if("0".equals(customLoginEvt.code)){
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									alertDialog.setMessage(customLoginEvt.message);
									alertDialog.show();
									break;
								}
								
								mCustomLoginEvt = customLoginEvt;
								
								boolean isClientUp = false;
								// An update counts as pending only when the URL starts with
								// "http"; for example, null or "" gives false.
								if(customLoginEvt.versionObj.clienturl != null && 
										customLoginEvt.versionObj.clienturl.startsWith("http")){
									isClientUp = true;
								}
								boolean isAppUp = false;
								if(customLoginEvt.versionObj.appurl != null && 
										customLoginEvt.versionObj.appurl.startsWith("http")){
									isAppUp = true;
								}
								
								// With no client update pending, any apk left from an earlier
								// Wi-Fi download is removed.
								if (!isClientUp){
									String apkpath = Global.getGlobal().getSdFileRootPath()
											+ "data/cuslogindown/wifidown.apk";
									File apkFile = new File(apkpath);
									if (apkFile.exists()){
										apkFile.delete();
									}
								}
								
								// With nothing to update, go straight to the main screen.
								if(!isClientUp && !isAppUp){
									Log.i("基座和应用均不需要升级");
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									processUpdateEnd(false);
									break;
								}else if(NetworkUtil.isWifiConnected(LoginSplashActivity.this)&& 
										isClientUp && !customLoginEvt.versionObj.isforce
										&& !isAppUp){
									// On Wi-Fi, when only a non-forced client update is pending,
									// the update is deferred: processUpdateEnd(true) passes
									// clienturl as wifidownurl to the main screen.
									Log.i("wifi环境下基座非强制升级登陆之后进行");
									if (progressDialog != null && progressDialog.isShowing()) {
										progressDialog.dismiss();
									}
									processUpdateEnd(true);
									break;
								}   
								
								
								// Any other mix goes to the update manager, which gets the handler
								// and dialog. A false return means no update ran, so the main
								// screen opens at once; handler case 10000 also ends in
								// processUpdateEnd(false).
								boolean isUpdate = SpecialHttpManager.getInstance().processUpdate(mHandler,LoginSplashActivity.this,
										progressDialog,customLoginEvt.versionObj,isClientUp,isAppUp);
								if(!isUpdate){
									processUpdateEnd(false);
								}
							}else{
								if (progressDialog != null && progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
								int errorcode = customLoginEvt.netErrorCode;
								// A positive code is shown to the user; for example, 404 gives
								// "网络请求失败，错误码：404".
								if(errorcode > 0){
									alertDialog.setMessage("网络请求失败，错误码：" + errorcode);
								} else{
									alertDialog.setMessage("网络请求失败!");
								}
								alertDialog.show();
							}
							
							break;
						case 10000:
							processUpdateEnd(false);
							break;
						case GO_HOME:
							goSwitch();
							break;
						case GO_GUIDE:
							// 跳转到引导界面
							goGuide();
							break;
						case INSTALL_FAIL:{
							alertDialog = new MyAlertDialog(LoginSplashActivity.this,
									getString(R.string.tips), getString(R.string.install_fail), MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
										@Override
										public void onClick(android.view.View v) {
											switch (v.getId()) {
											case R.id.button3:
												alertDialog.dismiss();
												exitApp();
												break;
											default:
												break;
											}
										}
									});
							alertDialog.show();
						}
							break;
						}
					}
				};
				// App data setup runs off the UI thread; results come back only through mHandler.
				new Thread(new Runnable(){
					public void run() {
						Looper.prepare();
						
						AppActivityManager.initAppData(
								LoginSplashActivity.this.getApplicationContext(),Global.screenDrawH);
						isCopyStart = true;
						// Only this second initAppData call's result decides between the install
						// failure dialog and normal startup.
						boolean res = AppActivityManager.initAppData(LoginSplashActivity.this.getApplicationContext());
						isCopyStart = false;
						if (res == false){
							Message msgg = new Message();
							msgg.what=INSTALL_FAIL;
							mHandler.sendMessageDelayed(msgg, 10);
						}else{
							// System and location service setup happen only after app data is
							// ready.
							initSysInfo();
							initServiceInfo(LoginSplashActivity.this.getApplicationContext());
							
							isFirstIn = ActivityUtil.getPreference(
									LoginSplashActivity.this, "isFirstIn", true);
							if (!isFirstIn) {
								// 延迟加载
								mHandler.sendEmptyMessageDelayed(GO_HOME, SPLASH_DELAY_MILLIS);
							} else {
								// 延迟加载
								mHandler.sendEmptyMessageDelayed(GO_GUIDE, SPLASH_DELAY_MILLIS);
							}
						}
					}
				}).start();
			}
		}
	}

	/**
	 * The key event is never consumed, since false is returned; back exits only when no data copy
	 * is running.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (!isCopyStart) {
				exitApp();
			}
			break;
		default:
			break;
		}

		return false;
	}

	private void initSysInfo(){
		AppManager.getInstance().searchInstalledWidget();
		DataBaseManager.getInstance();
	}
	
	/**
	 * LocTaskInfo is initialised first because setTaskServerIp reads its config through
	 * LocTaskInfo.getConfigInfo.
	 */
	private void initServiceInfo(Context context){		
		// 获取全局变量
		LocTaskInfo.getGlobal().init(context);
		
		//设置服务器ip
		setTaskServerIp();
		
		//开启服务
		startBackService();
	}
	
	/**
	 * 启动服务
	 */
	private void startBackService() // 启动定位服务
	{
		LocLog.debugMessage("程序启动，检查定位任务:" + Global.getGlobal().getPhoneModel());

		Intent it = new Intent(Intent.ACTION_RUN);
		it.setClass(this, LocalService.class);
		// A non-null result is logged with its class name; null takes the other branch.
		ComponentName cname = startService(it); // 启动系统服务
	
		if (cname != null) {
			LocLog.debugMessage("启动服务时，服务已经运行:" + cname.getClassName());
		} else {
			LocLog.debugMessage("启动服务时，服务尚未运行，开始启动服务:");
		}
	
	}
	
	/**
	 * 设置定位服务器ip
	 */
	private void setTaskServerIp() {
		// Resolves configured host names to backup IPs on a background thread. A value that is
		// empty or already a valid IP is skipped, and a lookup result is stored only if it is
		// itself a valid IP.
		if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			new Thread() {
				public void run() {
					SettingInfo setinfo = Global.getOaSetInfo();

					if (setinfo != null) {
						// 1、更新OA构造的备服务器，状态上报
						String ip = setinfo.ip_;
						if (ip != null && ip.length() > 0 && !NetworkUtil.isValidIp(ip)) {
							String bip = NetworkUtil.getIpByHostName(ip);
							if (bip != null && NetworkUtil.isValidIp(bip)) {
								ActivityUtil.savePreference(getApplicationContext(), "backip", bip);

								Log.debugMessage("ip:" + bip);
							}
						}

						// 2、更新OA构造的备服务器，地址上报
						String newip = setinfo.newIp;
						if (newip != null && newip.length() > 0 && !NetworkUtil.isValidIp(newip)) {
							String newbip = NetworkUtil.getIpByHostName(newip);
							if (newbip != null && NetworkUtil.isValidIp(newbip)) {
								ActivityUtil.savePreference(getApplicationContext(), "backnewip", newbip);

								Log.debugMessage("newip:" + newbip);
							}
						}
					}

					// 3、定位服务器的备服务器，状态上报
					XLocConfig xc = LocTaskInfo.getConfigInfo();
					if (xc != null) {
						String ip = xc.ip;
						if (ip != null && ip.length() > 0 && !NetworkUtil.isValidIp(ip)) {
							String bip = NetworkUtil.getIpByHostName(ip);
							if (bip != null && NetworkUtil.isValidIp(bip)) {
								// The resolved address is stored on the config and saved through
								// saveSetting.
								xc.backip = bip;
								xc.saveSetting();
							}
						}
					}
				}
			}.start();
		}
	}	

	/**
	 * Finishes the activity, then ends the whole process, so no later handler messages run.
	 */
	private void exitApp() {
		this.finish();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
	

	/**
	 * An empty token goes to the home screen. Otherwise the token is decrypted and split on '|';
	 * the third field is re-encrypted as the password sent in the login request.
	 */
	private void goSwitch() {
		String token_ = ActivityUtil.getPreference(LoginSplashActivity.this, "_token", "");
		if("".equals(token_)){
			goHome();
		}else{
			String[] splitStrs = null;
			String encryptpass = null;
			userinfoStrs = null;
			// Any exception leaves splitStrs null, or set but with the wrong length, and both
			// cases fall through to goHome below.
			try{
				DesUtils desUtil = new DesUtils();
				splitStrs = desUtil.decrypt(token_).split("\\|");
				userinfoStrs = splitStrs;
				encryptpass = desUtil.encrypt(splitStrs[2]);
			}catch(Exception e){
			}
			
			// Exactly three fields are needed; for example, "a|b" gives length 2 and goes home,
			// while "a|b|c" starts a login.
			if(splitStrs == null || splitStrs.length != 3){
				goHome();
			}else{
				progressDialog = new CustomDialog(LoginSplashActivity.this);
				progressDialog.setMessage("正在启动请稍候...");
				progressDialog.show(false);
				
				// The app's version code is sent so the server can reply with versionObj update
				// data.
				String versioncode = String.valueOf(ActivityUtil.getVersionCode(LoginSplashActivity.this));
				ReqGetCustomLoginEvt customLogin = new ReqGetCustomLoginEvt(splitStrs[0],
						splitStrs[1], encryptpass, versioncode);
				
				// The response comes back to handler case 1, which casts msg.obj to
				// RspGetCustomLoginEvt.
				new CustomLoginHttpThread(mHandler, customLogin).start();
			}
		}
	}
	
	private void goHome() {
		Intent intent = new Intent(LoginSplashActivity.this,
				LoginHomeActivity.class);
		if(userinfoStrs != null && userinfoStrs.length == 3){
			intent.putExtra("userinfo", userinfoStrs);
		}
		startActivity(intent);
		finish();
	}

	private void goGuide() {
		Intent intent = new Intent(LoginSplashActivity.this,
				LoginGuideActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Opens the main screen with the stored login response; wifidown adds the client update URL so
	 * the main screen can fetch it later.
	 */
	private void processUpdateEnd(boolean wifidown){
		if (mCustomLoginEvt != null) {
			Intent intent = new Intent(LoginSplashActivity.this,
					LoginMainActivity.class);
			intent.putExtra("locObj", mCustomLoginEvt.locObj);
			intent.putExtra("sessionObj",
					mCustomLoginEvt.sessionObj);
			intent.putExtra("mydatainfoObj",
					mCustomLoginEvt.mydatainfoObj);
			intent.putExtra("isfirst",
					"1".equals(mCustomLoginEvt.first));
			intent.putExtra("pnsurl", mCustomLoginEvt.pnsurl);
			intent.putExtra("name", mCustomLoginEvt.name);
			intent.putExtra("noticemsg", mCustomLoginEvt.noticemsg);
			// Flags from the launch intent are passed through, defaulting to false when they are
			// absent.
			intent.putExtra("showpushlist", getIntent().getBooleanExtra("showpushlist", false));
			intent.putExtra("startkaoqin", getIntent().getBooleanExtra("startkaoqin", false));
			
			boolean isChatActivity = getIntent()
					.getBooleanExtra("chatActivity", false);
			// messageFromId is passed on only when the launch intent asked for the chat screen.
			if (isChatActivity) {
				intent.putExtra("chatActivity",
						isChatActivity);
				intent.putExtra("messageFromId",
						getIntent().getStringExtra("messageFromId"));
			}
			if(wifidown){
				intent.putExtra("wifidownurl", mCustomLoginEvt.versionObj.clienturl);
			}  
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Analytics session tracking is paired with the onPause call below.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
