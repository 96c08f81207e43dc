/*
 * Walks the user through three screens to reset a password by phone: enter a mobile number to
 * request a code, enter the code, then enter a new password twice. Each screen's layout is
 * inflated once in init and swapped into ll_passbyphone. currentIndex records which step is shown
 * and decides the header image. Each submit method disables its button, validates input and starts
 * a CustomLoginHttpThread; customHandler receives the reply on the main thread and then either
 * advances currentIndex and calls exchangeView or re-enables the button. The tenantId and userId
 * from the step-one reply are kept in fields and sent with the final password request.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqForgotPasswordEvt;
import com.welmerex.custom.login.http.event.ReqResetPasswordEvt;
import com.welmerex.custom.login.http.event.ReqUpdatePwdEvt;
import com.welmerex.custom.login.http.event.RspForgotPasswordEvt;
import com.welmerex.custom.login.http.event.RspResetPasswordEvt;
import com.welmerex.custom.login.http.event.RspUpdatePwdEvt;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;

/**
 * 通过手机找回密码
 * 
 */
public class LoginPassByPhoneActivity extends Activity implements
		android.view.View.OnClickListener {
	private RelativeLayout tv_back;
	private TextView tv_title;
	private Button but_one_next;
	private EditText et_one_phonenumber;
	private ImageView img_register_step;// 注册步骤图片
	private LinearLayout ll_passbyphone;

	private TextView et_two_textview;// 验证码输入界面手机号码显示TextView
	private EditText et_two_registercode;// 验证码界面输入验证码
	private Button but_two_submit;// 验证码界面提交按钮
	private EditText et_three_inputpass;// 密码界面输入密码
	private EditText et_three_confirmpass;// 密码界面确认密码
	private Button but_three_confirm;// 密码界面确认按钮

	/**
	 * Step index compared against ONE_STEP, TWO_STEP and THREE_STEP; it starts at 0 to match the
	 * step-one layout that init attaches.
	 */
	private int currentIndex = 0;
	private int ONE_STEP = 0;
	private int TWO_STEP = 1;
	private int THREE_STEP = 2;
	private View oneStepLayout;
	private View twoStepLayout;
	private View threeStepLayout;
	// 注册手机号码
	private String mobile = "";
	// 企业id
	private String tenantId = "";
	// 用户id
	private String userId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		
		setContentView(R.layout.cuslogin_passbyphone_zero);
		init();
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		tv_back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		tv_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.cuslogin_header_title);
		tv_title.setText("找回密码");
		img_register_step = (ImageView) findViewById(R.id.img_register_step);
		if (img_register_step != null) {
			img_register_step.setImageResource(R.drawable.cuslogin_password_image1);
		}
		ll_passbyphone = (LinearLayout) findViewById(R.id.ll_register);
		// Step layouts are inflated with no parent so they can be added and removed freely; a null
		// root drops the XML root's layout parameters, so each addView passes MATCH_PARENT params
		// explicitly.
		LayoutInflater inflater = LayoutInflater.from(this);
		oneStepLayout = inflater.inflate(R.layout.cuslogin_passbyphone_one,
				null);
		et_one_phonenumber = (EditText) oneStepLayout
				.findViewById(R.id.et_one_phonenumber);
		but_one_next = (Button) oneStepLayout.findViewById(R.id.but_one_next);
		but_one_next.setOnClickListener(this);

		twoStepLayout = inflater.inflate(R.layout.cuslogin_passbyphone_two,
				null);
		et_two_textview = (TextView) twoStepLayout
				.findViewById(R.id.et_two_textview);
		et_two_registercode = (EditText) twoStepLayout
				.findViewById(R.id.et_two_registercode);
		but_two_submit = (Button) twoStepLayout
				.findViewById(R.id.but_two_submit);
		but_two_submit.setOnClickListener(this);
		threeStepLayout = inflater.inflate(R.layout.cuslogin_passbyphone_three,
				null);
		et_three_inputpass = (EditText) threeStepLayout
				.findViewById(R.id.et_three_inputpass);
		et_three_confirmpass = (EditText) threeStepLayout
				.findViewById(R.id.et_three_confirmpass);
		but_three_confirm = (Button) threeStepLayout
				.findViewById(R.id.but_three_confirm);
		but_three_confirm.setOnClickListener(this);

			// Only step one is attached at start; the other two stay detached until exchangeView
			// or back adds them.
			ll_passbyphone.addView(this.oneStepLayout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

	}

	/**
	 * 对点击事件的监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cuslogin_header_left:
			back();
			break;
		case R.id.but_three_confirm:
			sendPwd();
			break;
		case R.id.but_one_next:
			sendValidate();
			break;
		case R.id.but_two_submit:
			sendResetPassword();
			break;
		}
	}

	/**
	 * 点实体按键的监听
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key, including back after back() has run, so the event is
		// reported as not consumed.
		switch (keyCode) {

		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		}
		return false;
	}

	/**
	 * 返回上一步, 在第一步时退出
	 */
	private void back() {
		// Going back re-adds the previous layout directly instead of calling exchangeView, so the
		// step-two code field keeps its earlier text and only the image and container change.
		if (currentIndex == THREE_STEP) {
			if (img_register_step != null) {
				img_register_step
						.setImageResource(R.drawable.cuslogin_password_image2);
			}
			ll_passbyphone.removeAllViews();
			ll_passbyphone.addView(this.twoStepLayout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			currentIndex = TWO_STEP;
			// but_two_submit stayed disabled after its successful submit, so it must be re-enabled
			// here or step two could not be resubmitted.
			but_two_submit.setEnabled(true);
		} else if (currentIndex == TWO_STEP) {
			if (img_register_step != null) {
				img_register_step
						.setImageResource(R.drawable.cuslogin_password_image1);
			}
			ll_passbyphone.removeAllViews();
			ll_passbyphone.addView(this.oneStepLayout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			currentIndex = ONE_STEP;
			// Likewise but_one_next stays disabled after a successful code request, so it is
			// re-enabled on return to step one.
			but_one_next.setEnabled(true);
		} else {
			finish();
		}
	}

	/**
	 * 布局的切换
	 */
	private void exchangeView() {
		// Clears the container first so exactly one step layout is attached. Step two also
		// rewrites the number shown and empties the code field, while step three keeps any
		// password text already typed.
		ll_passbyphone.removeAllViews();
		if (currentIndex == ONE_STEP) {
			if (img_register_step != null) {
				img_register_step
						.setImageResource(R.drawable.cuslogin_password_image1);
			}
			ll_passbyphone.addView(oneStepLayout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else if (currentIndex == TWO_STEP) {
			if (img_register_step != null) {
				img_register_step
						.setImageResource(R.drawable.cuslogin_password_image2);
			}
			if (et_two_textview != null)
				et_two_textview.setText(String.format("验证码短信已发送到%s",
						mobile));
			if (et_two_registercode != null)
				et_two_registercode.setText("");
			ll_passbyphone.addView(twoStepLayout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else if (currentIndex == THREE_STEP) {
			if (img_register_step != null) {
				img_register_step
						.setImageResource(R.drawable.cuslogin_password_image3);
			}
			ll_passbyphone.addView(threeStepLayout, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 发送手机验证码
	 */

	private void sendValidate() {
		// Disabled before validation so a second tap can't start another request; each validation
		// failure and each failed reply for this step re-enables it.
		but_one_next.setEnabled(false);
		mobile = et_one_phonenumber.getText().toString();

		// 输入手机号码为空的验证
		if (mobile == null || mobile.trim().length() == 0) {
			Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
			but_one_next.setEnabled(true);
		} else if (mobile.length() != 11) {
			Toast.makeText(this, "手机号码位数不对!", Toast.LENGTH_SHORT).show();
			but_one_next.setEnabled(true);
		} else {
			// The digest is derived from the entered number, so it changes whenever mobile
			// changes; the reply comes back as GET_CUSTOM_FORGOTPASSWORD_EVENT.
			String key = CusloginUtil.convertMobile(mobile);
			String encStr = Utils.md5(key);

			ReqForgotPasswordEvt sendvalidcodeEvt = new ReqForgotPasswordEvt(
					mobile, getString(R.string.cuslogin_signName), encStr);

			new CustomLoginHttpThread(customHandler, sendvalidcodeEvt).start();
		}
	}

	/**
	 * 提交验证码
	 */
	private void sendResetPassword() {
		but_two_submit.setEnabled(false);
		String code = et_two_registercode.getText().toString();
		if (code == null || code.trim().length() == 0) {
			Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show();
			but_two_submit.setEnabled(true);
		} else {

			// The request is built from the code alone; its reply arrives as
			// GET_CUSTOM_RESETPASSWORD_EVENT and moves to step three when the code is "1".
			ReqResetPasswordEvt mobilebindEvt = new ReqResetPasswordEvt(code);

			new CustomLoginHttpThread(customHandler, mobilebindEvt).start();
		}
	}

	/**
	 * 密码信息的提交
	 */
	private void sendPwd() {
		but_three_confirm.setEnabled(false);
		String pass2 = et_three_inputpass.getText().toString();
		String pass3 = et_three_confirmpass.getText().toString();

		// Both fields need at least 6 characters after trimming and must then match exactly:
		// "12345" fails the length test, while "123456" typed in both fields passes.
		if (pass2 == null || pass2.trim().length() < 6) {
			Toast.makeText(this, "密码不能少于6位!", Toast.LENGTH_SHORT).show();
			but_three_confirm.setEnabled(true);
		} else if (pass3 == null || pass3.trim().length() < 6) {
			Toast.makeText(this, "密码不能少于6位!", Toast.LENGTH_SHORT).show();
			but_three_confirm.setEnabled(true);
		} else if (!pass2.equals(pass3)) {
			Toast.makeText(this, "输入密码不一致,请重新输入!", Toast.LENGTH_SHORT)
					.show();
			but_three_confirm.setEnabled(true);
		} else {
			// tenantId and userId come from the step-one reply; step three is reached only after
			// that reply succeeded, so they were assigned by then.
			ReqUpdatePwdEvt pwdEvt = new ReqUpdatePwdEvt(pass2, tenantId, userId);
			new CustomLoginHttpThread(customHandler, pwdEvt).start();
		}

	}

	/**
	 * Created while the activity is constructed on the main thread, so each reply branch below can
	 * change views directly. Each branch treats code "1" as success, and "1".equals treats a null
	 * code as failure rather than throwing.
	 */
	private Handler customHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ReqCustomLoginEvent.GET_CUSTOM_UPDATEPWD_EVENT:
				RspUpdatePwdEvt pwdRspEvt = (RspUpdatePwdEvt) msg.obj;
				if (pwdRspEvt.isValidResult()) {
					String resultCode = pwdRspEvt.code;
					 
					if ("1".equals(resultCode)) {
						 Toast.makeText(LoginPassByPhoneActivity.this,
						 "密码修改成功!",Toast.LENGTH_SHORT)
						 .show();
						 // A successful update ends the whole flow; the failure paths below
						 // re-enable the confirm button for another try.
						 finish();
					} else {
						String erroMsg = pwdRspEvt.message;
						if (erroMsg == null || erroMsg.length() == 0) {
							erroMsg = "密码修改失败!";
						}
						Toast.makeText(LoginPassByPhoneActivity.this, erroMsg,
								Toast.LENGTH_SHORT).show();
						but_three_confirm.setEnabled(true);
					}
				} else {
					Toast.makeText(LoginPassByPhoneActivity.this, "网络请求失败!",
							Toast.LENGTH_SHORT).show();
					but_three_confirm.setEnabled(true);
				}
				break;
			case ReqCustomLoginEvent.GET_CUSTOM_RESETPASSWORD_EVENT:
				RspResetPasswordEvt evt = (RspResetPasswordEvt) msg.obj;
				if (evt.isValidResult()) {
					String resultCode = evt.code;

					if ("1".equals(resultCode)) {
						// Success advances to step three without re-enabling but_two_submit;
						// back() restores it if the user returns.
						currentIndex = THREE_STEP;
						exchangeView();
					} else {
						String erroMsg = evt.message;
						if (erroMsg == null || erroMsg.length() == 0) {
							erroMsg = "提交验证码失败!";
						}
						Toast.makeText(LoginPassByPhoneActivity.this, erroMsg,
								Toast.LENGTH_SHORT).show();
						but_two_submit.setEnabled(true);
					}
				} else {
					Toast.makeText(LoginPassByPhoneActivity.this, "网络请求失败!",
							Toast.LENGTH_SHORT).show();
					but_two_submit.setEnabled(true);
				}
				break;
			case ReqCustomLoginEvent.GET_CUSTOM_FORGOTPASSWORD_EVENT:
				RspForgotPasswordEvt validcodeRspEvt = (RspForgotPasswordEvt) msg.obj;
				if (validcodeRspEvt.isValidResult()) {
					String resultCode = validcodeRspEvt.code;

					if ("1".equals(resultCode)) {
						// Saved for the final ReqUpdatePwdEvt; a later successful step-one request
						// overwrites them.
						tenantId = validcodeRspEvt.tenantId;
						userId = validcodeRspEvt.userId;
						currentIndex = TWO_STEP;
						exchangeView();
					} else {
						String erroMsg = validcodeRspEvt.message;
						if (erroMsg == null || erroMsg.length() == 0) {
							erroMsg = "获取验证码失败!";
						}
						Toast.makeText(LoginPassByPhoneActivity.this, erroMsg,
								Toast.LENGTH_SHORT).show();
						but_one_next.setEnabled(true);
					}
				} else {
					Toast.makeText(LoginPassByPhoneActivity.this, "网络请求失败!",
							Toast.LENGTH_SHORT).show();
					but_one_next.setEnabled(true);
				}
				break;

			default:
				break;
			}
		}
	};

}
