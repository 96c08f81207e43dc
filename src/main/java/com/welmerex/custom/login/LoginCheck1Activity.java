/*
 * Drives the first step of a phone-verification flow, with mType 1 for registration and 2 for
 * password recovery. The phone field reformats itself as the user types, and a drawn image code is
 * checked against what the user enters; the Next button is enabled only when both pass. Pressing
 * Next shows a progress dialog and starts a CustomLoginHttpThread whose reply arrives through
 * InnerHandler. On success the handler opens LoginCheck2Activity with the phone digits, title and
 * type.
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
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.fragment.activity.ServiceProtocolActivity;
import com.welmerex.custom.login.http.CustomLoginHttpThread;
import com.welmerex.custom.login.http.event.ReqForgotPasswordEvt;
import com.welmerex.custom.login.http.event.ReqGetCustomValidateCodeEvt;
import com.welmerex.custom.login.http.event.RspForgotPasswordEvt;
import com.welmerex.custom.login.http.event.RspGetCustomValidateCodeEvt;
import com.welmerex.custom.login.model.CustomLoginRegisterInfo;
import com.welmerex.custom.login.util.CodeUtil;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Listens for its own clicks; onClick dispatches on the view id.
 */
public class LoginCheck1Activity extends BaseLoginCheckActivity
	implements View.OnClickListener
{
	private EditText mEtPhone;
	private EditText mEtCheck;
	private Button mBtnNext;
	private TextView mTvAgreement;
	private TextView mTvClickHere;
	private TextView mTvStep3;
	private View mLLForgetpass;
	private View mLLRegister;
	private ImageView mIvCode;
	private ImageView mIvRefresh;
	
	/**
	 * Read from the "type" extra, default 0. It selects the visible panel, the step-3 label and
	 * which request Next sends.
	 */
	public int mType;
	
	/**
	 * mFlagPhone and mFlagCheck are set by the two text watchers and together decide showNext or
	 * hideNext.
	 */
	private boolean mFlagPhone = false;
	private boolean mFlagCheck = false;
	/**
	 * Makes sure the code image is drawn only on the first window-focus change.
	 */
	private boolean mFlagFirstLoad = true;
	/**
	 * Text length captured in beforeTextChanged, so afterTextChanged can tell growth from
	 * deletion.
	 */
	private int mPhoneTextCurrentLength = 0;
	
	private InnerHandler mHandler;
	private CustomDialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mType = getIntent().getIntExtra("type", 0);
		setContentView(R.layout.cuslogin_layout_check1);
		setHeadTitleContent(getIntent().getStringExtra("title"));
		
		mHandler = new InnerHandler(this);
		
		progressDialog = new CustomDialog(this);
		initUI();
		setListeners();
	}
	
	private void setListeners()
	{
		mBtnNext.setOnClickListener(this);
		mTvAgreement.setOnClickListener(this);
		mTvClickHere.setOnClickListener(this);
		mIvRefresh.setOnClickListener(this);
		mLLForgetpass.setOnClickListener(this);
		
		mEtPhone.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				// Snapshots the length before the edit; the spacing rules below only apply while
				// text grows.
				mPhoneTextCurrentLength = s.length();
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Example: typing the fourth digit gives "1381" (length 4, longer than 3), so a
				// space goes in at index 3, giving "138 1". The re-entrant pass then has a space
				// at 3 and falls to the else branch. The same happens at index 8 for the second
				// gap.
				StringBuilder mobileNumberBuilder = new StringBuilder(s);
				// While typing, format the number as "xxx xxxx xxxx"; setText re-enters this callback
				if((s.length() == 4 || (s.length() > 3 && s.toString().indexOf(" ") != 3)) && s.length() > mPhoneTextCurrentLength)
				{
					mobileNumberBuilder.insert(3, " ");
					mEtPhone.setText(mobileNumberBuilder);
				}
				else if((s.length() == 9 || (s.length() > 8 && s.toString().indexOf(" ",4) != 8)) && s.length() > mPhoneTextCurrentLength)
				{
					mobileNumberBuilder.insert(8, " ");
					mEtPhone.setText(mobileNumberBuilder);
				}
				else
				{
					// 13 characters is 11 digits plus the two inserted spaces.
					if(s.toString().length() == 13)
					{
						mFlagPhone = true;
					}else
					{
						mFlagPhone = false;
					}
					
					if(mFlagCheck  && mFlagPhone)
						showNext();
					else 
						hideNext();
					
					// Moves the cursor to the end; needed because setText above resets the caret.
					mEtPhone.setSelection(s.length());
				}
			}
		});
		
		mEtCheck.addTextChangedListener(new TextWatcher()
		{
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				// Input is trimmed and upper-cased before comparison, so "ab1c " matches a code
				// "AB1C"; any change re-evaluates Next.
				if(CodeUtil.getInstance().getCode().equals(s.toString().trim().toUpperCase(Locale.ENGLISH)))
				{
					mFlagCheck = true;
				} else
				{
					mFlagCheck = false;
				}
				
				if(mFlagCheck && mFlagPhone)
					showNext();
				else 
					hideNext();
			}
		});
		
		// Any type other than 1 or 2 hides both panels and keeps the layout's own step-3 text.
		if(mType == 1)
		{
			mLLForgetpass.setVisibility(View.GONE);
			mLLRegister.setVisibility(View.VISIBLE);
			mTvStep3.setText("3.完善信息");
		}
		else if(mType == 2)
		{
			mLLForgetpass.setVisibility(View.VISIBLE);
			mLLRegister.setVisibility(View.GONE);
			mTvStep3.setText("3.找回密码");
		}
		else
		{
			mLLForgetpass.setVisibility(View.GONE);
			mLLRegister.setVisibility(View.GONE);
		}
	}
	
	private void showNext()
	{
		mBtnNext.setEnabled(true);
		mBtnNext.setBackgroundResource(R.drawable.cuslogin_start_btn_selector);
	}

	private void hideNext()
	{
		mBtnNext.setEnabled(false);
		// Disabling alone keeps the selector look, so a flat colour is set to show the inactive
		// state.
		mBtnNext.setBackgroundColor(getResources().getColor(R.color.un_enable));
	}
	
	private void sendValidate()
	{
		// The md5 key is taken from convertMobile's result, while the request body carries the
		// digits with the spaces removed.
		String username = CusloginUtil.convertMobile(mEtPhone.getText().toString().replace(" ", ""));
		String key = Utils.md5(username);
		// Its reply is matched by the handler's what==15 branch.
		ReqForgotPasswordEvt sendvalidcodeEvt = new ReqForgotPasswordEvt(mEtPhone.getText().toString().replace(" ", ""), getString(R.string.cuslogin_signName), key);
		new CustomLoginHttpThread(mHandler, sendvalidcodeEvt).start();
	}

	
	private void sendValidateCode()
	{
		String username = CusloginUtil.convertMobile(mEtPhone.getText().toString().replace(" ", ""));
		String key = Utils.md5(username);
		
		CustomLoginRegisterInfo registerInfo = new CustomLoginRegisterInfo();
		// Registration fields other than mobile, origin and channel are sent empty at this step.
		registerInfo.name = "";
		registerInfo.code = "";
		registerInfo.mobile = mEtPhone.getText().toString().replace(" ", "");
		registerInfo.tempRandStr = "";
		
		registerInfo.regiterOrigin = "android";
		registerInfo.freetrial = "";
		registerInfo.freetrialName = "";
		String from = "";
		// Any failure, including missing meta-data, is swallowed and leaves the channel as an
		// empty string.
		try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			 from = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (Exception e) {}
		
		registerInfo.originUrl = from; 
		// Its reply is matched by the handler's what==9 branch.
		ReqGetCustomValidateCodeEvt customLogin = new ReqGetCustomValidateCodeEvt(mEtPhone.getText().toString().replace(" ", ""), key, registerInfo.name,
				registerInfo.code, registerInfo.tempRandStr, registerInfo.regiterOrigin,
				registerInfo.freetrial, registerInfo.freetrialName, registerInfo.originUrl);
		new CustomLoginHttpThread(mHandler, customLogin).start();
	}
	
	private void createCode()
	{
		// Sets up the shared CodeUtil singleton; its stored code is what mEtCheck's watcher
		// compares against.
		CodeUtil.getInstance().setCodeLength(4);
		// The image is sized to 80% of the ImageView. The view must already be laid out, which is
		// why this runs on focus and not in onCreate.
		CodeUtil.getInstance().setCodeWidth((int)(mIvCode.getWidth() * 0.8));
		CodeUtil.getInstance().setCodeHeight((int)(mIvCode.getHeight() * 0.8));
		CodeUtil.getInstance().setFontSize(getResources().getDimensionPixelSize(R.dimen.check_code_textsize));
		
		mIvCode.setImageBitmap(CodeUtil.getInstance().createBitmap());
	}
	
	private void initUI()
	{
		// Must run before setListeners, which dereferences every one of these views.
		mBtnNext = (Button) findViewById(R.id.btn_next);
		mEtPhone = (EditText) findViewById(R.id.editText1);
		mEtCheck = (EditText) findViewById(R.id.editText2);
		mLLForgetpass = findViewById(R.id.forgetpass_linearlayout);
		mLLRegister = findViewById(R.id.register_linearlayout);
		mTvAgreement = (TextView) findViewById(R.id.tvAgreeMent);
		mTvClickHere = (TextView) findViewById(R.id.tvClickHere);
		mTvStep3 = (TextView) findViewById(R.id.tvStep3);
		mIvCode = (ImageView) findViewById(R.id.ivCode);
		mIvRefresh = (ImageView) findViewById(R.id.ivRefresh);
		
	}

	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.ivRefresh:
				createCode();
				// A new image invalidates any code already typed, so the check flag is cleared at
				// once instead of waiting for the next edit.
				mFlagCheck = false;
				hideNext();
				break;
			case R.id.btn_next:
				progressDialog.show(true);
				if(mType == 1) 
					sendValidateCode();
				else if(mType == 2)
					sendValidate();
				// Blocks double submission until InnerHandler re-enables the button on any reply.
				v.setEnabled(false);
				
				break;
			case R.id.forgetpass_linearlayout:
				startActivity(new Intent(LoginCheck1Activity.this, LoginForgetpassActivity.class));
				break;
			case R.id.tvClickHere:	
				Intent intent1 = new Intent(LoginCheck1Activity.this, LoginFindPassMethod3Activity.class);
				startActivity(intent1);
				break;
			case R.id.tvAgreeMent:
				Intent intent = new Intent(LoginCheck1Activity.this, ServiceProtocolActivity.class);
				intent.putExtra("title", "服务协议");
				// The agreement page shown depends on the cuslogin_showregister string resource.
				if("true".equals(getString(R.string.cuslogin_showregister)))
					intent.putExtra("url", "http://www.field-service.example/p-alone-122.html");
				else
					intent.putExtra("url", "http://www.mobile-portal.example/portal/aboutus.html");
				startActivity(intent);
				break;
		}
	}
	
	private void checkPass()
	{
		// Used by the registration path, which gets no tenant or user id back.
		checkPass(null, null);
	}
	
	private void checkPass(String tenatId, String userId)
	{
		// Forwards phone digits without spaces, title and type. The tenant and user ids are added
		// only when present, so LoginCheck2Activity sees them missing rather than null.
		Intent check2 = new Intent(this, LoginCheck2Activity.class);
		check2.putExtra("phoneNum", mEtPhone.getText().toString().replace(" ", ""));
		check2.putExtra("title", getIntent().getStringExtra("title"));
		check2.putExtra("type", mType);
		if(tenatId != null)
			check2.putExtra("tenantId", tenatId); 
		if(userId != null)
			check2.putExtra("userId", userId); 
		startActivity(check2);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// getWidth/getHeight are 0 before the first layout, so the code is generated on the first
		// focus change, once sizes exist.
		if(mFlagFirstLoad)
		{
			mFlagFirstLoad = false;
			createCode();
		}
		super.onWindowFocusChanged(hasFocus);
	}
	
	/**
	 * Static, with a weak reference, so pending HTTP replies don't keep a finished activity alive;
	 * replies arriving after it is collected are dropped.
	 */
	static class InnerHandler extends Handler
	{
		private WeakReference<LoginCheck1Activity> mActivity;
		
		public InnerHandler(LoginCheck1Activity activity)
		{
			this.mActivity = new WeakReference<LoginCheck1Activity>(activity);
		}
		
		@Override
		public void dispatchMessage(Message msg)
		{
			// Overrides dispatchMessage, so replies are handled here directly without going
			// through handleMessage.
			LoginCheck1Activity theActivity = mActivity.get();
			if (theActivity != null)
			{
				// Every reply, success or failure, closes the dialog and re-enables Next, even if
				// the phone/code flags are false.
				theActivity.progressDialog.dismiss();
				theActivity.mBtnNext.setEnabled(true);
				if(msg.what == 9)
				{
					RspGetCustomValidateCodeEvt customLoginEvt = (RspGetCustomValidateCodeEvt) msg.obj;
					if (customLoginEvt.isValidResult())
					{
						String rtMsg = customLoginEvt.returnCode;
						// returnCode "1" advances, "0" shows the server's returnMsg, anything else
						// is itself shown as the message, with a fixed fallback when empty.
						if ("1".equals(rtMsg)) 
						{
							Toast.makeText(theActivity, "校验码已经发送，请稍后！", Toast.LENGTH_SHORT).show();
							theActivity.checkPass();
						}
						else if("0".equals(rtMsg))
						{
							Toast.makeText(theActivity, customLoginEvt.returnMsg, Toast.LENGTH_SHORT).show();
						}
						else 
						{
							if(rtMsg == null || rtMsg.length() == 0)
								rtMsg = "获取短信验证码出错!";
							Toast.makeText(theActivity, rtMsg, Toast.LENGTH_SHORT).show();
						}
					}
					else
					{
						Toast.makeText(theActivity, "网络连接失败!", Toast.LENGTH_SHORT).show();
					}
				}
				else if(msg.what == 15)
				{
					RspForgotPasswordEvt validcodeRspEvt = (RspForgotPasswordEvt) msg.obj;
					if (validcodeRspEvt.isValidResult())
					{
						// Only code "1" advances, passing the tenant and user ids along; otherwise
						// the server message is shown, or a fixed fallback when it is null or
						// empty.
						if("1".equals(validcodeRspEvt.code))
						{
							theActivity.checkPass(validcodeRspEvt.tenantId, validcodeRspEvt.userId);
							Toast.makeText(theActivity, "校验码已经发送，请稍后！", Toast.LENGTH_SHORT).show();
						}
						else
						{
							String rtmsg = validcodeRspEvt.message;
							if(rtmsg == null || rtmsg.length() == 0)
								rtmsg = "获取验证码失败!";
							Toast.makeText(theActivity, rtmsg, Toast.LENGTH_SHORT).show();
						}
					}
					else 
					{
						Toast.makeText(theActivity, "网络请求失败!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
}
