/*
 * Changes the account password after checking the old password locally against the stored token.
 * The token is an encrypted "company|user|password" string. sendPwd decrypts it to get company and
 * user, encrypts them again with the typed old password, and compares the result with the stored
 * token. If they match and the new passwords pass the checks, a ReqUpdatePwdEvt goes out on
 * CustomLoginHttpThread. customHandler handles the reply; on success saveToken stores a token
 * rebuilt with the new password, and the activity finishes.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqUpdatePwdEvt;
import com.welmerex.custom.login.http.event.RspUpdatePwdEvt;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;

public class AccountSafeModifyPassActivity extends Activity {

	private EditText et_accountsafemodify_pass1 = null;
	private EditText et_accountsafemodify_pass2 = null;
	private EditText et_accountsafemodify_pass3 = null;
	/**
	 * Set by sendPwd from the decrypted token. If decryption fails or the token does not split
	 * into three parts, they keep their previous values, which are empty at first.
	 */
	private String login_company = "";
	private String login_user = "";

	private CustomDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_layout_accountsafemodifypass);
		initView();
	}

	private void initView() {
		RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView title = (TextView) findViewById(R.id.cuslogin_header_title);
		title.setText("修改密码");

		RelativeLayout ok = (RelativeLayout) findViewById(R.id.cuslogin_header_right);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendPwd();
			}
		});
		ImageView okimg = (ImageView) findViewById(R.id.cuslogin_header_image2);
		okimg.setImageResource(R.drawable.cuslogin_ok);

		et_accountsafemodify_pass1 = (EditText) findViewById(R.id.et_accountsafemodify_pass1);
		et_accountsafemodify_pass2 = (EditText) findViewById(R.id.et_accountsafemodify_pass2);
		et_accountsafemodify_pass3 = (EditText) findViewById(R.id.et_accountsafemodify_pass3);

	}

	private void sendPwd() {
		// Stored encrypted token; empty when none is saved. The same string is both the reference
		// for the old-password check and the credential sent with the request.
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		try {
			DesUtils desUtil = new DesUtils();
			String decrypt = desUtil.decrypt(auth_code);
			if (decrypt != null && decrypt.length() > 0) {
				String[] splitArray = decrypt.split("\\|");
				if (splitArray != null && splitArray.length == 3) {
					login_company = splitArray[0];
					login_user = splitArray[1];
				}
			}
		} catch (Exception e) {
		}

		String pass1 = et_accountsafemodify_pass1.getText().toString();
		if (pass1 == null || pass1.length() == 0) {
			Toast.makeText(this, "请输入原密码!", Toast.LENGTH_SHORT).show();
		} else {
			String auth_token = "";
			try {
				// The old password is verified by rebuilding the stored token from it
				auth_token = String.format("%s|%s|%s", login_company,
						login_user, pass1);
				DesUtils desUtil = new DesUtils();
				auth_token = desUtil.encrypt(auth_token);
			} catch (Exception e) {
			}
			// They match only when encrypting the rebuilt text reproduces the stored string
			// exactly, which is how the typed old password is judged.
			if (!auth_code.equals(auth_token)) {
				Toast.makeText(AccountSafeModifyPassActivity.this,
						"请输入原密码不对，请重新输入!", Toast.LENGTH_SHORT).show();
			} else {
				String pass2 = et_accountsafemodify_pass2.getText().toString();
				String pass3 = et_accountsafemodify_pass3.getText().toString();
				// Each new-password field must hold at least 6 characters after trimming. The
				// equality test is untrimmed, so "abcdef " against "abcdef" passes the length
				// checks but fails equality.
				if (pass2 == null || pass2.trim().length() < 6) {
					Toast.makeText(AccountSafeModifyPassActivity.this,
							"新密码不能少于6位!", Toast.LENGTH_SHORT).show();
				} else if (pass3 == null || pass3.trim().length() < 6) {
					Toast.makeText(AccountSafeModifyPassActivity.this,
							"新密码不能少于6位!", Toast.LENGTH_SHORT).show();
				} else if (!pass2.equals(pass3)) {
					Toast.makeText(AccountSafeModifyPassActivity.this,
							"输入密码不一致,请重新输入!", Toast.LENGTH_SHORT).show();
				} else {
					showProgressDialog();
					// The request sends the current token; the stored token is replaced only after
					// the server confirms the change.
					ReqUpdatePwdEvt pwdEvt = new ReqUpdatePwdEvt(auth_code,
							pass2);
					new CustomLoginHttpThread(customHandler, pwdEvt).start();
				}
			}
		}
	}

	/**
	 * Reads the new password from the field again and uses the company and user that sendPwd
	 * filled in. The saved token is used by the next old-password check.
	 */
	private void saveToken() {
		String pass2 = et_accountsafemodify_pass2.getText().toString();
		String auth_token = "";
		try {
			auth_token = String.format("%s|%s|%s", login_company, login_user,
					pass2);
			DesUtils desUtil = new DesUtils();
			auth_token = desUtil.encrypt(auth_token);
		} catch (Exception e) {
		}
		ActivityUtil.savePreference(this, "_token", auth_token);
	}

	/**
	 * Runs on the main thread. It closes the dialog for every message but acts only on the
	 * update-password event.
	 */
	private Handler customHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();

			String message = null;
			switch (msg.what) {
			case ReqCustomLoginEvent.GET_CUSTOM_UPDATEPWD_EVENT: {
				RspUpdatePwdEvt pwdRspEvt = (RspUpdatePwdEvt) msg.obj;
				if (pwdRspEvt.isValidResult()) {
					// Success is the string "1". Otherwise the server's message, or a fallback, is
					// shown and the fields stay filled so the user can retry.
					if ("1".equals(pwdRspEvt.code)) {
						Toast.makeText(AccountSafeModifyPassActivity.this,
								"密码修改成功!", Toast.LENGTH_SHORT).show();
						saveToken();
						finish();
					} else {
						message = pwdRspEvt.message;
						if (message == null || message.length() == 0) {
							message = "密码修改失败!";
						}
						Toast.makeText(AccountSafeModifyPassActivity.this,
								message, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(AccountSafeModifyPassActivity.this,
							"网络请求失败!", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			}
		}
	};

	/**
	 * Builds a new dialog on each call; dismissProgressDialog closes it and nulls the field.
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
