/*
 * Reuses the parent web screen with its own layout, a fixed header title, and the page address
 * from the loadurl extra.
 */
package com.welmerex.custom.login.fragment.activity;

import com.welmerex.custom.login.LoginForbitGuideActivity;
import com.welmerex.imobii.client.R;

/**
 * 使用帮助网页，地址取 loadurl
 */
public class UseHelpActivity extends LoginForbitGuideActivity {

	@Override
	protected void showPage() {
		show(R.layout.cuslogin_layout_usehelp, R.id.id_webview_usehelp, "使用帮助",
				getIntent().getStringExtra("loadurl"));
	}
}
