/*
 * Lists the installed security apps that CusloginUtil.getSafeApps reports, keyed by short strings,
 * and offers a setup guide for each. The layout holds a fixed row for each of seven keys; a row is
 * filled with the app's icon and name and made visible only when its key is in the map. The public
 * handlers that take a View each pass their key to startGuide, which builds a guide URL from the
 * key, that app's versionName and the client series number, and opens LoginForbitGuideActivity.
 * When no app is found, a WebView loads a general guide page instead and a progress dialog stays
 * up until loading reaches 100.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welmerex.custom.login.model.SoftAppInfo;
import com.welmerex.custom.login.util.CusloginUtil;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;

import java.util.HashMap;
import java.util.Iterator;

/**
 * @功能描述
 * 防止系统后台杀应用功能
 */
public class LoginSoftforbitActivity extends Activity{

    /**
     * Non-null only while the loading dialog is showing; dismissProgressDialog nulls it, so a
     * second dismiss does nothing.
     */
    private CustomDialog progressDialog;
    /**
     * Set in initView and read again by startGuide when a row is tapped.
     */
    private HashMap<String, SoftAppInfo> appHashmap;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_layout_safesoftlist);
		initView();		
	}
	
	private void initView(){
	    //返回按钮
	    RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
	    back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                back();
            }
        });
	    TextView cuslogin_header_title = (TextView) findViewById(R.id.cuslogin_header_title);
	    ImageView img_right = (ImageView) findViewById(R.id.cuslogin_header_image2);
	    // This screen has no action on the right side of the header, so that image is hidden.
	    img_right.setVisibility(View.GONE);
	    
	    RelativeLayout relayout_lbeguide = (RelativeLayout) findViewById(R.id.id_relay_lbeguide);
	    ImageView img_lbe = (ImageView) findViewById(R.id.id_img_lbe);
        TextView tv_lbe = (TextView) findViewById(R.id.id_tv_lbe);
        
        RelativeLayout relayout_tencentguide = (RelativeLayout) findViewById(R.id.id_relay_tencentguide);
        ImageView img_tencent = (ImageView) findViewById(R.id.id_img_tencent);
        TextView tv_tencent = (TextView) findViewById(R.id.id_tv_tencent);
        
        RelativeLayout relayout_kingsoftguide = (RelativeLayout) findViewById(R.id.id_relay_kingsoftguide);
        ImageView img_kingsoft = (ImageView) findViewById(R.id.id_img_kingsoft);
        TextView tv_kingsoft = (TextView) findViewById(R.id.id_tv_kingsoft);
        
        RelativeLayout relayout_baiduguide = (RelativeLayout) findViewById(R.id.id_relay_baiduguide);
        ImageView img_baidu = (ImageView) findViewById(R.id.id_img_baidu);
        TextView tv_baidu = (TextView) findViewById(R.id.id_tv_baidu);
        
        RelativeLayout relayout_qihuguide = (RelativeLayout) findViewById(R.id.id_relay_qihuguide);
        ImageView img_qihu = (ImageView) findViewById(R.id.id_img_qihu);
        TextView tv_qihu = (TextView) findViewById(R.id.id_tv_qihu);
        
        RelativeLayout relayout_xiaomiguide = (RelativeLayout) findViewById(R.id.id_relay_xiaomiguide);
        ImageView img_xiaomi = (ImageView) findViewById(R.id.id_img_xiaomi);
        TextView tv_xiaomi = (TextView) findViewById(R.id.id_tv_xiaomi);
        
        RelativeLayout relayout_huaweiguide = (RelativeLayout) findViewById(R.id.id_relay_huaweiguide);
        ImageView img_huawei = (ImageView) findViewById(R.id.id_img_huawei);
        TextView tv_huawei = (TextView) findViewById(R.id.id_tv_huawei);
        TextView tv_forbithint = (TextView) findViewById(R.id.id_tv_forbithint);
        
        ScrollView scrollview_softlist = (ScrollView)findViewById(R.id.id_scrollview_softlist);	    
	    WebView webview_guide = (WebView) findViewById(R.id.id_webview_giude);
	    
	    appHashmap = CusloginUtil.getSafeApps(this);
	    
	    // A null map and an empty map both lead to the web guide branch.
	    if(appHashmap != null && !appHashmap.isEmpty()){
            cuslogin_header_title.setText("安全软件列表");
            tv_forbithint.setText(getString(R.string.cuslogin_softforbit_hint));
            scrollview_softlist.setVisibility(View.VISIBLE);
            webview_guide.setVisibility(View.GONE);
            
            // Each entry is matched against the seven known keys. Unknown keys are skipped, and
            // the row of any key missing from the map keeps the visibility the layout gives it.
            Iterator<HashMap.Entry<String, SoftAppInfo>> iter =appHashmap.entrySet().iterator();  
            while (iter.hasNext()) {  
                HashMap.Entry<String, SoftAppInfo> entry = iter.next();  
                String key = entry.getKey();  
                SoftAppInfo tmpInfo = entry.getValue(); 
                
                // Each match ends with continue, so once a key matches, the later comparisons for
                // that entry are skipped.
                if("xiaomi".equals(key)){
                    img_xiaomi.setImageDrawable(tmpInfo.appIcon);
                    tv_xiaomi.setText(tmpInfo.appName);
                    relayout_xiaomiguide.setVisibility(View.VISIBLE);
                    continue;
                }
                
                if("lbe".equals(key)){
                    img_lbe.setImageDrawable(tmpInfo.appIcon);
                    tv_lbe.setText(tmpInfo.appName);
                    relayout_lbeguide.setVisibility(View.VISIBLE);
                    continue;
                }
                
                if("tencent".equals(key)){
                    img_tencent.setImageDrawable(tmpInfo.appIcon);
                    tv_tencent.setText(tmpInfo.appName);
                    relayout_tencentguide.setVisibility(View.VISIBLE);
                    continue;
                }
                
                if("kingsoft".equals(key)){
                    img_kingsoft.setImageDrawable(tmpInfo.appIcon);
                    tv_kingsoft.setText(tmpInfo.appName);
                    relayout_kingsoftguide.setVisibility(View.VISIBLE);
                    continue;
                }
                
                if("baidu".equals(key)){
                    img_baidu.setImageDrawable(tmpInfo.appIcon);
                    tv_baidu.setText(tmpInfo.appName);
                    relayout_baiduguide.setVisibility(View.VISIBLE);
                    continue;
                }
                
                if("qihu".equals(key)){
                    img_qihu.setImageDrawable(tmpInfo.appIcon);
                    tv_qihu.setText(tmpInfo.appName);
                    relayout_qihuguide.setVisibility(View.VISIBLE);
                    continue;
                }
                
                if("huawei".equals(key)){
                    img_huawei.setImageDrawable(tmpInfo.appIcon);
                    tv_huawei.setText(tmpInfo.appName);
                    relayout_huaweiguide.setVisibility(View.VISIBLE);
                    continue;
                }
                
            }  
        }else{
            cuslogin_header_title.setText("自启动设置步骤");
            tv_forbithint.setText(getString(R.string.cuslogin_softforbit_notscope_hint));
            
            scrollview_softlist.setVisibility(View.GONE);
            webview_guide.setVisibility(View.VISIBLE);
            showProgressDialog();
            
            WebSettings webSettings = webview_guide.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginsEnabled(true);
            // Scripts and DOM storage are on for the guide page, while file access stays off.
            webSettings.setAllowFileAccess(false);
            webSettings.setDomStorageEnabled(true);
            webSettings.setSupportZoom(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setDefaultTextEncodingName("utf-8");
            
            webview_guide.setWebChromeClient(new WebChromeClient() {
                public void onProgressChanged(WebView view, int progress) {
                    // Activity.setProgress takes 0 to 10000 and WebView reports 0 to 100, so the
                    // value is scaled by 100; for example, 50 becomes 5000.
                    LoginSoftforbitActivity.this.setProgress(progress * 100);
                    // The dialog is closed only when loading reaches 100.
                    if (progress == 100) {
                        dismissProgressDialog();
                    }
                }
            });
            
            webview_guide.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the link in the same WebView and returning true keeps navigation
                    // inside this screen instead of handing the link to another app.
                    view.loadUrl(url);
                    return true;
                }
    
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
    
            });
            // The fallback page is requested with s=qihu, an empty v value and the client series
            // number.
            String url = "http://guide.vendor.example/?s=qihu&v=&c=gaeaclient-android-"+Global.getGlobal().getSeriesNum();
            webview_guide.loadUrl(url);
        }
	}
	
	private void showProgressDialog() {
		progressDialog = new CustomDialog(this);
		// The dialog shows no text.
		progressDialog.setMessage("");	
		progressDialog.show(false);
	}

	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Public methods that take one View, the signature Android uses for click handlers named in a
	 * layout; each passes its row's key to startGuide.
	 */
	public void lbeguide(View view){
	    startGuide("lbe");
	}
	
	public void tencentguide(View view){
	    startGuide("tencent");
    }
	
	public void kingsoftguide(View view){
	    startGuide("kingsoft");
    }
	
	public void baiduguide(View view){
        startGuide("baidu");
    }
	
	public void qihuguide(View view){
        startGuide("qihu");
    }
	
	public void xiaomiguide(View view){
        startGuide("xiaomi");
    }
	
	public void huaweiguide(View view){
        startGuide("huawei");
    }
	
    private void startGuide(String type){
        // A row is made visible only when its key is in appHashmap, so a handler reached from a
        // visible row finds an entry.
        SoftAppInfo softappinfo = appHashmap.get(type);
        
        // For example, key "lbe" with versionName V gives s=lbe&v=V&c=gaeaclient-android- followed
        // by the series number.
        String url = "http://guide.vendor.example/?s="+type+"&v="+softappinfo.versionName+"&c=gaeaclient-android-"+Global.getGlobal().getSeriesNum();
        Intent it = new Intent(LoginSoftforbitActivity.this, LoginForbitGuideActivity.class);
        // The guide screen receives the URL as "guideurl" and the app name as "title".
        it.putExtra("guideurl", url);
        it.putExtra("title", softappinfo.appName);
        startActivity(it);
        // Applied right after startActivity so the guide slides in from the right.
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }
    
    private void back(){
    	finish();
    	// The reverse slide is applied right after finish, so the screen leaves toward the right.
    	overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
    
    @Override
    public void onBackPressed() {
    	// super.onBackPressed closes the activity, and back() then adds the same slide-out
    	// animation that the header's back button uses.
    	super.onBackPressed();
    	back();
    }
}
