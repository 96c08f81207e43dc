/*
 * Shows a login screen with two forms: enterprise login (company, user, password) and
 * email-or-mobile login (address, password). A rotation animation swaps between the two forms, and
 * `selectIndex` records which form is current. A login click or a registration broadcast checks
 * the current form's fields and builds an encrypted token. It then starts `CustomLoginHttpThread`,
 * which posts its result to `customLoginHandler`. The handler stores version data in `Global`,
 * decides whether an upgrade runs first, and then calls `processUpdateEnd` to open
 * `LoginMainActivity`. The `isClearData` flag tells `onDestroy` whether to tear down the whole
 * process.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.event.ReqGetCustomLoginEvt;
import com.welmerex.custom.login.http.event.RspGetCustomLoginEvt;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.custom.login.util.RotateAnimation;
import com.welmerex.custom.login.util.RotateAnimation.InterpolatedTimeListener;
import com.welmerex.gaea.client.core.conn.ConnectUtil;
import com.welmerex.gaea.client.core.conn.SpecialHttpManager;
import com.welmerex.gaea.client.core.mng.DataBaseManager;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.ApnAdapter;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.NetworkUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.welmerex.xpush.manager.Services;

import java.io.File;

/**
 * Handles clicks for the settings save button, the form switch, the cover, both login buttons, and
 * the register and forgot-password links through one `onClick` switch on view id.
 */
public class LoginHomeActivity extends Activity implements OnClickListener{

	private MyAlertDialog alertDialog;
	private RelativeLayout relay_account;
	private RelativeLayout relay_email;
	private RelativeLayout layout_setting;
	private EditText et_setting_ip;
	private EditText et_setting_port;
	private EditText et_setting_newip;
	private EditText et_setting_newport;
	private Button but_setting_save;
	private EditText et_account_company;
	private EditText et_account_user;
	private EditText et_account_password;
	private EditText et_email_address;
	private EditText et_email_password;
	private Button but_account_login;
	private Button but_email_login;
	private TextView tv_account_register;
	private TextView tv_account_forgetpass;
	private TextView tv_email_register;
	private TextView tv_email_forgetpass;
	private RelativeLayout relay_cover;
    /**
     * Holds the DES-encrypted "enterprise|account|password" string, which is saved to the "_token"
     * preference only after a response with a code other than "0".
     */
    private String token_;
    /**
     * Set only when the server accepts the login, and `processUpdateEnd` does nothing while it is
     * still null.
     */
    private RspGetCustomLoginEvt mCustomLoginEvt;
    /**
     * Time of the last back press that showed the exit toast, and 0 until the first press.
     */
    private long mExitTime;
    private CustomDialog progressDialog;
    private LinearLayout linelay_home;
    private TextView tv_switch;
    /**
     * Starts at `INDEX_EMAIL` (1), so unless prefilled user info selects the account form, the
     * cover check in `init` and `customLoginReq` treat email login as current.
     */
    private int selectIndex = 1;
    private final int INDEX_ACCOUNT = 0;
    private final int INDEX_EMAIL = 1;
    /**
     * Makes sure each rotation swaps the visible form only once, even though the animation reports
     * many interpolated times past the halfway point.
     */
    private boolean enableRefresh;
    private BroadcastReceiver mReceiver;
    /**
     * Stays true until a login completes in `processUpdateEnd`; while true, destroying the
     * activity ends the process.
     */
    private boolean isClearData = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cuslogin_home);
		init();
		
		// On the registration-success broadcast, fills the email form with the new credentials and
		// logs in at once. Any exception, such as an intent with no extras, is swallowed.
		mReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent){
				if(intent != null){
					try{
						String req_user = intent.getExtras().getString("REGISTER_REQUEST_USER");
						String req_pass = intent.getExtras().getString("REGISTER_REQUEST_PASS");
						if(et_email_address != null){
						   et_email_address.setText(req_user);
						}
						if(et_email_password != null){
						   et_email_password.setText(req_pass);
						}
						clickEmail();
						
						// Both login buttons stay disabled until the alert dialog's button3 is
						// pressed, so repeated taps cannot start a second request while one is
						// pending.
						but_email_login.setEnabled(false);
				        but_account_login.setEnabled(false);
					    
					    // Both cookie fields in `Global` are reset to empty before every login
					    // request, the same as on the button path.
					    Global.getGlobal().setCookie_ = "";
					    Global.getGlobal().cusloginCookie_ = "";
				        customLoginReq();
					}catch(Exception e){
						//do nothing
					}
				}
			}
		};
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.wellavan.registersuccess");
		// The receiver is registered only here and unregistered in `onDestroy`.
		registerReceiver(mReceiver, intentFilter);
	}
	
	/**
	 * `tv_switch` and both form layouts are bound before the prefilled user info is applied,
	 * because `clickEmail` and `clickAccount` use them.
	 */
	private void init(){
		linelay_home = (LinearLayout)findViewById(R.id.id_linelay_home);
		tv_switch = (TextView)findViewById(R.id.id_home_tv_switch);
		tv_switch.setOnClickListener(this);
		relay_account = (RelativeLayout)findViewById(R.id.id_home_linelay_account);
		
		layout_setting = (RelativeLayout)findViewById(R.id.id_relay_setting);
		et_setting_ip = (EditText)findViewById(R.id.id_et_ip);
		et_setting_port = (EditText)findViewById(R.id.id_et_port);
		et_setting_newip = (EditText)findViewById(R.id.id_et_newip);
		et_setting_newport = (EditText)findViewById(R.id.id_et_newport);
		but_setting_save = (Button)findViewById(R.id.id_but_setting_save);
		but_setting_save.setOnClickListener(this);
		
		// 先长按企业和密码图标，再长按用户图标，显示服务器设置
		ImageView img_company = (ImageView)findViewById(R.id.id_img_company);
		// Long-pressing the company icon and the password icon, in either order, arms the user
		// icon's long press. The listeners return false, so the long press is not consumed.
		isCompanyImgClick = false;
		img_company.setOnLongClickListener(new OnLongClickListener(){
            @Override
            public boolean onLongClick(View view){
           	 	
            	isCompanyImgClick = true;
                return false;
            }
        });
		
		ImageView img_password = (ImageView)findViewById(R.id.id_img_password);
		isPasswordImgClick = false;
		img_password.setOnLongClickListener(new OnLongClickListener(){
            @Override
            public boolean onLongClick(View view){

		    	isPasswordImgClick = true;
                return false;
            }
        });
		
		ImageView img_user = (ImageView)findViewById(R.id.id_img_user);
		img_user.setOnLongClickListener(new OnLongClickListener(){
            @Override
            public boolean onLongClick(View view){       
                // The settings panel opens with the current server values only when both flags are
                // set. The flags are cleared only after a successful save.
                if(isCompanyImgClick && isPasswordImgClick){
		    		
		    	    com.welmerex.gaea.client.os.SettingInfo settinginfo =  com.welmerex.gaea.client.os.Global.getOaSetInfo();
		    	    layout_setting.setVisibility(View.VISIBLE);
		    	    et_setting_ip.setText(settinginfo.ip_);
		    	    et_setting_port.setText(settinginfo.port_);
		    	    et_setting_newip.setText(settinginfo.newIp);
		    	    et_setting_newport.setText(settinginfo.newPort);
		    	}
                return false;
            }
        });
		
		relay_email = (RelativeLayout)findViewById(R.id.id_home_linelay_email);
		et_account_company = (EditText)findViewById(R.id.et_account_company);
		et_account_user = (EditText)findViewById(R.id.et_account_user);
		et_account_password = (EditText)findViewById(R.id.et_account_password);
		et_email_address = (EditText)findViewById(R.id.et_email_address);
		et_email_password = (EditText)findViewById(R.id.et_email_password);
		// Expects exactly three entries: company, user, password. An empty company means email
		// login, so the address and password go to the email form. A null company fails the empty
		// check and selects the account form, and the `setSelection` calls fall back to position 0
		// for null values.
		String[] userinfo = getIntent().getStringArrayExtra("userinfo");
		if(userinfo != null && userinfo.length == 3){
			if("".equals(userinfo[0])){
			    et_email_address.setText(userinfo[1]);
			    et_email_address.setSelection(userinfo[1] != null ? userinfo[1].length() : 0);
			    et_email_password.setText(userinfo[2]);
			    clickEmail();
			}else{
			    et_account_company.setText(userinfo[0]);
			    et_account_company.setSelection(userinfo[0] != null ? userinfo[0].length() : 0);
			    et_account_user.setText(userinfo[1]);
			    et_account_password.setText(userinfo[2]);
			    clickAccount();
			}
		}
		
		but_account_login = (Button)findViewById(R.id.id_account_but_login);
		but_account_login.setOnClickListener(this);
		but_email_login = (Button)findViewById(R.id.id_email_but_login);
		but_email_login.setOnClickListener(this);
		tv_account_register = (TextView)findViewById(R.id.tv_account_register);
		tv_account_register.setOnClickListener(this);
		tv_email_register = (TextView)findViewById(R.id.tv_email_register);
		tv_email_register.setOnClickListener(this);
		// The register links are hidden unless the `cuslogin_showregister` resource is exactly
		// "true".
		if(!"true".equals(getString(R.string.cuslogin_showregister))){
			tv_account_register.setVisibility(View.INVISIBLE);
			tv_email_register.setVisibility(View.INVISIBLE);
		}
		
		tv_account_forgetpass = (TextView)findViewById(R.id.tv_account_forgetpass);
		tv_account_forgetpass.setOnClickListener(this);
		tv_email_forgetpass = (TextView)findViewById(R.id.tv_email_forgetpass);
		tv_email_forgetpass.setOnClickListener(this);
		// A one-button alert used for every validation and network error. Pressing button3
		// dismisses it and re-enables both login buttons, which were disabled before the request.
		alertDialog = new MyAlertDialog(LoginHomeActivity.this, getString(R.string.tips),
				MyAlertDialog.TYPE_ONE, 
				new MyAlertDialog.MyAlertDialogListener(){
							@Override
							public void onClick(View v){
								switch (v.getId()) {
								case R.id.button3:
									alertDialog.dismiss();
									
									but_account_login.setEnabled(true);
									but_email_login.setEnabled(true);
									break;
								default:
									break;
								}
							}
						});
		
		relay_cover = (RelativeLayout)findViewById(R.id.id_cuslogin_home_relay_cover);
		// The cover appears only while the preference is still at its default of true and the
		// email form is current. For example, a first launch with no user info has `selectIndex` 1
		// and shows the cover. The preference is then saved as false, so later launches hide it.
		boolean ishowCover = com.welmerex.gaea.client.util.ActivityUtil.getPreference(this, "showhomecover", true);
		if(selectIndex == INDEX_EMAIL && ishowCover){
		
	       relay_cover.setVisibility(View.VISIBLE);
		   relay_cover.setOnClickListener(this);
		}else{
			relay_cover.setVisibility(View.GONE);
		}
		com.welmerex.gaea.client.util.ActivityUtil.savePreference(this, "showhomecover", false);
	}
	
	@Override
	public void onClick(View v){
		switch(v.getId()){
		// Copies the four text fields into the shared `SettingInfo` and persists them. On success
		// the long-press flags are cleared, so the icon sequence must be repeated to reopen the
		// panel.
		case R.id.id_but_setting_save:
			com.welmerex.gaea.client.os.SettingInfo settinginfo =  com.welmerex.gaea.client.os.Global.getOaSetInfo();
			settinginfo.ip_ = et_setting_ip.getText().toString();
			settinginfo.port_ = et_setting_port.getText().toString();
			settinginfo.newIp = et_setting_newip.getText().toString();
			settinginfo.newPort = et_setting_newport.getText().toString();
			boolean issuc = settinginfo.saveSetting();
			if(issuc){
			    Toast.makeText(this, "设置信息保存成功！", Toast.LENGTH_LONG).show();
			    isCompanyImgClick = false;
			    isPasswordImgClick = false;
		    	layout_setting.setVisibility(View.GONE);
			}else{
				Toast.makeText(this, "设置信息保存失败！", Toast.LENGTH_LONG).show();
			}
			
			break;
		case R.id.id_home_tv_switch:
			rotateView();
			break;
		case R.id.id_cuslogin_home_relay_cover:
			relay_cover.setVisibility(View.GONE);
			break;
		case R.id.id_account_but_login:
		case R.id.id_email_but_login:
			// Both login buttons share one path, and `customLoginReq` reads `selectIndex` to
			// choose which form's fields to send.
			but_email_login.setEnabled(false);
	        but_account_login.setEnabled(false);
		    
		    Global.getGlobal().setCookie_ = "";
		    Global.getGlobal().cusloginCookie_ = "";
	        customLoginReq();
			break;
		case R.id.tv_account_register:
		case R.id.tv_email_register:
			// Both links open `LoginCheck1Activity`. Type 1 with title "注册" is registration, and
			// type 2 with title "找回密码" is password recovery.
			Intent registerCheck = new Intent(this, LoginCheck1Activity.class);
			registerCheck.putExtra("title", "注册");
			registerCheck.putExtra("type", 1);
			startActivity(registerCheck);
			break;
		case R.id.tv_account_forgetpass:
		case R.id.tv_email_forgetpass:
			Intent forgetpassCheck = new Intent(this, LoginCheck1Activity.class);
			forgetpassCheck.putExtra("title", "找回密码");
			forgetpassCheck.putExtra("type", 2);
			startActivity(forgetpassCheck);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Rotates `linelay_home` about its center, with the direction flag chosen by the current form.
	 * Past the halfway point the listener swaps the forms, so the change happens while the view is
	 * edge-on.
	 */
	private void rotateView() {
		enableRefresh = true;

		RotateAnimation rotateAnim = null;
		float centerX = linelay_home.getWidth() / 2.0f;
		float centerY = linelay_home.getHeight() / 2.0f;
		if(selectIndex == INDEX_EMAIL){
			rotateAnim = new RotateAnimation(
					centerX,
					centerY,
					true);
		}else if(selectIndex == INDEX_ACCOUNT){
			rotateAnim = new RotateAnimation(
					centerX,
					centerY,
					false);
		}
		
		if(rotateAnim != null){
		    rotateAnim.setInterpolatedTimeListener(new InterpolatedTimeListener(){
			   @Override
			   public void interpolatedTime(float interpolatedTime){
				if (enableRefresh) {
					if (interpolatedTime > 0.5f) {

						if(selectIndex == INDEX_EMAIL){
							clickAccount();
						}else if(selectIndex == INDEX_ACCOUNT){
							clickEmail();
						}
						enableRefresh = false;
					}
				}
				
			    }});
	        // Keeps the view at the animation's end state instead of snapping back to where it
	        // started.
	        rotateAnim.setFillAfter(true);
	        linelay_home.startAnimation(rotateAnim);
		}
	}
	
	/**
	 * Shows the account form and sets the switch label to offer email login, so the label always
	 * names the other form.
	 */
	private void clickAccount(){
		tv_switch.setText(getString(R.string.cuslogin_home_emaillogin));
    	relay_account.setVisibility(View.VISIBLE);
		relay_email.setVisibility(View.GONE);
		selectIndex = INDEX_ACCOUNT;
	}
	
	/**
	 * Shows the email form and sets the switch label to offer account login.
	 */
	private void clickEmail(){
		tv_switch.setText(getString(R.string.cuslogin_home_accountlogin));
		relay_email.setVisibility(View.VISIBLE);
		relay_account.setVisibility(View.GONE);
		selectIndex = INDEX_EMAIL;
	}
	
	/**
	 * Checks the current form in order (company, user, password, or address then password) and
	 * stops at the first empty field after trimming. The untrimmed text is what gets sent.
	 */
	private void customLoginReq(){
		String enterprise = "";
    	String account = "";
    	String password = "";
    	if(selectIndex == INDEX_ACCOUNT){
    		enterprise = et_account_company.getText().toString();
    		if(enterprise == null || enterprise.trim().length() == 0){
    			alertDialog.setMessage("请输入企业!");
                alertDialog.show();
    			return;
    		}
    		
    		account = et_account_user.getText().toString();
    		if(account == null || account.trim().length() == 0){
    			alertDialog.setMessage("请输入用户名!");
                alertDialog.show();
    			return;
    		}
    		
    		password = et_account_password.getText().toString();
    		if(password == null || password.trim().length() == 0){
    			alertDialog.setMessage("请输入密码!");
                alertDialog.show();
    			return;
    		}
    		
    	}else if(selectIndex == INDEX_EMAIL){
    		String address = et_email_address.getText().toString();
    		if(address == null || address.trim().length() == 0){
    			alertDialog.setMessage("请输入已认证手机号或企业邮箱!");
                alertDialog.show();
    			return;
    		}
    		
    		if(address.indexOf("@") > 0 || CusloginUtil.isMobileNO(address)){
    			enterprise = "";
        		account = address;
    		}else{
    			alertDialog.setMessage("请输入正确已认证手机号或企业邮箱!");
        	    alertDialog.show();
    			return;
    		}
    		
    		password = et_email_password.getText().toString();
    		if(password == null || password.trim().length() == 0){
    			alertDialog.setMessage("请输入密码!");
                alertDialog.show();
    			return;
    		}
    	}
    	
    	try{
    	    token_ = String.format("%s|%s|%s", enterprise, account, password);
			String encrypt = new DesUtils().encrypt(token_);
			token_ = encrypt;
			String encrypt2 = new DesUtils().encrypt(password);
			password = encrypt2;
		}catch(Exception e){
			
		}
    	
    	// A new progress dialog is made for each request. The handler dismisses it or passes it on
    	// to the upgrade manager.
    	progressDialog = new CustomDialog(this);
    	progressDialog.setMessage("正在启动请稍候...");
        progressDialog.show(false);
        String versioncode = String.valueOf(ActivityUtil.getVersionCode(LoginHomeActivity.this));
        ReqGetCustomLoginEvt customLogin = new ReqGetCustomLoginEvt(enterprise, account, password, versioncode);
        // The thread posts its response to `customLoginHandler`, which runs the handling on the
        // thread that created the handler.
        CustomLoginHttpThread Httpt = new CustomLoginHttpThread(customLoginHandler, customLogin);
    	Httpt.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two back presses within 2000 ms finish the activity. For example, with `mExitTime`
			// still 0 the first press only shows the toast, and a second press 1500 ms later
			// finishes. `isClearData` is still true then, so `onDestroy` ends the process.
			if((System.currentTimeMillis() - mExitTime) > 2000){  
			    Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();                                
			    mExitTime = System.currentTimeMillis();
			} else {
			    finish();
			}
			ret = true;
		} else{
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	/**
	 * Message `what` 1 carries a `RspGetCustomLoginEvt` from the login thread. `what` 10000 goes
	 * straight to `processUpdateEnd(false)`.
	 */
	private final Handler customLoginHandler = new Handler(){
        public void handleMessage(Message msg){
        	super.handleMessage(msg);
        	switch (msg.what) {
			case 1:
				RspGetCustomLoginEvt customLoginEvt = (RspGetCustomLoginEvt)msg.obj;
                if(customLoginEvt.isValidResult()){
                	// Version data is copied into `Global` for every valid response, even one that
                	// rejects the login.
                	Global.getGlobal().clientversion = customLoginEvt.versionObj.clientversion;
                	Global.getGlobal().clienturl = customLoginEvt.versionObj.clienturl;
                	Global.getGlobal().isforce = customLoginEvt.versionObj.isforce;
                	Global.getGlobal().msg = customLoginEvt.versionObj.msg;
                	
                	// Code "0" is a rejected login: the server's message is shown, and the alert
                	// button re-enables the login buttons.
                	if("0".equals(customLoginEvt.code)){
                		progressDialog.dismiss();
                		alertDialog.setMessage(customLoginEvt.message);
                        alertDialog.show();
                	}else{
                		ActivityUtil.savePreference(LoginHomeActivity.this, "_token", token_);
                		mCustomLoginEvt = customLoginEvt;
                		
                		boolean isClientUp = false;
                		// An upgrade counts only when its URL starts with "http". A null URL or
                		// one in any other form means no upgrade.
                		if(customLoginEvt.versionObj.clienturl != null &&
                				customLoginEvt.versionObj.clienturl.startsWith("http")){
                			isClientUp = true;
                		}
                		
                		boolean isAppUp = false;
                		if(customLoginEvt.versionObj.appurl != null &&
                				customLoginEvt.versionObj.appurl.startsWith("http")){
                			isAppUp = true;
                		}
                		
                		//基座无需升级时，删除已下载的安装包
                		if(!isClientUp){
                			String apkpath = com.welmerex.gaea.client.os.Global.getGlobal().getSdFileRootPath()
                                    + "data/cuslogindown/wifidown.apk";
                			File apkFile = new File(apkpath);
                            if (apkFile.exists()) {
                                //删除原先文件
                                apkFile.delete();
                            }
                		}
                		
                		if(!isClientUp && !isAppUp){
                			//基座和应用均不需要升级
	                		Log.i("基座和应用均不需要升级");
                			progressDialog.dismiss();
	                		processUpdateEnd(false);
                		}else{
                			//wifi环境和非强制升级
                			if(NetworkUtil.isWifiConnected(LoginHomeActivity.this)
                                    && isClientUp && !customLoginEvt.versionObj.isforce
                                    && !isAppUp){
                                Log.i("wifi环境下基座非强制升级登陆之后进行");
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                processUpdateEnd(true);
                            }else{
                            	// Every other upgrade case goes to `SpecialHttpManager`. If it
                            	// returns false, login continues without upgrading.
                            	boolean isUpdate = SpecialHttpManager.getInstance().processUpdate(customLoginHandler, LoginHomeActivity.this, progressDialog, customLoginEvt.versionObj, isClientUp, isAppUp);
		                	    if (!isUpdate) {
							        processUpdateEnd(false);	
		                	    }
                            }
                		}
                	}
                }else{
                	progressDialog.dismiss();
                	// A positive network error code is included in the alert message. Zero or a
                	// negative code gives the generic text.
                	int errorcode = customLoginEvt.netErrorCode;
                	if(errorcode > 0){
                        alertDialog.setMessage("网络请求失败，错误码：" + errorcode);
                	}else{
                        alertDialog.setMessage("网络请求失败!");
                	}
                    alertDialog.show();
                }
				break;
			case 10000:
				processUpdateEnd(false);	
				break;	
        	}
         }
	};
	
	/**
	 * Passes the login response objects to `LoginMainActivity` as extras and clears
	 * `ConnectUtil.headerhashMap`. It sets `isClearData` to false before `finish`, so `onDestroy`
	 * skips the process teardown. The wifi download URL is added only when `wifidown` is true.
	 */
	private void processUpdateEnd(boolean wifidown){
		 if(mCustomLoginEvt != null){
		     Intent intent = new Intent(LoginHomeActivity.this, LoginMainActivity.class);
		     ConnectUtil.headerhashMap.clear();
		     intent.putExtra("locObj", mCustomLoginEvt.locObj);
		     intent.putExtra("sessionObj", mCustomLoginEvt.sessionObj);
		     intent.putExtra("mydatainfoObj", mCustomLoginEvt.mydatainfoObj);
		     intent.putExtra("isfirst", "1".equals(mCustomLoginEvt.first));
		     intent.putExtra("pnsurl", mCustomLoginEvt.pnsurl);
		     intent.putExtra("name", mCustomLoginEvt.name);
		     intent.putExtra("noticemsg", mCustomLoginEvt.noticemsg);
		     if(wifidown){
			     intent.putExtra("wifidownurl", mCustomLoginEvt.versionObj.clienturl);
		     }
		     startActivity(intent);
		     
		     isClearData = false;
		     finish();
		 }
	} 
	

	@Override
    protected void onDestroy(){
        // Balances the `registerReceiver` call in `onCreate`.
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        
		
		// Runs when the activity ends without a completed login, for example after a double back
		// press. It deletes the push cookie, restores all APN settings and closes the database
		// before ending the process.
		if(isClearData){
	    	Services.docMng.deletePushCookie();
	    	ApnAdapter.restoreAllApn(this);
	    	DataBaseManager.getInstance().closeDb();
	    	
	    	android.os.Process.killProcess(android.os.Process.myPid());
            ActivityManager am = (ActivityManager) this.getSystemService(Activity.ACTIVITY_SERVICE);
            am.restartPackage(getPackageName());
            System.exit(0);
	    }
        super.onDestroy();
	}
	
    /**
     * Shared by the three long-press listeners in `init` and by the settings save in `onClick`.
     */
    private boolean isCompanyImgClick, isPasswordImgClick;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        // A result code of 3001 brings registration credentials. These fill the email form and
        // switch to it, but unlike the broadcast they do not start a login.
        if (3001 == resultCode){
            if (data != null){
                try{
                    String req_user = data.getExtras().getString("REGISTER_REQUEST_USER");
                    String req_pass = data.getExtras().getString("REGISTER_REQUEST_PASS");
                    if(et_email_address != null){
                        et_email_address.setText(req_user);
                    }
                    if(et_email_password != null){
                        et_email_password.setText(req_pass);
                    }
                    clickEmail();
                }catch(Exception e){
                    // do nothing
                }
            }
        }
    }
    
}
