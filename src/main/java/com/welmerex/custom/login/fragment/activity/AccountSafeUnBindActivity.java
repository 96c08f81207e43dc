/*
 * A two-step phone verification screen. Step one takes a mobile number, prefilled from a stored
 * preference, and requests an SMS code. Step two sends that number and the entered code back for
 * binding. Each request runs on a CustomLoginHttpThread that reports to customHandler. The handler
 * clears the progress dialog and then either moves to step two, re-enables the pressed button, or
 * saves the bound number and closes with result 4001.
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
import com.welmerex.custom.login.http.event.ReqMobileBindEvt;
import com.welmerex.custom.login.http.event.ReqSendValidateCodeEvt;
import com.welmerex.custom.login.http.event.RspMobileBindEvt;
import com.welmerex.custom.login.http.event.RspSendValidateCodeEvt;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;

/**
 * 手机认证
 */
public class AccountSafeUnBindActivity extends Activity {
	
	private CustomDialog progressDialog;
	
	/**
	 * Holds ONE_STEP or TWO_STEP; exchangeView and back read it to decide which inflated view to
	 * show and what the back button does.
	 */
	private int currentIndex=0;
	private final int ONE_STEP=0;
	private final int TWO_STEP=1;
	/**页面切换**/
	private LinearLayout accountsafe_unbind_ll=null;
	/**输入手机号界面**/
	private View unbindView1=null;
	/**输入验证码界面**/
	private View unbindView2=null;
	
	private Button but_safeunbind1_next;//获取验证码按钮
	private Button but_safeunbind2_ok;//确定
	private EditText et_safeunbind1_mobile=null;//输入的手机号
	private EditText et_safeunbind2_validate=null;//输验证码
	private TextView et_safeunbind2_text=null;
	/**
	 * Set in sendValidate from the input field and reused later in the step-two prompt, the bind
	 * request and the saved preference, so step two keeps the number as it was when the code was
	 * requested.
	 */
	private String mobile="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		this.setContentView(R.layout.cuslogin_layout_accountsafeunbind);
		initView();
	}
	/**
	 * Both step views are inflated once and kept in fields, so swapping between them keeps what
	 * the user already typed.
	 */
	private void initView(){
		RelativeLayout back=(RelativeLayout) findViewById(R.id.cuslogin_header_left);
		back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				back();
			}
		});
		TextView title = (TextView)findViewById(R.id.cuslogin_header_title);
		title.setText("手机认证");
		
		LayoutInflater inflater=LayoutInflater.from(this);
		accountsafe_unbind_ll=(LinearLayout) findViewById(R.id.accountsafe_unbind_ll);
		//第一步界面
		unbindView1=inflater.inflate(R.layout.cuslogin_layout_accountsafeunbind1, null);
		but_safeunbind1_next=(Button)unbindView1.findViewById(R.id.but_safeunbind1_next);
		if(but_safeunbind1_next!=null){
			but_safeunbind1_next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendValidate();
				}
			});
		}
		//读取已经保存的手机号
		String data_mobile=ActivityUtil.getPreference(this, "cuslogin_mydata_data_mobile", "");
		// Starts step one with the last stored number, or an empty field when none is saved.
		et_safeunbind1_mobile=(EditText) unbindView1.findViewById(R.id.et_safeunbind1_mobile);
		if(et_safeunbind1_mobile!=null){
			et_safeunbind1_mobile.setText(data_mobile);
		}
		//第二步界面
		unbindView2=inflater.inflate(R.layout.cuslogin_layout_accountsafeunbind2, null);
		et_safeunbind2_validate=(EditText) unbindView2.findViewById(R.id.et_safeunbind2_validate);
		et_safeunbind2_text=(TextView)unbindView2.findViewById(R.id.et_safeunbind2_text);
		but_safeunbind2_ok=(Button)unbindView2.findViewById(R.id.but_safeunbind2_ok);
		if(but_safeunbind2_ok!=null){
			but_safeunbind2_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendValidateCode();
				}
			});
		}
		// currentIndex is still ONE_STEP here, so the number entry view is shown first.
		exchangeView();
	}
	//返回
	private void back(){
		if(currentIndex==ONE_STEP){
			finish();
		}else if(currentIndex==TWO_STEP){
			// sendValidate left the step-one button disabled after a successful request, so
			// returning to step one must enable it again or no new code could be requested.
			currentIndex=ONE_STEP;
			exchangeView();
			//再点按钮
			but_safeunbind1_next.setEnabled(true);
		}
	}
	/**
	 * Returns an empty Intent with result code 4001, letting the caller tell a completed binding
	 * apart from a plain back press.
	 */
	private void finishActivity(){
		Intent data=new Intent();
		this.setResult(4001, data);
		finish();
	}
	//根据当前步骤切换界面
	private void exchangeView(){
		// A view can have only one parent, so the container is emptied before either step view is
		// added; re-adding an attached view would throw IllegalStateException.
		accountsafe_unbind_ll.removeAllViews();
		//第一步骤
		if(currentIndex==ONE_STEP){
			accountsafe_unbind_ll.addView(unbindView1, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}else if(currentIndex==TWO_STEP){
			//提示验证码已发送到输入的手机号
			et_safeunbind2_text.setText(String.format("我们已经向您的手机%s免费发送了一条验证码短信，请将短信中的验证码输入后提交。",mobile));
			// The prompt text is refreshed on each switch, so it shows the number from the most
			// recent code request.
			accountsafe_unbind_ll.addView(unbindView2, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
	}
	//发送验证码
	private void sendValidate(){
		// Disabling first blocks repeat taps while a request is pending; every path that does not
		// advance re-enables it.
		but_safeunbind1_next.setEnabled(false);
		mobile = et_safeunbind1_mobile.getText().toString();
		// The length check counts characters, not digits, on the untrimmed text: "13800138000"
		// (11) is sent, while "138 0013 8000" (13) is rejected.
		if(mobile==null || mobile.trim().length()==0){
			Toast.makeText(this, "请输入手机号!", Toast.LENGTH_SHORT).show();
			but_safeunbind1_next.setEnabled(true);
		}else if(mobile.length()==11){
			showProgressDialog();
			//获取登录令牌
			String token=ActivityUtil.getPreference(this, "_token", "");
			//计算签名
			String key=CusloginUtil.convertMobile(mobile);
			// The request signature is the MD5 hash of the value CusloginUtil.convertMobile
			// derives from the number.
			String encStr=Utils.md5(key);
			//生成发送验证码的请求
			ReqSendValidateCodeEvt sendvalidcodeEvt=new ReqSendValidateCodeEvt(token, mobile, getString(R.string.cuslogin_signName), encStr);
			//启动线程发送请求
			CustomLoginHttpThread thread = new CustomLoginHttpThread(customHandler, sendvalidcodeEvt);
			// The thread reports to customHandler, which was built when the activity was
			// constructed on the main thread, so its replies can touch the views.
			thread.start();	
		}else{
			Toast.makeText(this, "手机号码位数不对!", Toast.LENGTH_SHORT).show();
			but_safeunbind1_next.setEnabled(true);
		}
	}
	//验证码校验
	private void sendValidateCode(){
		// Same guard as in sendValidate; the handler re-enables the button on any bind failure.
		but_safeunbind2_ok.setEnabled(false);
		String code=et_safeunbind2_validate.getText().toString();
		//验证码校验
		if(code==null || code.trim().length()==0){
			Toast.makeText(this, "请输入验证码!", Toast.LENGTH_SHORT).show();
			but_safeunbind2_ok.setEnabled(true);
		}else{
			showProgressDialog();
			String token_=ActivityUtil.getPreference(this, "_token", "");
			//手机号与验证码发送到服务器
			ReqMobileBindEvt mobilebindEvt=new ReqMobileBindEvt(token_, mobile, code);
			//启动线程发送请求
			CustomLoginHttpThread thread=new CustomLoginHttpThread(customHandler, mobilebindEvt);
			thread.start();
		}
	}
	/**
	 * 消息处理机制
	 */
	private Handler customHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for every message, so the dialog closes whatever the outcome.
			dismissProgressDialog();
			switch (msg.what) {
			//获取验证码返回处理
			case ReqCustomLoginEvent.GET_CUSTOM_SENDVALIDATECODE_EVENT:
				RspSendValidateCodeEvt validcodeRspEvt = (RspSendValidateCodeEvt)msg.obj;
				//发送验证码后返回的状态
				if(validcodeRspEvt.isValidResult()){
					// The code is compared with the quotes included, so it must be the literal
					// text "success" in double quotes.
					if("\"success\"".equals(validcodeRspEvt.code)){
						currentIndex=TWO_STEP;
						exchangeView();//第二步界面
					}else{
						Toast.makeText(AccountSafeUnBindActivity.this, "获取验证码失败:"+validcodeRspEvt.code, Toast.LENGTH_SHORT).show();
						but_safeunbind1_next.setEnabled(true);
					}
				}else{
					Toast.makeText(AccountSafeUnBindActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
					but_safeunbind1_next.setEnabled(true);
				}
				break;
				//手机认证结果
			case ReqCustomLoginEvent.GET_CUSTOM_MOBILEBIND_EVENT:
				RspMobileBindEvt mobilebindRspEvt = (RspMobileBindEvt)msg.obj;
				// isValidResult false means the request itself failed; the code check below then
				// tells acceptance apart from rejection.
				if(mobilebindRspEvt.isValidResult()){
					//认证结果成功，并跳回到账号安全界面
					if("1".equals(mobilebindRspEvt.code)){
						Toast.makeText(AccountSafeUnBindActivity.this, "手机认证成功!", Toast.LENGTH_SHORT).show();
						//保存手机号，已认证
						ActivityUtil.savePreference(AccountSafeUnBindActivity.this,"cuslogin_mydata_data_mobileBind", true);
						ActivityUtil.savePreference(AccountSafeUnBindActivity.this,"cuslogin_mydata_data_mobile", mobile);
						//退出该界面回到账号安全界面
						finishActivity();
					}else{
						Toast.makeText(AccountSafeUnBindActivity.this, "手机认证失败："+mobilebindRspEvt.message, Toast.LENGTH_SHORT).show();
						but_safeunbind2_ok.setEnabled(true);
					}
				}else{
					Toast.makeText(AccountSafeUnBindActivity.this, "网络请求失败!", Toast.LENGTH_SHORT).show();
					but_safeunbind2_ok.setEnabled(true);
				}
				break;
			default:
				break;
			}
		}
	};
	private void showProgressDialog() {
		// A new dialog is made on each call; dismissProgressDialog nulls the field, so a second
		// reply finds nothing to dismiss.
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
