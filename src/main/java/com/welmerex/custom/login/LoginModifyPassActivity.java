/*
 * Lets a user set a new password as a step of the login flow. sendPwd checks two entries. When
 * both pass, it sends the password with the user and tenant ids from the launching intent on a
 * CustomLoginHttpThread. The thread reports back through InnerHandler, which shows the result as a
 * toast. On success, the handler closes every activity tracked by LoginCheckActivityManager. The
 * handler holds the activity only weakly, so a reply that arrives after the activity has been
 * collected is dropped.
 */
package com.welmerex.custom.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.ReqUpdatePwdEvt;
import com.welmerex.custom.login.http.event.RspUpdatePwdEvt;
import com.welmerex.imobii.client.R;

import java.lang.ref.WeakReference;

public class LoginModifyPassActivity extends BaseLoginCheckActivity
{
	private EditText mEtPass1;
	
	private EditText mEtPass2;
	
	private InnerHandler mHandler;
	
	private String mUserId;
	
	private String mTenantId;

	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuslogin_layout_modify_pass); 
		// Both ids come from the launching intent. If an extra is absent, getStringExtra returns
		// null and that null is passed into the request.
		mUserId = getIntent().getStringExtra("userId");
		mTenantId = getIntent().getStringExtra("tenantId");
		
		setHeadTitleContent("找回密码");
		// The handler must exist before sendPwd runs, because every request thread is given it for
		// the reply.
		initHandler();
		initUI();
	}
	
	private void initHandler() 
	{
		mHandler = new InnerHandler(this);
	}
	
	private void initUI() 
	{
		mEtPass1 = (EditText) findViewById(R.id.et_three_inputpass);
		mEtPass2 = (EditText) findViewById(R.id.et_three_confirmpass);
	}
	
	private void sendPwd()
	{
		String pass1 = mEtPass1.getText().toString();
		String pass2 = mEtPass2.getText().toString();
		// Each entry needs at least 6 characters after trimming. For example, "  abc12 " trims to
		// 5 and is refused. The equality check compares the untrimmed text, and the untrimmed
		// second entry is what gets sent.
		if(pass1==null || pass1.trim().length() < 6)
		{
			Toast.makeText(this, "密码不能少于6位!", Toast.LENGTH_SHORT).show();	
		}
		else if(pass2==null || pass2.trim().length() < 6)
		{
			Toast.makeText(this, "密码不能少于6位!", Toast.LENGTH_SHORT).show();	
		}
		else if(!pass2.equals(pass1))
		{
			Toast.makeText(this, "输入密码不一致,请重新输入!", Toast.LENGTH_SHORT).show();	
		}
		else
		{
			ReqUpdatePwdEvt pwdEvt = new ReqUpdatePwdEvt(pass2, mTenantId, mUserId);
			// The request runs on its own thread, and its reply comes back to this activity only
			// through mHandler.
			CustomLoginHttpThread thread = new CustomLoginHttpThread(mHandler, pwdEvt);
			thread.start();
		}
	}
	
	public void SubmitOnClick(View v) 
	{
		// Only the confirm button's id leads to sendPwd. Any other view id is ignored.
		switch (v.getId()) 
		{
			case R.id.but_three_confirm:
				sendPwd();
				break;
			default:
				break;
		}
	}
	
	static class InnerHandler extends Handler{

		private WeakReference<LoginModifyPassActivity> mActivity;

		public InnerHandler(LoginModifyPassActivity activity) {
			mActivity = new WeakReference<LoginModifyPassActivity>(activity);
		}
		
		@Override
		public void dispatchMessage(Message msg) {
			LoginModifyPassActivity a = mActivity.get();
			if(a != null){
				// 8: 修改密码的响应
				if (msg.what == ReqCustomLoginEvent.GET_CUSTOM_UPDATEPWD_EVENT) {
					RspUpdatePwdEvt pwdRspEvt = (RspUpdatePwdEvt) msg.obj;
					if (pwdRspEvt.isValidResult()) 
					{
						String code = pwdRspEvt.code;
						// A code of "1" means success. Any other code shows the server's message,
						// or a default text when that message is empty.
						if("1".equals(code))
						{
							Toast.makeText(a, "密码修改成功!", Toast.LENGTH_SHORT).show();	
							
							// 密码修改成功, 关闭登录流程的所有Activity
							LoginCheckActivityManager.getInstances().finishAll();
						}
						else
						{
							String message = pwdRspEvt.message;
							if (message == null || message.length() == 0) 
							{
								message ="密码修改失败!";
							}
							Toast.makeText(a, message, Toast.LENGTH_SHORT).show();	
						}
					}
					else
					{
						Toast.makeText(a, "网络请求失败!", Toast.LENGTH_SHORT).show();	
					}
				}
			}
		}
	}
}
