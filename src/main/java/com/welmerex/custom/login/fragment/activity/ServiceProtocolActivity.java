/*
 * Reuses the parent web screen with its own layout and WebView id, taking the header title from
 * the title extra and the page from the url extra.
 */
package com.welmerex.custom.login.fragment.activity;

import com.welmerex.custom.login.LoginForbitGuideActivity;
import com.welmerex.imobii.client.R;

/**
 * 服务协议、产品介绍等网页：标题取 title，地址取 url
 */
public class ServiceProtocolActivity extends LoginForbitGuideActivity {

	@Override
	protected void showPage() {
		show(R.layout.cuslogin_layout_serviceprotocol, R.id.id_webview_serviceprotocol, getIntent().getStringExtra("title"),
				getIntent().getStringExtra("url"));
	}
}
