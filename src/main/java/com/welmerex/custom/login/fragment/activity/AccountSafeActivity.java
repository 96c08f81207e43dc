/*
 * Shows the account security screen with the phone verification status. The status is read from
 * the "cuslogin_mydata_data_mobileBind" preference, and the screen links to phone binding and
 * password change screens. The label is refreshed when a started-for-result screen returns result
 * code 4001.
 */
package com.welmerex.custom.login.fragment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.custom.login.http.CustomLoginConfig;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;

public class AccountSafeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_layout_accountsafe);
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

		TextView cuslogin_header_title = (TextView) findViewById(R.id.cuslogin_header_title);
		cuslogin_header_title.setText("帐号安全");

		// 设置显示的内容
		setAccountsafeValue();
	}
	/**
	 * 设置手机的认证情况
	 */
	private void setAccountsafeValue() {
		// A missing preference defaults to false, shown as not verified.
		boolean mobileBind = ActivityUtil.getPreference(AccountSafeActivity.this, "cuslogin_mydata_data_mobileBind", false);
		TextView accountsafe_TextView = (TextView) findViewById(R.id.accountsafe_TextView);
		if (accountsafe_TextView != null)
			accountsafe_TextView.setText(mobileBind?"已认证  ":"未认证  ");
	}

	/**手机认证进入认证界面
	 * @param v
	 */
	public void phoneAuth(View v) {
		// The preference is re-read on click; both branches use the same request code, so
		// onActivityResult handles either screen's result alike.
		boolean mobileBind = ActivityUtil.getPreference(this, "cuslogin_mydata_data_mobileBind", false);
		if(mobileBind){
			Intent intent = new Intent(this, AccountSafeBindActivity.class);
			this.startActivityForResult(intent, CustomLoginConfig.LOGIN_CLIENT_ACCOUNT_SAFE_REQUEST_CODE);
		}else {
			Intent intent = new Intent(this, AccountSafeUnBindActivity.class);
			this.startActivityForResult(intent, CustomLoginConfig.LOGIN_CLIENT_ACCOUNT_SAFE_REQUEST_CODE);
		}
	}

	/**
	 * 进入修改密码界面
	 * @param v
	 */
	public void modifypass(View v) {
		Intent intent = new Intent(this,AccountSafeModifyPassActivity.class);
		this.startActivity(intent);
	}

	/**
	 *修改手机号码成功返回，刷新手机认证界面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 4001 refreshes the label; requestCode is not checked, and any other
		// result leaves the text unchanged.
		if (4001 == resultCode)
			setAccountsafeValue();
	}

}
