/*
 * Shows the find-password menu, which has a header with a back control and three option rows, and
 * sends each tap to the matching screen. init must run after setContentView so the views it looks
 * up exist, and the back control and every row share this activity's onClick.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;

/** 找回密码界面 */
public class LoginForgetpassActivity extends Activity implements View.OnClickListener {
	
	private RelativeLayout tv_back;
	private LinearLayout forgetpass_linear1,forgetpass_linear2,forgetpass_linear3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		this.setContentView(R.layout.cuslogin_forgetpass);
		init();
	}

	private void init() {
		tv_back = (RelativeLayout)this.findViewById(R.id.cuslogin_header_left);
		tv_back.setOnClickListener(this);
		
		TextView title = (TextView)this.findViewById(R.id.cuslogin_header_title);
		title.setText("找回密码");
		
		forgetpass_linear1 = (LinearLayout)this.findViewById(R.id.forgetpass_linear1);
		forgetpass_linear1.setOnClickListener(this);
		forgetpass_linear2 = (LinearLayout)this.findViewById(R.id.forgetpass_linear2);
		forgetpass_linear2.setOnClickListener(this);
		forgetpass_linear3 = (LinearLayout)this.findViewById(R.id.forgetpass_linear3);
		forgetpass_linear3.setOnClickListener(this);
		
		
	}

	/**
	 * Dispatches on view id: back finishes this screen, the first row opens phone recovery, the
	 * second opens information recovery and the third opens the method-3 screen, with this menu
	 * staying on the back stack beneath them.
	 */
	@Override
	public void onClick(View v) {
		Intent phoneintent;
		Intent infointent ;
		switch (v.getId()) {
		case R.id.cuslogin_header_left:
			//返回
			finish();
			break;
		case R.id.forgetpass_linear1:
			//通过手机找回
			phoneintent = new Intent(this,LoginPassByPhoneActivity.class);
			startActivity(phoneintent);
			break;
		case R.id.forgetpass_linear2:
			//通过信息找回
			infointent = new Intent(this,LoginPassByInfoActivity.class);
			startActivity(infointent);
			break;
		case R.id.forgetpass_linear3:
			startActivity(new Intent(this, LoginFindPassMethod3Activity.class));
			break;
		default:
			break;
		}
	}
}
