/*
 * Runs the second check step of a phone-based flow: the user types a four-digit SMS code into four
 * single-character boxes, and the activity submits it for registration (type 1) or for a password
 * reset (type 2). The type, phone number, title and ids all come from the launching Intent. A
 * one-second Timer counts LEFT_TIME down from 60 on a background thread and posts each tick to
 * InnerHandler, which updates the resend label and re-enables resend at zero. Each network request
 * runs on a CustomLoginHttpThread that is given the same handler, and InnerHandler routes each
 * reply by msg.what to a toast or to the next activity.
 */
package com.welmerex.custom.login;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.event.ReqForgotPasswordEvt;
import com.welmerex.custom.login.http.event.ReqGetCustomValidateCodeEvt;
import com.welmerex.custom.login.http.event.ReqRegisterEvt;
import com.welmerex.custom.login.http.event.ReqResetPasswordEvt;
import com.welmerex.custom.login.http.event.RspForgotPasswordEvt;
import com.welmerex.custom.login.http.event.RspGetCustomValidateCodeEvt;
import com.welmerex.custom.login.http.event.RspRegisterEvt;
import com.welmerex.custom.login.http.event.RspResetPasswordEvt;
import com.welmerex.custom.login.model.CustomLoginRegisterInfo;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class LoginCheck2Activity extends BaseLoginCheckActivity implements View.OnClickListener
{
	private Button mBtnNext;
	private EditText mEt1, mEt2, mEt3, mEt4;
	private TextView mTvPhone;
	private TextView mTvStep3;
	private TextView mTvReget; // 点击重新获取验证码
	/**
	 * Label text captured in initData before any countdown suffix is added, so the handler can
	 * build "label(n)" from it and restore it when the countdown ends.
	 */
	private String mStrReget;

	private String mPhoneNumber;
	public int mType; // 是什么界面跳转过来的
	private String tenantId, userId;
	private Timer mTimer;
	/**
	 * Seconds remaining, written on the main thread and decremented on the Timer thread, so every
	 * access locks on the activity instance.
	 */
	private int LEFT_TIME;
	private InnerHandler mHandler;
	/**
	 * Gates resend clicks in onClick; startTimer clears it and only setReget sets it.
	 */
	private boolean isCanReget = false;
    /**
     * Set when a reply says the send limit is reached; once true, setReget no longer re-enables
     * resend for the life of this activity.
     */
    private boolean isCountOver = false;

	// 显示进度条
	private CustomDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// 1 selects registration and 2 selects password reset; with any other value, onClick sends
		// no request.
		mType = getIntent().getIntExtra("type", 0);

		mPhoneNumber = getIntent().getStringExtra("phoneNum");
		tenantId = getIntent().getStringExtra("tenantId");
		userId = getIntent().getStringExtra("userId");

		setContentView(R.layout.cuslogin_layout_check2);
		
		setHeadTitleContent(getIntent().getStringExtra("title"));

		// Order matters: the handler must exist before the timer, whose first tick fires at once,
		// and initUI must find the views before initData reads the label and startTimer recolours
		// it.
		initHandler();
		progressDialog = new CustomDialog(this);

		initUI();
		initData();
		startTimer();
		setListeners();
	}

	private void initHandler()
	{
		mHandler = new InnerHandler(this);
	}

    /**
     * Resets the countdown to 60 and greys the resend label. The Timer is created only on the
     * first call; later calls from resend just reset LEFT_TIME, and the running task keeps
     * counting from the new value.
     */
    private void startTimer()
    {
        synchronized (this)
        {
            LEFT_TIME = 60;
        }
        setUnReget();
        if (mTimer == null)
        {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    int left;
                    synchronized (LoginCheck2Activity.this)
                    {
                        // With a first run at delay 0 this gives 59, so the label shows (59) at
                        // once; the 60th tick reaches 0.
                        left = --LEFT_TIME;
                    }
                    // 设置剩下多少秒
                    if (left > 0)
                    {
                        Message msg = new Message();
                        msg.what = 1;
                        msg.arg1 = left;
                        mHandler.sendMessage(msg);
                    }
                    // Only exactly 0 posts the finish message, so it fires once per countdown; the
                    // task keeps running below zero and posts nothing until the next reset.
                    if (left == 0)
                    {
                        Message msg = new Message();
                        msg.what = 2;
                        mHandler.sendMessage(msg);
                    }
                }
            }, 0, 1000);
        }
    }

	/**
	 * Spaces the number after the 3rd and 7th digits: "13812345678" becomes "138 12345678" and
	 * then "138 1234 5678"; the second insert is at 8 because the first space shifted the digits.
	 * Requires a non-null phoneNum of at least 7 characters, or the builder or insert throws.
	 */
	private void initData()
	{
		mStrReget = mTvReget.getText().toString();
		// 设置手机号码
		StringBuilder builder = new StringBuilder(mPhoneNumber);
		builder.insert(3, " ");
		builder.insert(8, " ");
		mTvPhone.setText(builder);
	}

	private void setListeners()
	{
		mBtnNext.setOnClickListener(this);
		mTvReget.setOnClickListener(this);

		// Each of the first three boxes moves focus to the next once it holds one non-blank
		// character, so the code can be typed without tapping each box.
		mEt1.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String code = s.toString();
				if (code.trim().length() == 1)
				{
					mEt2.requestFocus();
				}
			}
		});

		mEt2.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String code = s.toString();
				if (code.trim().length() == 1)
				{
					mEt3.requestFocus();
				}
			}
		});

		mEt3.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String code = s.toString();
				if (code.trim().length() == 1)
				{
					mEt4.requestFocus();
				}
			}
		});

		// Only changes in the fourth box re-check the Next button, which is enabled when the four
		// boxes together trim to exactly four characters.
		mEt4.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String t1 = mEt1.getText().toString();
				String t2 = mEt2.getText().toString();
				String t3 = mEt3.getText().toString();
				String t4 = mEt4.getText().toString();
				String code = t1 + t2 + t3 + t4;
				if (code == null || code.trim().length() != 4)
				{
					hideNext();
				}
				else
				{
					showNext();
				}
			}
		});

		// Other types keep the layout's own text for the third step.
		if (mType == 1)
		{
			mTvStep3.setText("3.完善信息");
		}
		else if (mType == 2)
		{
			mTvStep3.setText("3.找回密码");
		}
	}

	/**
	 * 找回密码,发送验证码
	 */
	private void sendValidate()
	{
		// The countdown restarts before the request is built. The signkey is the MD5 of the number
		// after CusloginUtil.convertMobile, and the reply is handled under what 15.
		startTimer();
		String mobile = CusloginUtil.convertMobile(mPhoneNumber);
		String signkey = Utils.md5(mobile);
		ReqForgotPasswordEvt sendvalidcodeEvt = new ReqForgotPasswordEvt(mPhoneNumber,getString(R.string.cuslogin_signName),signkey);
		new CustomLoginHttpThread(mHandler, sendvalidcodeEvt).start();
	}

	/**
	 * 获取验证码
	 */
	private void sendValidateCode()
	{
		// The countdown restarts even when the checks below reject the number and no request is
		// sent.
		startTimer();
		String mop = mPhoneNumber;
		if (mop != null && mop.length() > 0)
		{
			// Only the length is checked, not whether the characters are digits.
			if (mop.length() != 11)
			{
				Toast.makeText(LoginCheck2Activity.this, "手机号码为11位数字，请正确填写！", Toast.LENGTH_SHORT).show();
				return;
			}
			// 服务器签名
			String mobile = CusloginUtil.convertMobile(mop);
			String signkey = Utils.md5(mobile);
			// 业务信息
			CustomLoginRegisterInfo info = new CustomLoginRegisterInfo();
			// 名称
			info.name = "";
			// 客户代码
			info.code = "";
			// 手机号
			info.mobile = mop;
			// 临时随机数据
			info.tempRandStr = "";
			// 来源 ios/andriod
			info.regiterOrigin = "android";
			// 申请试用编号
			info.freetrial = "";
			// 申请试用名称
			info.freetrialName = "";
			// 设置原点来源
			String url = "";
			// Reads the channel from the manifest meta-data; any exception, including null
			// metaData, leaves url empty.
			try
			{
				ApplicationInfo app = getPackageManager().getApplicationInfo(getPackageName(),
						PackageManager.GET_META_DATA);
				url = app.metaData.getString("UMENG_CHANNEL");
			}
			catch (Exception e)
			{
			}
			info.originUrl = url;
			ReqGetCustomValidateCodeEvt customLogin = new ReqGetCustomValidateCodeEvt(mop, signkey, info.name, info.code,
					info.tempRandStr, info.regiterOrigin, info.freetrial, info.freetrialName,info.originUrl);
			new CustomLoginHttpThread(mHandler, customLogin).start();
		}
		else
		{
			Toast.makeText(LoginCheck2Activity.this, "请输入手机号码来获取验证码！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 点击完成
	 */
	private void sendResetPassword()
	{
		// Joins the four boxes; unless the result trims to exactly four characters, a toast is
		// shown and nothing is sent. The reply is handled under what 14.
		String t1 = mEt1.getText().toString();
		String t2 = mEt2.getText().toString();
		String t3 = mEt3.getText().toString();
		String t4 = mEt4.getText().toString();
		String code = t1 + t2 + t3 + t4;
		if (code == null || code.trim().length() != 4)
		{
			Toast.makeText(LoginCheck2Activity.this, "请输入验证码!", Toast.LENGTH_SHORT).show();
			return;
		}
		ReqResetPasswordEvt mobilebindEvt = new ReqResetPasswordEvt(code);
		new CustomLoginHttpThread(mHandler, mobilebindEvt).start();
	}

	/**
	 * 先进行验证码验证，然后显示详细信息页面
	 */
	private void sendRegister()
	{
		// Same check as the reset path; the reply is handled under what 22.
		String t1 = mEt1.getText().toString();
		String t2 = mEt2.getText().toString();
		String t3 = mEt3.getText().toString();
		String t4 = mEt4.getText().toString();
		String code = t1 + t2 + t3 + t4;
		if (code == null || code.trim().length() != 4)
		{
			Toast.makeText(LoginCheck2Activity.this, "请输入验证码!", Toast.LENGTH_SHORT).show();
			return;
		}
		ReqRegisterEvt mobilebindEvt = new ReqRegisterEvt(code);
		new CustomLoginHttpThread(mHandler, mobilebindEvt).start();
	}

	/**
	 * Holds the activity weakly so queued messages and running threads do not keep it in memory;
	 * messages that arrive after it has been collected are dropped.
	 */
	static class InnerHandler extends Handler
	{

		private WeakReference<LoginCheck2Activity> mActivity;

		public InnerHandler(LoginCheck2Activity activity)
		{
			mActivity = new WeakReference<LoginCheck2Activity>(activity);
		}

		@Override
		public void dispatchMessage(Message msg)
		{
			LoginCheck2Activity acitvity = mActivity.get();
			if (acitvity == null)
				return;
			// Codes 1 and 2 come from the timer; every other code is a network reply, so the
			// dialog shown in onClick is dismissed on any reply.
			if (msg.what != 1 && msg.what != 2)
			{
				acitvity.progressDialog.dismiss();
			}
			// 倒计时更新
			if (msg.what == 1)
			{
				// For example, arg1 42 shows mStrReget followed by "(42)".
				acitvity.mTvReget.setText(acitvity.mStrReget + "(" + msg.arg1 + ")");
			}
			else if (msg.what == 2)
			{
				acitvity.mTvReget.setText(acitvity.mStrReget);
				acitvity.setReget();
			}
			// 发送短信验证码
			else if (msg.what == 9)
			{
				RspGetCustomValidateCodeEvt customLoginEvt = (RspGetCustomValidateCodeEvt) msg.obj;
				if (customLoginEvt.isValidResult())
				{
					String code = customLoginEvt.returnCode;
					// "1" means sent and "0" means failed with a server message; any other
					// non-empty code is itself shown as the toast text.
					if ("1".equals(code))
					{
					    Toast.makeText(acitvity, "校验码已经发送，请稍后！", Toast.LENGTH_SHORT).show();
					}
					else if ("0".equals(code))
					{
						String mag = customLoginEvt.returnMsg;
						if (mag == null || mag.length() == 0)
						{
							mag = "获取验证码失败!";
						}
						// A failure message containing "最多发送" disables resend through isCountOver,
						// and later timer expiries will not undo it.
						if(mag.contains("最多发送")){
							acitvity.mTvReget.setEnabled(false);
							acitvity.isCountOver = true;
							acitvity.mTvReget.setTextColor(acitvity.getResources().getColor(R.color.text_color_hint));
						}
						Toast.makeText(acitvity, mag, Toast.LENGTH_SHORT).show();
					}
					else
					{
						if (code == null || code.length() == 0)
						{
							code = "获取短信验证码出错!";
						}
						Toast.makeText(acitvity, code, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(acitvity, "网络连接失败!", Toast.LENGTH_SHORT).show();
				}
			}
			// 找回密码，发送验证码
			else if (msg.what == 15)
			{
				RspForgotPasswordEvt validcodeRspEvt = (RspForgotPasswordEvt) msg.obj;
				if (validcodeRspEvt.isValidResult())
				{
					if ("1".equals(validcodeRspEvt.code))
					{
						// 发送验证码成功，记录一下tenantId和userId
						acitvity.tenantId = validcodeRspEvt.tenantId;
						acitvity.userId = validcodeRspEvt.userId;
						Toast.makeText(acitvity,"校验码已经发送，请稍后！", Toast.LENGTH_SHORT).show();
					}
					else
					{
						String mag = validcodeRspEvt.message;
						if (mag == null || mag.length() == 0)
						{
							mag = "获取验证码失败!";
						}
						if(mag.contains("最多发送")){
							acitvity.mTvReget.setEnabled(false);
							acitvity.isCountOver = true;
							acitvity.mTvReget.setTextColor(acitvity.getResources().getColor(R.color.text_color_hint));
						}
						Toast.makeText(acitvity, mag, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(acitvity, "网络请求失败!", Toast.LENGTH_SHORT).show();
				}

			}
			// 修改密码，重置
			else if (msg.what == 14)
			{
				RspResetPasswordEvt evt = (RspResetPasswordEvt) msg.obj;
				if (evt.isValidResult())
				{
					if ("1".equals(evt.code))
					{
						Intent i = new Intent(acitvity, LoginModifyPassActivity.class);
						i.putExtra("tenantId", acitvity.tenantId);
						i.putExtra("userId", acitvity.userId);
						acitvity.startActivity(i);
					}
					else
					{
						String message = evt.message;
						if (message == null || message.length() == 0)
						{
							message = "提交验证码失败!";
						}
						Toast.makeText(acitvity, message, Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(acitvity, "网络请求失败!", Toast.LENGTH_SHORT).show();
				}
			}
			// 注册，验证码校验
			else if (msg.what == 22)
			{
				// A null payload is only logged; the dialog has already been dismissed above.
				if (msg.obj == null)
				{
					System.out.println("==obj is null ==");
				}
				else
				{
					RspRegisterEvt evt = (RspRegisterEvt) msg.obj;
					if (evt.isValidResult())
					{
						if ("1".equals(evt.code))
						{
							Intent i = new Intent(acitvity, LoginDetailRegisterActivity.class);
							i.putExtra("mobile", acitvity.mPhoneNumber);
							acitvity.startActivity(i);
						}
						else
						{
							String message = evt.message;
							if (message == null || message.length() == 0)
							{
								message = "提交验证码失败!";
							}
							Toast.makeText(acitvity, message, Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(acitvity, "网络请求失败!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}

	/**
	 * Enabling restores the selector background; hideNext swaps it for a flat disabled colour.
	 */
	private void showNext()
	{
		mBtnNext.setEnabled(true);
		mBtnNext.setBackgroundResource(R.drawable.cuslogin_start_btn_selector);
	}

	private void hideNext()
	{
		mBtnNext.setEnabled(false);
		mBtnNext.setBackgroundColor(getResources().getColor( R.color.un_enable));
	}

	private void setUnReget()
	{
		isCanReget = false;
		mTvReget.setTextColor(getResources().getColor(R.color.text_color_hint));
	}

	/**
	 * Does nothing once isCountOver is set, so the send-limit lock outlasts later countdowns.
	 */
	private void setReget()
	{
	    if(!isCountOver)
	    {
	        isCanReget = true;
	        mTvReget.setTextColor(Color.parseColor("#f68121"));
	    }
	}

	private void initUI()
	{
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mEt1 = (EditText) findViewById(R.id.tv1);
		mEt2 = (EditText) findViewById(R.id.tv2);
		mEt3 = (EditText) findViewById(R.id.tv3);
		mEt4 = (EditText) findViewById(R.id.tv4);
		mTvReget = (TextView) findViewById(R.id.tvReget);
		mTvPhone = (TextView) findViewById(R.id.tvPhone);
		mTvStep3 = (TextView) findViewById(R.id.tvStep3);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btn_next:
				// Shown before sending; InnerHandler dismisses it when the reply message arrives.
				progressDialog.show(true);
				// 当前为注册
				if (mType == 1)
				{
					sendRegister();
				}
				// 当前为修改密码
				else if (mType == 2)
				{
					sendResetPassword();
				}
				break;

			case R.id.tvReget:
				// 如果可以重新获取验证码
				if (isCanReget)
				{
					progressDialog.show(true);
					// 获取验证码
					if (mType == 1)
					{
						sendValidateCode();
					}
					// 修改密码，先验证手机号，再获取验证码
					else if (mType == 2)
					{
						sendValidate();
					}
				}
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// On the first DEL press (repeat count 0) in an empty box, focus moves back one box and
		// that box is cleared, so backspace erases the previous digit. For example, with boxes
		// "1", "2", "3" and an empty fourth box focused, focus moves to the third box, which
		// becomes empty. The event still goes to super afterwards.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0)
		{
			if (mEt4.isFocused() && mEt4.getText().toString().trim().length() == 0)
			{
				mEt3.requestFocus();
				mEt3.setText("");
			}
			else if (mEt3.isFocused() && mEt3.getText().toString().trim().length() == 0)
			{
				mEt2.requestFocus();
				mEt2.setText("");
			}
			else if (mEt2.isFocused() && mEt2.getText().toString().trim().length() == 0)
			{
				mEt1.requestFocus();
				mEt1.setText("");
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy()
	{
		// Stops the Timer thread so no ticks are posted after the activity is destroyed.
		if (mTimer != null)
		{
			mTimer.cancel();
		}
		super.onDestroy();
	}
}
