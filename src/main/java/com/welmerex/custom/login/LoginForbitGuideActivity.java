/*
 * Shows a web page under a header bar and handles going back. Subclasses override showPage to
 * choose the layout, WebView id, title and URL, and show does the shared setup. Back, from the
 * header area or the hardware key, first steps back through the page history. It finishes the
 * activity with a slide animation only when there is no history left.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;

/**
 * 安全软件的设置指南：按 guideurl 打开该软件允许自启动的说明页，标题为软件名
 */
public class LoginForbitGuideActivity extends Activity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		showPage();
	}

	/** 本界面的布局、标题与地址；使用帮助、服务协议等网页界面各自给出 */
	protected void showPage() {
		show(R.layout.cuslogin_layout_forbitguide, R.id.id_webview_forbitguide,
				getIntent().getStringExtra("title"), getIntent().getStringExtra("guideurl"));
	}

	protected void show(int layout, int webViewId, String titleText, String url) {
		setContentView(layout);

		// Every layout passed to show must contain cuslogin_header_left and cuslogin_header_title,
		// or these casts and calls fail on a null view.
		RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back();
			}
		});
		TextView title = (TextView) findViewById(R.id.cuslogin_header_title);
		title.setText(titleText);

		webView = (WebView) findViewById(webViewId);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("utf-8");
		// 页面内的链接仍在本界面打开
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		// A null URL leaves the WebView empty.
		if (url != null) {
			webView.loadUrl(url);
		}
	}

	/**
	 * 网页可后退时先后退，否则关闭界面
	 */
	private void back() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The Back key is always consumed here and routed through back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
