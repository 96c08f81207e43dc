/*
 * Shows a web page full screen with a close button. onCreate builds the layout in code: a WebView
 * that fills the screen, with an exit icon pinned to the top-right corner above it. It then
 * configures the WebView and loads the "openurl" extra, passed through
 * CusloginUtil.convertOpenUrl, with an auth-code header taken from the stored "_token" preference.
 * Tapping the icon finishes the activity.
 */
package com.wellavan.lightapp.cockpit;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;

import java.util.HashMap;

/**
 * 驾驶舱全屏显示：整屏 WebView 打开 openurl（已带 time 与 fullscreen=true），右上角按钮退出全屏。
 */
public class CockpitFullDetailActivity extends Activity implements View.OnClickListener {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		ActivityUtil.setFullscreen(this);

		FrameLayout root = new FrameLayout(this);
		webView = new WebView(this);
		root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		ImageView img_exit = new ImageView(this);
		img_exit.setImageResource(R.drawable.mc_icon_exitfullscreen);
		img_exit.setOnClickListener(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
		// 10 dp converted to pixels for the current screen density, then used as the margin on all
		// four sides.
		int margin = Utils.dp2px(this, 10);
		lp.setMargins(margin, margin, margin, margin);
		// Added after the WebView, so the FrameLayout draws the icon on top of the page.
		root.addView(img_exit, lp);
		setContentView(root);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		// Every link the page follows is loaded into this same WebView instead of being handed to
		// another app. These later loads are sent without the auth-code header, so only the first
		// request carries it.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});

		String openurl = getIntent().getStringExtra("openurl");
		HashMap<String, String> headers = new HashMap<String, String>();
		// When no token is stored, the header is still sent, with an empty value.
		headers.put("auth-code", ActivityUtil.getPreference(this, "_token", ""));
		webView.loadUrl(CusloginUtil.convertOpenUrl(openurl), headers);
	}

	@Override
	public void onClick(View v) {
		// The exit icon is the only view using this listener, so any click here closes the screen.
		finish();
	}
}
