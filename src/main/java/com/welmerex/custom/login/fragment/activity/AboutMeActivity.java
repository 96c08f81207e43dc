/*
 * Shows the "about" screen: app name, version text and a notice when the server reports a newer
 * client. Rows open help, a function guide, a service protocol page, and a popup for calling a
 * contact number. Upgrade state comes from Global: clientversion, clienturl and msg. The installed
 * version comes from ActivityUtil, and the two are ordered by compareVersion. popWindow holds the
 * latest contact popup so onKeyDown can close it before leaving. handler is created after initView
 * but is only read when the upgrade is confirmed, so it exists by then.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.LoginGuideActivity;
import com.welmerex.custom.login.model.CustomLoginVersion;
import com.welmerex.gaea.client.core.conn.SpecialHttpManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;

public class AboutMeActivity extends Activity {

	/**
	 * Replaced each time startRelation runs; null until the first popup.
	 */
	private PopupWindow popWindow = null;
	private MyAlertDialog alertDialog;
	/**
	 * Passed to SpecialHttpManager.processUpdate as the update's message target.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_layout_aboutme);
		initView();
		initHandler();
	}

	private void initView() {
		RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView cuslogin_header_title = (TextView) findViewById(R.id.cuslogin_header_title);
		cuslogin_header_title.setText("关于我们");

		String app_name = getString(R.string.app_name);
		if (app_name == null)
			app_name = "";

		String app_version = Global.getGlobal().getSoftwareVersion();
		// A non-empty value is wrapped, e.g. "1.2" becomes "(1.2)"; null or empty becomes "", so
		// nothing is appended.
		String version = Global.getGlobal().getSpecifiedAppVersion();
		if (version != null && version.length() > 0)
			version = String.format("(%s)", version);
		else
			version = "";

		TextView aboutme_TextView1 = (TextView) findViewById(R.id.aboutme_TextView1);
		if (aboutme_TextView1 != null)
			aboutme_TextView1.setText(app_name);

		TextView aboutme_TextView2 = (TextView) findViewById(R.id.aboutme_TextView2);

		String versioncode = String.valueOf(ActivityUtil
				.getVersionCode(AboutMeActivity.this));

		if (aboutme_TextView2 != null)
			aboutme_TextView2
					.setText(String.format("版本: %s%s   %s", app_version, version,versioncode));
		
		TextView aboutme_TextView3 = (TextView) findViewById(R.id.aboutme_checkversion);
		String sversion = Global.getGlobal().clientversion;
		String lversion = ActivityUtil.getSoftwareVersion(AboutMeActivity.this);
		// The notice and icon appear only when the server version is non-empty and strictly newer
		// than the installed one; otherwise the row shows app_version with no icon.
		if (sversion != null && sversion.length() > 0
				&& compareVersion(sversion, lversion) > 0) {
			aboutme_TextView3.setText("有新版本:" + sversion +"!  ");
			aboutme_TextView3.setCompoundDrawablesWithIntrinsicBounds(
					null,
					null,
					getResources().getDrawable(
							R.drawable.new_version),
					null);
		}else {
			if (aboutme_TextView3 != null) {
				aboutme_TextView3.setText(app_version);
				aboutme_TextView3.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}

		FrameLayout aboutme_fr_help = (FrameLayout) findViewById(R.id.aboutme_fr_help);
		if (aboutme_fr_help != null) {
			aboutme_fr_help.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startHelp();
				}
			});
		}
		
		FrameLayout aboutme_fr_versioncheck = (FrameLayout) findViewById(R.id.aboutme_fr_versioncheck);
		if (aboutme_fr_versioncheck != null) {
			aboutme_fr_versioncheck.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Re-read on each click, so a clientversion changed after the screen opened is
					// still used.
					String sversion = Global.getGlobal().clientversion;
					String lversion = ActivityUtil.getSoftwareVersion(v
							.getContext());
					// Equal or older server versions, and a missing one, only show the "already
					// latest" toast.
					if (sversion == null || sversion.length() == 0
							|| compareVersion(sversion, lversion) <= 0) {
						Toast.makeText(v.getContext(), "当前版本已是最新版本!",
								Toast.LENGTH_SHORT).show();
					} else {// 有最新版本，更新应用
						// 显示是否更新对话框
						StringBuffer sb = new StringBuffer();
						String RES_MSG_EDITION = StringUtil
								.getResourceString("res_msg_version",
										AboutMeActivity.this);
						String RES_MSG_SUMMARY = StringUtil
								.getResourceString("res_msg_description",
										AboutMeActivity.this);
						String RES_MSG_ISUPGRAD = StringUtil
								.getResourceString("res_msg_isupgrade",
										AboutMeActivity.this);
						// The dialog text lists the server version and Global msg on separate
						// lines, then the upgrade question.
						sb.append(RES_MSG_EDITION).append(":")
								.append(sversion).append("\n");
						sb.append(RES_MSG_SUMMARY).append(":")
								.append(Global.getGlobal().msg).append("\n");
						sb.append(RES_MSG_ISUPGRAD).append("?");

						alertDialog = new MyAlertDialog(
								AboutMeActivity.this,
								getString(R.string.tips),
								sb.toString()
								,
								 MyAlertDialog.TYPE_TWO,new MyAlertDialog.MyAlertDialogListener(){

							@Override
							public void onClick(View view) {

								switch (view.getId()) {
									// Confirming builds a CustomLoginVersion from the global
									// client URL with isforce true and hands it to processUpdate
									// with the progress dialog.
									case R.id.button1:
										alertDialog.dismiss();
										CustomDialog mProcessDialog = new CustomDialog(AboutMeActivity.this);
										mProcessDialog.setMessage("应用升级中...");
										mProcessDialog.show(false);

										CustomLoginVersion versionObj = new CustomLoginVersion();
										versionObj.clienturl = Global.getGlobal().clienturl;
										versionObj.isforce = true;

										SpecialHttpManager.getInstance().processUpdate(handler, AboutMeActivity.this, mProcessDialog, versionObj, true,false);
										break;
									case R.id.button2:
										alertDialog.dismiss();
										break;
								}
							}
						});

						alertDialog.show();
					}
				}
			});
		}
		
		FrameLayout aboutme_fr_newfunction = (FrameLayout) findViewById(R.id.aboutme_fr_newfunction);
		if (aboutme_fr_newfunction != null) {
			aboutme_fr_newfunction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoginGuide();
				}
			});
		}

		FrameLayout aboutme_fr_serviceprotocol = (FrameLayout) findViewById(R.id.aboutme_fr_serviceprotocol);
		if (aboutme_fr_serviceprotocol != null){
			
			// The protocol row is shown only when the string resource is exactly "true"; the click
			// listener is attached either way.
			if ("true".equals(getString(R.string.cuslogin_showprotocol)))
				aboutme_fr_serviceprotocol.setVisibility(View.VISIBLE);
			else
				aboutme_fr_serviceprotocol.setVisibility(View.GONE);
			
			aboutme_fr_serviceprotocol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startServiceProtocol();
				}
			});
		}
		
		FrameLayout aboutme_fr_linkour = (FrameLayout) findViewById(R.id.aboutme_fr_linkour);
		if (aboutme_fr_linkour != null) {
			aboutme_fr_linkour.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startRelation("4001-000-000");
				}
			});
		}
		
		FrameLayout aboutme_fr_aftersale = (FrameLayout) findViewById(R.id.aboutme_fr_aftersale);
		if (aboutme_fr_aftersale != null) {
			aboutme_fr_aftersale.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startRelation("010-00000000");
				}
			});
		}
	}

	/**
	 * 更新UI的handler
	 */
	private void initHandler() {

		// The no-argument Handler binds to the looper of the thread running onCreate, so its
		// messages are handled on the UI thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				int what = msg.what;
			}

		};

	}
	
	/**
	 * 跳转到帮助界面
	 */
	private void startHelp(){
		Intent intent = new Intent(this, UseHelpActivity.class);
		intent.putExtra("loadurl", "http://mobile.vendor.example/p-faq-140.html");
		startActivity(intent);
	}
	
	/**
	 * 跳转到服务协议
	 */
	private void startServiceProtocol(){

		Intent intent = new Intent(this, ServiceProtocolActivity.class);
		intent.putExtra("title", "服务协议");

		// The page depends on whether cuslogin_showregister is exactly "true".
		if ("true".equals(getString(R.string.cuslogin_showregister)))
			intent.putExtra("url", "http://www.vendor.example/p-alone-122.html");
		else
			intent.putExtra("url", "http://www.platform.example/portal/aboutus.html");
		
		startActivity(intent);
	}
	
	/**
	 * 跳转到功能介绍
	 */
	private void startLoginGuide(){
		Intent intent = new Intent(this, LoginGuideActivity.class);
		intent.putExtra("ABOUT_INTRODUCE", true);
		startActivity(intent);
	}
	
	/**
	 * @param tel
	 * 跳转到客服对话框
	 */
	private void startRelation(final String tel) {
		
		LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView =  mLayoutInflater.inflate(R.layout.cuslogin_layout_relation, null);
        // A full-screen, focusable popup; each call creates a new one and replaces popWindow.
        popWindow = new PopupWindow(popupView,
        		LayoutParams.MATCH_PARENT , LayoutParams.MATCH_PARENT,true);
  
        // 设置PopupWindow外部区域是否可触摸  
        popWindow.setBackgroundDrawable(new BitmapDrawable()); 
        // Setting a background drawable together with focus lets the popup close on outside
        // touches and receive key events.
        popWindow.setFocusable(true); 
        popWindow.showAtLocation((View) findViewById(R.id.linear_aboutme_id),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); 
        
        Button relation_button1 = (Button)popupView.findViewById(R.id.relation_button1);
        if(relation_button1 != null){
        	relation_button1.setText("呼叫: " + tel);
        	relation_button1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The number is dialed first and then the popup is dismissed.
					callOn(tel);
					popWindow.dismiss();
				}
			});
        }
        
		Button relation_button2 = (Button)popupView.findViewById(R.id.relation_button2);
        if(relation_button2 != null){
        	relation_button2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					popWindow.dismiss();
				}
			});
        }
        
	}

	/**
	 * @param tel
	 * 实现拨号功能的方法
	 */
	private void callOn(String tel) {
		Uri uri = Uri.parse("tel:" + tel);
		// ACTION_CALL places the call directly without a dialer step and requires the CALL_PHONE
		// permission.
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		startActivity(it);
	}

	/**
	 * Compares dot-separated parts left to right and returns the first non-zero result. Missing
	 * parts count as "0", so "2" equals "2.0". Numeric parts compare as longs, so "1.10" > "1.9".
	 * Non-numeric parts compare as case-insensitive strings. A null b becomes "", whose single
	 * part fails parsing, so "1" vs null is "1".compareToIgnoreCase("") > 0.
	 */
	private static int compareVersion(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			String p = i < x.length ? x[i].trim() : "0";
			String q = i < y.length ? y[i].trim() : "0";
			int c;
			try {
				long m = Long.parseLong(p), n = Long.parseLong(q);
				c = m < n ? -1 : (m > n ? 1 : 0);
			} catch (NumberFormatException e) {
				c = p.compareToIgnoreCase(q);
			}
			if (c != 0)
				return c;
		}
		return 0;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		
		// Back first closes an open contact popup and consumes the key; otherwise it is handled
		// normally.
		if (keyCode == KeyEvent.KEYCODE_BACK && popWindow != null && popWindow.isShowing())
        {
			popWindow.dismiss();		             
        	return true;
        }else{
        	return super.onKeyDown(keyCode, event);
        }
	}
}
