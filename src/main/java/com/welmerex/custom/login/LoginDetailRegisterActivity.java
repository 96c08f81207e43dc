/*
 * Collects a company registration form, checks it on the UI thread and sends it through a
 * background HTTP thread. The mobile number arrives as the "mobile" intent extra in onCreate. The
 * account code and company name come from two text fields, and plan choices come from toggle rows
 * that flip selectR2 and selectR3. Pressing submit disables the button, validates the input,
 * builds a CustomLoginRegisterInfo and starts CustomLoginHttpThread with customLoginHandler. The
 * handler gets the response back, opening the success screen on "success" and otherwise showing a
 * message and re-enabling the button.
 */
package com.welmerex.custom.login;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.welmerex.custom.login.fragment.activity.ServiceProtocolActivity;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.event.ReqGetCustomRegisterInfoEvt;
import com.welmerex.custom.login.http.event.RspGetCustomRegisterInfoEvt;
import com.welmerex.custom.login.model.CustomLoginRegisterInfo;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;

/**
 * @title 企业注册页面
 * 
 */
public class LoginDetailRegisterActivity extends BaseLoginCheckActivity
		implements View.OnClickListener {

	private EditText et_register_title, et_register_account;
	private Button but_submit;

	private ImageView et_register_image2, et_register_image3;
	private RelativeLayout et_register_R2, et_register_R3;
	/**
	 * Plan checkbox states; selectR1 starts true and nothing here changes it, so plan 1 is always
	 * part of the request.
	 */
	private boolean selectR1 = true, selectR2 = true, selectR3 = false;

	private CustomDialog progressDialog;
	/**
	 * Mobile number from the previous screen; it is validated before sending and also used to
	 * derive the password handed to the success screen.
	 */
	private String mRegisterMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_layout_detail_register);

		setHeadTitleContent("注册");
		mRegisterMobile = getIntent().getStringExtra("mobile");
		init();
	}

	private void init() {
		progressDialog = new CustomDialog(this);
		but_submit = (Button) findViewById(R.id.but_register_submit);
		but_submit.setOnClickListener(this);
		et_register_account = (EditText) findViewById(R.id.et_register_account);
		et_register_title = (EditText) findViewById(R.id.et_register_title);
		// Filters the name as it is typed; setText fires this watcher again, so it is only called
		// when filtering changed the text, and the cursor is then moved to the end.
		et_register_title.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				String temp = et_register_title.getText().toString();
				String tem = CusloginUtil.filterRegisterName(temp.toString());
				if (!temp.equals(tem)) {
					et_register_title.setText(tem);
					et_register_title.setSelection(tem.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				
			}
		});

		// Each row toggles its flag and redraws its icon; the icons are looked up further down,
		// which works because clicks only arrive after init has returned.
		et_register_R2 = (RelativeLayout) findViewById(R.id.et_register_R2);
		et_register_R2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectR2 = !selectR2;
				et_register_image2
						.setImageResource((selectR2 ? R.drawable.cuslogin_checkbox_select
								: R.drawable.cuslogin_checkbox_unselect));
			}
		});

		et_register_R3 = (RelativeLayout) findViewById(R.id.et_register_R3);
		et_register_R3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectR3 = !selectR3;
				et_register_image3
						.setImageResource((selectR3 ? R.drawable.cuslogin_checkbox_select
								: R.drawable.cuslogin_checkbox_unselect));
			}
		});

		// Initial icons follow the starting flags: row 2 selected, row 3 not.
		et_register_image2 = (ImageView) findViewById(R.id.et_register_image2);
		et_register_image2
				.setImageResource((selectR2 ? R.drawable.cuslogin_checkbox_select
						: R.drawable.cuslogin_checkbox_unselect));

		et_register_image3 = (ImageView) findViewById(R.id.et_register_image3);
		et_register_image3
				.setImageResource((selectR3 ? R.drawable.cuslogin_checkbox_select
						: R.drawable.cuslogin_checkbox_unselect));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the product introduction page in ServiceProtocolActivity, passing the page title
		// and address as extras.
		case R.id.tvProDesc:
			Intent intent = new Intent(this, ServiceProtocolActivity.class);
			intent.putExtra("title", "产品介绍");
			intent.putExtra("url",
					"http://mobile.vendor.example/p-introduce-66.html");
			this.startActivity(intent);
			break;
		case R.id.but_register_submit:
			// Disabled before the request so repeated taps do not send it twice; every validation
			// failure and every failed response turns it back on.
			but_submit.setEnabled(false);
			sendRegisterInfo();

			break;
		default:
			break;
		}
	}

	/**
	 * Validates the account, then the name, then the mobile, stopping at the first failure with a
	 * toast; only when all pass does it show the progress dialog and start the request thread.
	 */
	private void sendRegisterInfo() {

		String mTenantId = et_register_account.getText().toString();
		if (mTenantId == null || mTenantId.length() == 0) {
			Toast.makeText(this, "企业帐号不能为空!", Toast.LENGTH_SHORT).show();
			but_submit.setEnabled(true);
			return;
		} else {
			// The account must be 4 to 32 characters, e.g. "abc" is rejected and "abcd" accepted.
			if (mTenantId.length() < 4 || mTenantId.length() > 32) {
				Toast.makeText(this, "企业帐号需要输入4-32位数!", Toast.LENGTH_SHORT)
						.show();
				but_submit.setEnabled(true);
				return;
			}
		}

		// The name is trimmed before its 4 to 50 character check, so surrounding spaces do not
		// count.
		String mName = et_register_title.getText().toString().trim();
		if (mName == null || mName.length() == 0) {
			Toast.makeText(this, "企业名称不能为空!", Toast.LENGTH_SHORT).show();
			but_submit.setEnabled(true);
			return;
		} else {
			if (mName.length() < 4 || mName.length() > 50) {
				Toast.makeText(this, "企业名称必须大于3个字符!", Toast.LENGTH_SHORT)
						.show();
				but_submit.setEnabled(true);
				return;
			}
		}

		// The mobile must be present and exactly 11 characters long.
		if (mRegisterMobile != null && mRegisterMobile.length() != 0) {
			if (mRegisterMobile.length() != 11) {
				Toast.makeText(this, "手机号码位数不对!", Toast.LENGTH_SHORT).show();
				but_submit.setEnabled(true);
				return;
			}
		} else {
			Toast.makeText(this, "手机号码不能为空!", Toast.LENGTH_SHORT).show();
			but_submit.setEnabled(true);
			return;
		}
		// The param field carries the MD5 hash of the converted mobile number, not the number
		// itself.
		String key = CusloginUtil.convertMobile(mRegisterMobile);
		String enStr = Utils.md5(key);

		CustomLoginRegisterInfo registerInfo = new CustomLoginRegisterInfo();
		registerInfo.name = mName;
		registerInfo.code = et_register_account.getText().toString();
		registerInfo.mobile = this.mRegisterMobile;
		registerInfo.regiterOrigin = "android";
		registerInfo.freetrial = this.getFreeTrial();
		registerInfo.freetrialName = this.getFreetrialName();
		registerInfo.param = enStr;
		// Channel label from the app's manifest meta-data; any failure, such as missing meta-data,
		// is swallowed and leaves it empty.
		String channel="";
		try{
			 ApplicationInfo appInfo = this.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);  
			 channel = appInfo.metaData.getString("UMENG_CHANNEL");  
		}catch(Exception e){
		
		}
		registerInfo.originUrl = channel;
		progressDialog.show(true);
		final ReqGetCustomRegisterInfoEvt customLogin = new ReqGetCustomRegisterInfoEvt();
		customLogin.setRegisterInfo(registerInfo);
		CustomLoginHttpThread customThread = new CustomLoginHttpThread(
				customLoginHandler, customLogin);
		customThread.start();
	}

	/**
	 * Created with the activity on the main thread, so responses posted by the HTTP thread are
	 * handled on the UI thread, where views can be touched.
	 */
	private Handler customLoginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any other message code falls through and is ignored.
			switch (msg.what) {
			// 注册请求返回
			case 10:

				progressDialog.dismiss();
				RspGetCustomRegisterInfoEvt customLoginEvt = (RspGetCustomRegisterInfoEvt) msg.obj;

				// An invalid result is reported as a network failure; a valid result can still
				// carry a logFlag other than "success".
				if (customLoginEvt.isValidResult()) {

					String getRegisterInfo = customLoginEvt.logFlag;
					if ("success".equals(getRegisterInfo)) {
						Intent intent = new Intent();
						intent.setClass(LoginDetailRegisterActivity.this,
								LoginRegisterSuccessActivity.class);

						intent.putExtra("tenantId",
								et_register_account.getText().toString());
						intent.putExtra("userId", mRegisterMobile);
						// The mobile passed validation at exactly 11 characters, so substring(5)
						// is its last 6 digits, e.g. 13812345678 gives 345678.
						intent.putExtra("userPass",
								mRegisterMobile.substring(5));

						// The submit button stays disabled on this path.
						startActivity(intent);
					} else {
						String log = customLoginEvt.logContent;
						if (log == null || log.length() == 0) {
							log = "注册失败!";
						}
						Toast.makeText(LoginDetailRegisterActivity.this, log,
								Toast.LENGTH_SHORT).show();
						but_submit.setEnabled(true);
					}
				} else {
					Toast.makeText(LoginDetailRegisterActivity.this, "网络连接失败!",
							Toast.LENGTH_SHORT).show();
					but_submit.setEnabled(true);
				}

				break;

			}
		}

	};

	/**
	 * Builds a comma-separated list of selected plan numbers, then drops the trailing comma; with
	 * the default flags it appends "1," and "2," and returns "1,2", and with none selected it
	 * returns an empty string.
	 */
	private String getFreeTrial() {
		StringBuffer sb = new StringBuffer();
		if (selectR1) {
			sb.append("1,");
		}
		if (selectR2) {
			sb.append("2,");
		}
		if (selectR3) {
			sb.append("3,");
		}

		int lenth = sb.toString().length();
		if (lenth > 0) {
			sb.delete(lenth - 1, lenth);
		}

		return sb.toString();
	}

	/**
	 * Same pattern with plan names in the same order, so its entries line up one for one with
	 * getFreeTrial.
	 */
	private String getFreetrialName() {
		StringBuffer sb = new StringBuffer();
		if (selectR1) {
			sb.append("基础版,");
		}
		if (selectR2) {
			sb.append("定位版,");
		}
		if (selectR3) {
			sb.append("快消版,");
		}

		int lenth = sb.toString().length();
		if (lenth > 0) {
			sb.delete(lenth - 1, lenth);
		}

		return sb.toString();
	}
}
