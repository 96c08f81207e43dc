/*
 * Collects a company, a user name and a mobile number, checks them, and sends them on a background
 * CustomLoginHttpThread. When the reply says so, it shows the company administrator's masked name,
 * phone and email in a two-button dialog, and one of those buttons can dial the phone. Input flows
 * from onClick to sendPassword, which posts the request. The reply comes back through
 * customHandler on the main thread, which fills admin, phone and email before building the dialog;
 * call then places the call. The progress dialog shown before the request is dismissed only when a
 * reply with code 16 arrives.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.event.ReqForgotPasswordToAdminEvt;
import com.welmerex.custom.login.http.event.RspForgotPasswordToAdminEvt;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;

public class LoginPassByInfoActivity extends Activity implements
		android.view.View.OnClickListener {

	private EditText et_company;
	private EditText et_user;
	private EditText et_phone;
	private Button but_submit;
	private RelativeLayout tv_back;
	private CustomDialog progressDialog;
	private TextView tv_title;
	private TextView tv_click_here;

	/**
	 * These three fields are filled only from a successful reply in customHandler and read by the
	 * dialog's dial button, so they always hold the most recent reply.
	 */
	private String admin;// 管理员
	private String phone;// 管理员电话
	private String email;// 管理员邮箱

	private MyAlertDialog alertDialog;// 提示对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cuslogin_passbyinfo);
		init();
	}

	/**
	 * Must run after setContentView, because every findViewById here looks up views in that
	 * layout.
	 */
	private void init() {
		progressDialog = new CustomDialog(this);

		et_company = (EditText) findViewById(R.id.et_company);
		et_user = (EditText) findViewById(R.id.et_user);
		et_phone = (EditText) findViewById(R.id.et_phone);
	
		but_submit = (Button) findViewById(R.id.but_submit);
		but_submit.setOnClickListener(this);
		tv_back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		tv_back.setOnClickListener(this);
		
		tv_title = (TextView) findViewById(R.id.cuslogin_header_title);
		tv_title.setText("找回密码");// 从这进来都是找回密码
		
		tv_click_here=(TextView) findViewById(R.id.tvClickHere);
		tv_click_here.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cuslogin_header_left:
			finish();
			break;
		case R.id.tvClickHere:
			Intent intent=new Intent(LoginPassByInfoActivity.this,LoginFindPassMethod3Activity.class);
			startActivity(intent);
			break;
		case R.id.but_submit:
			sendPassword();
			break;
		}
	}

	/**
	 * 提交信息找回密码
	 */
	private void sendPassword() {

		String tenantId = et_company.getText().toString();
		String name = et_user.getText().toString();
		String mobile = et_phone.getText().toString();
		
		// Checks run in the order company, user, phone; the first failure shows a toast and
		// returns without sending a request, and whitespace-only input counts as empty because of
		// trim.
		if (tenantId == null || tenantId.trim().length() == 0) {
			Toast.makeText(this, "请输入企业!", Toast.LENGTH_SHORT).show();
			return;
		}

		if (name == null || name.trim().length() == 0) {
			Toast.makeText(this, "请输入用户名!", Toast.LENGTH_SHORT).show();
			return;
		}
		if (mobile == null || mobile.trim().length() == 0) {
			Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
			return;
		} else if (mobile.length() != 11) {
			Toast.makeText(this, "手机号码位数不对!", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The dialog stays up until customHandler receives message 16, which is the only place it
		// is dismissed.
		progressDialog.show(false);
		ReqForgotPasswordToAdminEvt sendvalidcodeEvt = new ReqForgotPasswordToAdminEvt(tenantId,name,mobile);
		new CustomLoginHttpThread(customHandler, sendvalidcodeEvt).start();
	}

	/**
	 * Created in a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs on the UI thread and can show toasts and dialogs for replies posted by
	 * CustomLoginHttpThread.
	 */
	private Handler customHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Only message 16 is handled; any other what value is ignored and leaves the progress
			// dialog showing.
			case 16:
				progressDialog.dismiss();
				RspForgotPasswordToAdminEvt evt = (RspForgotPasswordToAdminEvt) msg.obj;
				if (evt.isValidResult()) {
					boolean resultCode = evt.code;
					
					if (resultCode) {
						admin=evt.name;
						if(!TextUtils.isEmpty(admin))
						{
							// Keeps the first character and appends two asterisks, so "Alice"
							// becomes "A**"; an empty name is left unchanged.
							admin = admin.substring(0,1)+"**";
						}
						phone=evt.mobile;
						email=evt.email;
						alertDialog = new MyAlertDialog(LoginPassByInfoActivity.this,
								getString(R.string.tips),MyAlertDialog.TYPE_TWO,new MyAlertDialog.MyAlertDialogListener() {
									@Override
							     public void onClick(View view) {
										switch (view.getId()) {
										// phone is read when the button is tapped, after the
										// assignment above; an empty number gives a toast instead
										// of a call.
										case R.id.button2:
											alertDialog.dismiss();
											if (!TextUtils.isEmpty(phone)) {
												call(phone);
											} else {
												Toast.makeText(LoginPassByInfoActivity.this,
														"电话号码不合法!", Toast.LENGTH_SHORT)
														.show();
											}
											break;
										case R.id.button1:
											alertDialog.dismiss();
											break;
										default:
											break;
										}
							     }
					     });
						// Index 20 gets the cancel label and index 21 the dial label, each with
						// its own color.
						alertDialog.setButtonContentColor(
								getResources().getColor(R.color.text_color), 20);
						alertDialog.setButtonContentColor(
								Color.parseColor("#f68121"), 21);
						alertDialog.setButtonContent("取消", 20);
						alertDialog.setButtonContent("拨打", 21);
						alertDialog.setMessage("您企业的管理员是:"+admin+"\n手机号码:"+phone+"\n电子邮箱:"+email);
						alertDialog.show();
						
					} else {
						// A false code with no message falls back to a generic failure text.
						String erroMsg = evt.message;
						if (erroMsg == null || erroMsg.length() == 0) {
							erroMsg = "发送失败!";
						}
						Toast.makeText(LoginPassByInfoActivity.this, erroMsg,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(LoginPassByInfoActivity.this, "网络请求失败!",
							Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * ACTION_CALL places the call directly instead of opening the dialer, so it depends on the
	 * call-phone permission being granted.
	 */
	private void call(String num) {
		Uri uri = Uri.parse("tel:" + num);
		Intent it = new Intent(Intent.ACTION_CALL, uri);
		startActivity(it);
	}
}
