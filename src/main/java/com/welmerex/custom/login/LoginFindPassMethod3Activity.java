/*
 * Shows the third find-password screen, only inflating its layout and setting the header title.
 */
package com.welmerex.custom.login;

import android.os.Bundle;

import com.welmerex.imobii.client.R;

/**
 * @title 找回密码（方式3）
 * 
 */
public class LoginFindPassMethod3Activity extends BaseLoginCheckActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cuslogin_layout_find_pass_method3);
		setHeadTitleContent("找回密码");
	}
}
