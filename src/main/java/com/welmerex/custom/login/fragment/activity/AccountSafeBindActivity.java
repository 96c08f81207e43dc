/*
 * Runs a three-screen flow that replaces the account's mobile number, swapping one container
 * between three views by currentIndex. Screen one shows the stored number. Screen two takes a new
 * number, checks it locally and asks the server to send an SMS code. Screen three takes that code
 * and submits the rebinding. Both requests run on CustomLoginHttpThread and report back through
 * customHandler, which closes the progress dialog and then either moves the flow forward or
 * re-enables the button. On success the new number is saved, the stored token is rebuilt and the
 * activity finishes with result code 4001.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqMobileUnBindEvt;
import com.welmerex.custom.login.http.event.ReqSendValidateCodeEvt;
import com.welmerex.custom.login.http.event.RspMobileUnBindEvt;
import com.welmerex.custom.login.http.event.RspSendValidateCodeEvt;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;

public class AccountSafeBindActivity extends Activity {

	/**
	 * Index of the screen on show, from 0 to 2; exchangeView reads it and back() lowers it. The
	 * later steps are written as ONE_STEP + 1 and ONE_STEP + 2 rather than through TWO_STEP and
	 * THREE_STEP.
	 */
	private int currentIndex = 0;
	private final int ONE_STEP = 0;
	private final int TWO_STEP = 1;
	private final int THREE_STEP = 2;
	private LinearLayout accountsafe_bind_ll = null;
	private View bindView1 = null;
	private View bindView2 = null;
	private View bindView3 = null;

	private EditText et_safebind1_mobile = null;
	private TextView tv_safebind2_hint = null;
	private Button but_safebind2_next = null;
	private EditText et_safebind2_mobile = null;
	private TextView tv_safebind3_text = null;
	private Button but_safeunbind2_ok = null;
	private EditText et_safebind3_code = null;
	/**
	 * New number taken from screen two by sendValidateCode. It is then shown on screen three, sent
	 * with the code and saved on success; it stays empty until a code is requested.
	 */
	private String mobile = "";

	private CustomDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_layout_accountsafebind);
		initView();
	}

	private void initView() {
		RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		TextView title = (TextView) findViewById(R.id.cuslogin_header_title);
		title.setText("手机认证");

		LayoutInflater inflater = LayoutInflater.from(this);
		accountsafe_bind_ll = (LinearLayout) findViewById(R.id.accountsafe_bind_ll);
		bindView1 = inflater.inflate(R.layout.cuslogin_layout_accountsafebind1,
				null);
		Button but_safebind1_next = (Button) bindView1
				.findViewById(R.id.but_safebind1_next);
		if (but_safebind1_next != null) {
			but_safebind1_next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					currentIndex = ONE_STEP + 1;
					exchangeView();
				}
			});
		}

		// The stored number fills screen one and is also formatted into screen two's hint; with no
		// preference both get an empty string.
		String data_mobile = ActivityUtil.getPreference(this,
				"cuslogin_mydata_data_mobile", "");
		et_safebind1_mobile = (EditText) bindView1
				.findViewById(R.id.et_safebind1_mobile);
		if (et_safebind1_mobile != null) {
			et_safebind1_mobile.setText(data_mobile);
		}
		// Each screen is inflated once without a parent and kept in a field, so text typed into it
		// survives switching screens back and forth.
		bindView2 = inflater.inflate(
				R.layout.cuslogin_layout_accountsafeunbind1, null);
		but_safebind2_next = (Button) bindView2
				.findViewById(R.id.but_safeunbind1_next);
		if (but_safebind2_next != null) {
			but_safebind2_next.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					sendValidateCode();
				}
			});
		}
		tv_safebind2_hint = (TextView) bindView2
				.findViewById(R.id.id_bind_hint);
		String hintStr = String
				.format("提示：更换手机后，下次登录可使用新手机号码登录。当前手机号：%s",
						data_mobile);
		tv_safebind2_hint.setText(hintStr);

		et_safebind2_mobile = (EditText) bindView2
				.findViewById(R.id.et_safeunbind1_mobile);
		et_safebind2_mobile.setHint("请输入您的新手机号码");

		bindView3 = inflater.inflate(
				R.layout.cuslogin_layout_accountsafeunbind2, null);
		but_safeunbind2_ok = (Button) bindView3
				.findViewById(R.id.but_safeunbind2_ok);
		if (but_safeunbind2_ok != null) {
			but_safeunbind2_ok.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					submitNewMobile();
				}
			});
		}
		tv_safebind3_text = (TextView) bindView3
				.findViewById(R.id.et_safeunbind2_text);
		et_safebind3_code = (EditText) bindView3
				.findViewById(R.id.et_safeunbind2_validate);

		// Shows screen one, since currentIndex starts at 0.
		exchangeView();
	}

	/**
	 * Header back steps one screen back instead of leaving, and leaves only from screen one. It
	 * re-enables the button of the screen being left, which a pending or failed request may have
	 * left disabled, so that button works when the screen is shown again.
	 */
	private void back() {
		if (currentIndex == ONE_STEP) {
			finish();
		} else if (currentIndex == ONE_STEP + 1) {
			currentIndex = ONE_STEP;
			exchangeView();
			but_safebind2_next.setEnabled(true);
		} else if (currentIndex == ONE_STEP + 2) {
			currentIndex = ONE_STEP + 1;
			exchangeView();
			but_safeunbind2_ok.setEnabled(true);
		}
	}

	/**
	 * Sets result code 4001 with an empty Intent; it is called only after a successful rebinding.
	 */
	private void finishActivity() {
		Intent data = new Intent();
		setResult(4001, data);
		finish();
	}

	/**
	 * Clears the container and adds the single view for currentIndex; an index outside 0 to 2
	 * leaves the container empty. Screen three's text is rebuilt on every switch so it always
	 * shows the current mobile.
	 */
	private void exchangeView() {
		accountsafe_bind_ll.removeAllViews();
		if (currentIndex == ONE_STEP) {
			accountsafe_bind_ll.addView(bindView1, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		} else if (currentIndex == ONE_STEP + 1) {
			accountsafe_bind_ll.addView(bindView2, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		} else if (currentIndex == ONE_STEP + 2) {
			tv_safebind3_text
					.setText(String
							.format("我们已经向您的手机%s免费发送了一条验证码短信，请将短信中的验证码输入后提交。",
									mobile));
			accountsafe_bind_ll.addView(bindView3, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		}
	}

	/**
	 * The button is disabled first to block repeat taps. Each rejected input re-enables it, while
	 * an accepted request leaves it disabled until customHandler or back() enables it. The checks
	 * run in order: blank, length not 11, then equal to screen one's number. For example, a
	 * 10-digit entry fails the length check. Blankness is judged after trimming, but the length
	 * check counts any spaces.
	 */
	private void sendValidateCode() {
		but_safebind2_next.setEnabled(false);
		mobile = et_safebind2_mobile.getText().toString();
		String oldmobile = et_safebind1_mobile.getText().toString();
		if (mobile == null || mobile.trim().length() == 0) {
			Toast.makeText(AccountSafeBindActivity.this, "请输入手机号!",
					Toast.LENGTH_SHORT).show();
			but_safebind2_next.setEnabled(true);
		} else if (mobile.length() != 11) {
			Toast.makeText(AccountSafeBindActivity.this, "手机号码位数不对!",
					Toast.LENGTH_SHORT).show();
			but_safebind2_next.setEnabled(true);
		} else if (mobile.equals(oldmobile)) {
			Toast.makeText(AccountSafeBindActivity.this, "请输入新手机号!",
					Toast.LENGTH_SHORT).show();
			but_safebind2_next.setEnabled(true);
		} else {
			showProgressDialog();
			// The request carries the stored token, the new number, the sign-name string resource,
			// and an MD5 hash of a key that CusloginUtil.convertMobile derives from the number.
			String token = ActivityUtil.getPreference(this, "_token", "");
			String key = CusloginUtil.convertMobile(mobile);
			String encStr = Utils.md5(key);
			ReqSendValidateCodeEvt sendvalidcodeEvt = new ReqSendValidateCodeEvt(
					token, mobile, getString(R.string.cuslogin_signName),
					encStr);
			new CustomLoginHttpThread(customHandler, sendvalidcodeEvt).start();
		}
	}

	/**
	 * The code is only checked for being blank. It is sent as typed, together with the mobile
	 * saved in step two.
	 */
	private void submitNewMobile() {
		but_safeunbind2_ok.setEnabled(false);
		String code = et_safebind3_code.getText().toString();
		if (code == null || code.trim().length() == 0) {
			Toast.makeText(AccountSafeBindActivity.this, "请输入验证码!",
					Toast.LENGTH_SHORT).show();
			but_safeunbind2_ok.setEnabled(true);
		} else {
			showProgressDialog();
			String token_ = ActivityUtil.getPreference(this, "_token", "");
			ReqMobileUnBindEvt mobilebindEvt = new ReqMobileUnBindEvt(token_,
					mobile, code);
			new CustomLoginHttpThread(customHandler, mobilebindEvt).start();
		}
	}

	/**
	 * The Handler is created on the main thread, so replies are handled on the UI thread. It
	 * closes the dialog for every message, then casts msg.obj to the response type that matches
	 * msg.what.
	 */
	private Handler customHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();

			String message = null;
			switch (msg.what) {
			case ReqCustomLoginEvent.GET_CUSTOM_MOBILEUNBIND_EVENT: {
				RspMobileUnBindEvt mobilebindRspEvt = (RspMobileUnBindEvt) msg.obj;
				if (mobilebindRspEvt.isValidResult()) {
					// The server reports success with the string "1". Any other code shows the
					// server's message, or a fixed fallback when that message is empty.
					if ("1".equals(mobilebindRspEvt.code)) {
						Toast.makeText(AccountSafeBindActivity.this, "绑定新手机成功!",
								Toast.LENGTH_SHORT).show();
						ActivityUtil.savePreference(AccountSafeBindActivity.this, "cuslogin_mydata_data_mobileBind", true);
						ActivityUtil.savePreference(AccountSafeBindActivity.this, "cuslogin_mydata_data_mobile", mobile);
						
						// Rebuild the stored token ("company|user|password") with the new mobile as user
						try {
							String token_ = ActivityUtil.getPreference(
									AccountSafeBindActivity.this, "_token", "");
							DesUtils desUtil = new DesUtils();
							// The stored token is decrypted and split on "|", and is rewritten
							// only when it has exactly three parts. The first part becomes empty,
							// the second becomes the new mobile and the third is kept. On any
							// exception the old token stays, but the activity still finishes.
							String[] userInfo = desUtil.decrypt(token_).split(
									"\\|");
							if (userInfo != null && userInfo.length == 3) {
								String newtoken_ = String.format("%s|%s|%s", "",
										mobile, userInfo[2]);
								newtoken_ = desUtil.encrypt(newtoken_);
								ActivityUtil.savePreference(
										AccountSafeBindActivity.this, "_token",
										newtoken_);
							}
						} catch (Exception e) {
						}

						finishActivity();
					} else {
						message = mobilebindRspEvt.message;
						if (message == null || message.length() == 0) {
							message = "绑定新手机失败!";
						}
						Toast.makeText(AccountSafeBindActivity.this, message,
								Toast.LENGTH_SHORT).show();
						but_safeunbind2_ok.setEnabled(true);
					}
				} else {
					Toast.makeText(AccountSafeBindActivity.this, "网络请求失败!",
							Toast.LENGTH_SHORT).show();
					but_safeunbind2_ok.setEnabled(true);
				}
				break;
			}
			case ReqCustomLoginEvent.GET_CUSTOM_SENDVALIDATECODE_EVENT: {
				RspSendValidateCodeEvt validcodeRspEvt = (RspSendValidateCodeEvt) msg.obj;
				if (validcodeRspEvt.isValidResult()) {
					// This reply counts as success only when its code is the word success with its
					// surrounding double quotes included; any other code is shown in the toast.
					if ("\"success\"".equals(validcodeRspEvt.code)) {
						currentIndex = ONE_STEP + 2;
						exchangeView();
					} else {
						Toast.makeText(AccountSafeBindActivity.this,
								"获取验证码失败:" + validcodeRspEvt.code,
								Toast.LENGTH_SHORT).show();
						but_safebind2_next.setEnabled(true);
					}
				} else {
					Toast.makeText(AccountSafeBindActivity.this, "网络请求失败!",
							Toast.LENGTH_SHORT).show();
					but_safebind2_next.setEnabled(true);
				}
				break;
			}
			}
		}
	};

	/**
	 * Each call creates a new dialog and overwrites the field. dismissProgressDialog nulls the
	 * field, so a second dismissal does nothing.
	 */
	private void showProgressDialog() {
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
