/*
 * Shows a web page in a WebView under a top bar, taking the URL, title and full-screen flag from
 * the launching intent. initView builds the screen and shows a progress dialog, which the chrome
 * client dismisses at 100% progress. It then adds a time parameter to the URL and loads it with an
 * auth-code header read from stored preferences. A same-host link carrying a title parameter opens
 * a new instance of this activity, and any other link loads in place. The right top-bar button
 * opens a full-detail activity with fullscreen=true added to the URL.
 */
package com.wellavan.lightapp.cockpit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class CockpitMainActivity extends Activity implements View.OnClickListener {
	/**
	 * Replaced by the intent extra in initView and extended there with the time parameter; onClick
	 * builds the full-screen URL from that extended value.
	 */
	private String openurl = "";
	private WebView webView;
	private CustomDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(CockpitMainActivity.this);
		setContentView(R.layout.cockpit_layout_main);
    	initView();
    	
    }
	
	
	private void initView()
	{
		
		// Shown before anything loads; only the chrome client's progress callback reaching 100
		// dismisses it.
		showProgressDialog();
		
		openurl=getIntent().getStringExtra("openurl");
		String title = getIntent().getStringExtra("title");
		boolean showFullScreen = getIntent().getBooleanExtra("showFullScreen", false);
		
		ImageView img_back = (ImageView) findViewById(R.id.mc_topbar_img_left);
		img_back.setOnClickListener(this);
		
		ImageView img_fullscreen = (ImageView) findViewById(R.id.mc_topbar_img_right);
		img_fullscreen.setOnClickListener(this);
		
		TextView topBar_tv_center = (TextView) findViewById(R.id.mc_topbar_tv_center);
		if(title != null)
		{
			topBar_tv_center.setText(title);
		}
		else
		{
			// Default title used when the intent carries no title extra.
			topBar_tv_center.setText("管理驾驶舱");
		}
		
		
		// The full-screen button is hidden unless the flag is set; pages opened from in-page links
		// always get the flag set to true.
		if(showFullScreen)
		{
			img_fullscreen.setVisibility(View.VISIBLE);
		}
		else
		{
			img_fullscreen.setVisibility(View.GONE);
		}
		
		webView = (WebView)findViewById(R.id.cockpit_main_id_webview);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginsEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Activity progress runs from 0 to 10000, so the WebView's 0 to 100 scale is
				// multiplied by 100, e.g. 50 becomes 5000.
				CockpitMainActivity.this.setProgress(newProgress * 100);
				if(newProgress==100){
					dismissProgressDialog();
				}
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Both branches return true because the code handles every URL itself, either by
				// starting a new activity or by loading the URL into the same view.
				if(url.contains("title=") && isSameHost(url, view.getUrl()))
				{
					Intent it = new Intent(CockpitMainActivity.this, CockpitMainActivity.class);
					it.putExtra("openurl", url);
					it.putExtra("showFullScreen", true);
					try {
						// Takes the text after the first "title=" up to the next &, then
						// URL-decodes it, e.g. "...?title=Sales%20Report&id=3" gives "Sales
						// Report".
						String titleParam = url.substring(url.indexOf("title=")+6);
						int titleEnd = titleParam.indexOf('&');
						if(titleEnd >= 0)
						{
							titleParam = titleParam.substring(0, titleEnd);
						}
						String title = URLDecoder.decode(titleParam,"utf-8");
						it.putExtra("title", title);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					startActivity(it);
					overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
				}
				else
				{
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		if(!openurl.contains("?"))
		{
			openurl=openurl+"?time="+System.currentTimeMillis();
		}else
		{
			openurl=openurl+"&time="+System.currentTimeMillis();
		}
			final HashMap<String, String> headers = new HashMap<String, String>();
			// An empty string is sent as auth-code when no "_token" preference is stored.
			String auth_code = ActivityUtil.getPreference(CockpitMainActivity.this, "_token", "");
	        headers.put("auth-code", auth_code);
	        webView.loadUrl(CusloginUtil.convertOpenUrl(openurl), headers);
	}
	
	//显示正在查询的对话框
	private void showProgressDialog(){
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}
	
	/**
	 * Returns false when the current URL is null or the new URL has no host; otherwise it compares
	 * the two hosts ignoring case.
	 */
	private boolean isSameHost(String url, String currentUrl) {
		if(currentUrl == null) return false;
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(Uri.parse(currentUrl).getHost());
	}
	
	//销毁正在查询的对话框
	private void dismissProgressDialog(){
		// The null check and reset make repeated calls harmless, since onProgressChanged can
		// report 100 more than once.
		if(progressDialog != null){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mc_topbar_img_left:
			back();
			break;
		case R.id.mc_topbar_img_right:
			Intent it = new Intent(this, com.wellavan.lightapp.cockpit.CockpitFullDetailActivity.class);
			String fullurl;
			if(openurl.contains("?"))
			{
				fullurl=openurl+"&";
			}else
			{
				fullurl=openurl+"?";
			}
			fullurl=fullurl+"fullscreen=true";
			it.putExtra("openurl", fullurl);
			startActivity(it);
			break;

		default:
			break;
		}
	}
	
	private void back() {
		this.finish();
		overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// After the default back handling, back() applies the reverse slide animation.
		back();
	}
}
