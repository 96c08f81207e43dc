/*
 * Walks a user through replacing the initial password in up to three steps, shown one at a time in
 * a single container from views inflated up front. Step one checks the two password fields and
 * sends an update request on a background CustomLoginHttpThread. The reply arrives through
 * handler, which re-saves the stored "_token" with the new password and then either finishes or
 * moves to step two. Step three requests an SMS code for the typed number, then sends the bind
 * request with that number and the code. The fields currentIndex, mobile and progressDialog are
 * shared between the click handlers and handler. Every request opens the progress dialog that
 * handler closes.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqMobileBindEvt;
import com.welmerex.custom.login.http.event.ReqSendValidateCodeEvt;
import com.welmerex.custom.login.http.event.ReqUpdatePwdEvt;
import com.welmerex.custom.login.http.event.RspMobileBindEvt;
import com.welmerex.custom.login.http.event.RspSendValidateCodeEvt;
import com.welmerex.custom.login.http.event.RspUpdatePwdEvt;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.custom.login.util.DesUtils;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;

/**
 * 首次登录修改初始密码：第一步设置新密码；未绑定手机（extra isMobileBind 为 false）时
 * 第二步提示绑定，第三步输入手机号与短信验证码完成绑定，也可取消。
 */
public class LoginChangePassActivity extends Activity implements View.OnClickListener {

	/**
	 * Step indexes used by showStep and onKeyDown; any value other than ONE_STEP or TWO_STEP shows
	 * step three.
	 */
	private static final int ONE_STEP = 0;
	private static final int TWO_STEP = 1;
	private static final int THREE_STEP = 2;

	/**
	 * Read by onKeyDown to decide whether Back may leave; it is only set in showStep.
	 */
	private int currentIndex = ONE_STEP;
	/**
	 * True when the caller reports the phone as already bound, so a successful password change
	 * finishes instead of offering binding.
	 */
	private boolean isMobileBind;

	private ImageView img_changepass_step;
	private LinearLayout ll_changepass;
	private View oneStepLayout;
	private View twoStepLayout;
	private View threeStepLayout;

	private EditText et_one_inputpass;
	private EditText et_one_confirmpass;
	private Button but_one_confirm;
	private Button but_two_nextstep;
	private EditText et_three_phone;
	private TextView et_three_bindnumber;
	private EditText et_three_code;
	private Button but_three_ok;
	private Button but_three_cancel;

	private CustomDialog progressDialog;
	/**
	 * Number used for binding. It is set with spaces removed each time a code is requested, and
	 * sendMobileBind sends it later, so editing the phone field afterwards has no effect until a
	 * new code is requested. Empty means no code has been requested yet.
	 */
	private String mobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_changepass);
		isMobileBind = getIntent().getBooleanExtra("isMobileBind", false);

		img_changepass_step = (ImageView) findViewById(R.id.img_changepass_step);
		ll_changepass = (LinearLayout) findViewById(R.id.ll_changepass);

		LayoutInflater inflater = LayoutInflater.from(this);
		// All three step views are inflated once here, so text typed in a step survives switching
		// between steps.
		oneStepLayout = inflater.inflate(R.layout.cuslogin_changepass_one, null);
		et_one_inputpass = (EditText) oneStepLayout.findViewById(R.id.et_one_inputpass);
		et_one_confirmpass = (EditText) oneStepLayout.findViewById(R.id.et_one_confirmpass);
		but_one_confirm = (Button) oneStepLayout.findViewById(R.id.but_one_confirm);
		but_one_confirm.setOnClickListener(this);

		twoStepLayout = inflater.inflate(R.layout.cuslogin_changepass_two, null);
		but_two_nextstep = (Button) twoStepLayout.findViewById(R.id.but_two_nextstep);
		but_two_nextstep.setOnClickListener(this);

		threeStepLayout = inflater.inflate(R.layout.cuslogin_changepass_three, null);
		et_three_phone = (EditText) threeStepLayout.findViewById(R.id.et_three_phone);
		et_three_bindnumber = (TextView) threeStepLayout.findViewById(R.id.et_three_bindnumber);
		et_three_bindnumber.setOnClickListener(this);
		et_three_code = (EditText) threeStepLayout.findViewById(R.id.et_three_code);
		but_three_ok = (Button) threeStepLayout.findViewById(R.id.but_three_ok);
		but_three_ok.setOnClickListener(this);
		but_three_cancel = (Button) threeStepLayout.findViewById(R.id.but_three_cancel);
		but_three_cancel.setOnClickListener(this);

		showStep(ONE_STEP);
	}

	private void showStep(int index) {
		currentIndex = index;
		// Clearing first keeps exactly one step view in the container; adding a view that is still
		// attached to a parent would throw IllegalStateException.
		ll_changepass.removeAllViews();
		View view;
		int image;
		if (index == ONE_STEP) {
			view = oneStepLayout;
			image = R.drawable.cuslogin_password_image1;
		} else if (index == TWO_STEP) {
			view = twoStepLayout;
			image = R.drawable.cuslogin_password_image2;
		} else {
			view = threeStepLayout;
			image = R.drawable.cuslogin_password_image3;
		}
		// The step image is optional in the layout; a missing view only skips the image change.
		if (img_changepass_step != null) {
			img_changepass_step.setImageResource(image);
		}
		ll_changepass.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_one_confirm:
			sendPwd();
			break;
		case R.id.but_two_nextstep:
			showStep(THREE_STEP);
			break;
		case R.id.et_three_bindnumber:
			sendValidateCode();
			break;
		case R.id.but_three_ok:
			sendMobileBind();
			break;
		case R.id.but_three_cancel:
			done();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始密码必须修改，第一步不能返回
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On steps two and three, Back acts like Cancel and finishes with RESULT_OK; on step one
		// the key is consumed and nothing happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (currentIndex != ONE_STEP) {
				done();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void done() {
		// Every exit path, including cancelling the binding, reports RESULT_OK to the caller.
		setResult(RESULT_OK);
		finish();
	}

	private void sendPwd() {
		String pass1 = et_one_inputpass.getText().toString();
		String pass2 = et_one_confirmpass.getText().toString();
		// Length is checked on trimmed text, but the equality check and the request use the raw
		// text. For example, "12345 " in both fields fails the length check because it trims to 5,
		// while "123456" twice is sent.
		if (pass1.trim().length() < 6 || pass2.trim().length() < 6) {
			Toast.makeText(this, "密码不能少于6位!", Toast.LENGTH_SHORT).show();
		} else if (!pass1.equals(pass2)) {
			Toast.makeText(this, "输入密码不一致,请重新输入!", Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog();
			// The stored "_token" preference also serves as the auth code for this request.
			String auth_code = ActivityUtil.getPreference(this, "_token", "");
			new CustomLoginHttpThread(handler, new ReqUpdatePwdEvt(auth_code, pass2)).start();
		}
	}

	/**
	 * 密码修改成功后，以新密码重新生成登录凭证
	 */
	private void saveToken() {
		try {
			DesUtils desUtil = new DesUtils();
			// The stored token decrypts to three '|'-separated parts. The first two are kept and
			// the third is replaced with the confirmed new password before re-encrypting, so
			// "a|b|old" becomes "a|b|new". Any other part count leaves the token unchanged, and
			// any exception is ignored.
			String[] parts = desUtil.decrypt(ActivityUtil.getPreference(this, "_token", "")).split("\\|");
			if (parts.length == 3) {
				String token = desUtil.encrypt(String.format("%s|%s|%s", parts[0], parts[1],
						et_one_confirmpass.getText().toString()));
				ActivityUtil.savePreference(this, "_token", token);
			}
		} catch (Exception e) {
		}
	}

	private void sendValidateCode() {
		// Spaces are removed before validation, so "139 1234 5678" is checked and stored as
		// "13912345678".
		mobile = et_three_phone.getText().toString().replace(" ", "");
		if (!CusloginUtil.isMobileNO(mobile)) {
			Toast.makeText(this, "请输入正确的手机号码!", Toast.LENGTH_SHORT).show();
			return;
		}
		showProgressDialog();
		String token = ActivityUtil.getPreference(this, "_token", "");
		// The request carries the plain number, an MD5 of CusloginUtil.convertMobile applied to
		// it, and the sign name from string resources.
		String param = Utils.md5(CusloginUtil.convertMobile(mobile));
		new CustomLoginHttpThread(handler, new ReqSendValidateCodeEvt(token, mobile,
				getString(R.string.cuslogin_signName), param)).start();
	}

	private void sendMobileBind() {
		String code = et_three_code.getText().toString().trim();
		// A code must have been requested first; the code field is trimmed, so a field holding
		// only spaces counts as empty.
		if (mobile.length() == 0) {
			Toast.makeText(this, "请先获取验证码!", Toast.LENGTH_SHORT).show();
		} else if (code.length() == 0) {
			Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show();
		} else {
			showProgressDialog();
			String token = ActivityUtil.getPreference(this, "_token", "");
			new CustomLoginHttpThread(handler, new ReqMobileBindEvt(token, mobile, code)).start();
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so replies run on the UI
	 * thread and may touch views. msg.what is expected to be the request's event id and msg.obj
	 * its response; a null response is shown as a network failure.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed before dispatch, so any reply closes it, even one with an
			// unknown what.
			dismissProgressDialog();
			switch (msg.what) {
			case ReqCustomLoginEvent.GET_CUSTOM_UPDATEPWD_EVENT: {
				RspUpdatePwdEvt rsp = (RspUpdatePwdEvt) msg.obj;
				if (rsp != null && rsp.isValidResult()) {
					// Only code "1" counts as success; otherwise the server message is shown,
					// falling back to the fixed text when it is null or empty.
					if ("1".equals(rsp.code)) {
						Toast.makeText(LoginChangePassActivity.this, "密码修改成功!", Toast.LENGTH_SHORT).show();
						// Runs before leaving this step, so the stored token matches the new
						// password.
						saveToken();
						if (isMobileBind) {
							done();
						} else {
							showStep(TWO_STEP);
						}
					} else {
						showMessage(rsp.message, "密码修改失败!");
					}
				} else {
					showMessage(null, "网络请求失败!");
				}
				break;
			}
			case ReqCustomLoginEvent.GET_CUSTOM_SENDVALIDATECODE_EVENT: {
				RspSendValidateCodeEvt rsp = (RspSendValidateCodeEvt) msg.obj;
				if (rsp != null && rsp.isValidResult()) {
					// The comparison includes the double quotes, so code must hold the quoted word
					// exactly; on failure the raw code itself is shown as the message.
					if ("\"success\"".equals(rsp.code)) {
						Toast.makeText(LoginChangePassActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
					} else {
						showMessage(rsp.code, "获取验证码失败!");
					}
				} else {
					showMessage(null, "网络请求失败!");
				}
				break;
			}
			case ReqCustomLoginEvent.GET_CUSTOM_MOBILEBIND_EVENT: {
				RspMobileBindEvt rsp = (RspMobileBindEvt) msg.obj;
				if (rsp != null && rsp.isValidResult()) {
					if ("1".equals(rsp.code)) {
						// The binding flag and number are stored in preferences under these keys
						// before the activity finishes.
						ActivityUtil.savePreference(LoginChangePassActivity.this, "cuslogin_mydata_data_mobileBind", true);
						ActivityUtil.savePreference(LoginChangePassActivity.this, "cuslogin_mydata_data_mobile", mobile);
						Toast.makeText(LoginChangePassActivity.this, "手机绑定成功!", Toast.LENGTH_SHORT).show();
						done();
					} else {
						showMessage(rsp.message, "手机绑定失败!");
					}
				} else {
					showMessage(null, "网络请求失败!");
				}
				break;
			}
			default:
				break;
			}
		}
	};

	private void showMessage(String message, String def) {
		// Falls back to def when the server text is null or empty.
		if (message == null || message.length() == 0) {
			message = def;
		}
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private void showProgressDialog() {
		// A new dialog is created for each request and kept in progressDialog so that
		// dismissProgressDialog can close it.
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}

	private void dismissProgressDialog() {
		// The field is cleared after dismissing, so a second call does nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
