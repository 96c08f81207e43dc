/*
 * Shows a screen with one on/off image each for Sina Weibo and QQ Weibo authorization,
 * initialising Frontia with the app key on creation and then reading each platform's state into a
 * flag and its image. Tapping an image either starts OAuth authorization through the shared
 * AuthListener or clears the stored authorization. AuthListener sets the current account and
 * refreshes the images on success, and shows an alert on failure. The two flags change only in
 * updateAuthButtonState, so it runs after every change to keep the next tap choosing correctly.
 */
package com.welmerex.baidushare;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.FrontiaUser;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaAuthorizationListener;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.imobii.client.R;

/**
 * 授权界面
 */
public class AuthorizeActivity extends Activity implements  OnClickListener{
    /**
     * Set only after Frontia.init in onCreate; every auth method dereferences it.
     */
    private FrontiaAuthorization mAuthorization;
    private AuthListener mAuthListener;
    /**
     * Cached authorization state that decides whether a tap authorizes or clears; refreshed only
     * by updateAuthButtonState.
     */
    private boolean issinaOauth;
    private boolean isqqOauth;
	private ImageView sinaOauthView;
	private ImageView qqOauthView;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_layout_authorize);
		RelativeLayout back = (RelativeLayout) findViewById(R.id.cuslogin_header_left);
        back.setOnClickListener(this);
        TextView title=(TextView)findViewById(R.id.cuslogin_header_title);
        title.setText("分享帐号管理");
        // One listener instance serves the authorize calls of both platforms.
        mAuthListener = new AuthListener();
        sinaOauthView = (ImageView)findViewById(R.id.sinaAuth);
        sinaOauthView.setOnClickListener(this);
        qqOauthView = (ImageView)findViewById(R.id.qqAuth);
        qqOauthView.setOnClickListener(this);
        
        // These two lines must stay before updateAuthButtonState, which reads mAuthorization.
        Frontia.init(this.getApplicationContext(), getString(R.string.key_baidu));
        mAuthorization = Frontia.getAuthorization();
        updateAuthButtonState();
    }
    
    private void updateAuthButtonState() {
        // Example: Sina authorized and QQ not gives issinaOauth true (on image) and isqqOauth
        // false (off image).
        issinaOauth = mAuthorization.isAuthorizationReady(FrontiaAuthorization.MediaType.SINAWEIBO.toString());
        this.setImageview(sinaOauthView, issinaOauth);
        
        isqqOauth = mAuthorization.isAuthorizationReady(FrontiaAuthorization.MediaType.QQWEIBO.toString());
        this.setImageview(qqOauthView, isqqOauth);
    }
    
    /**
     * Picks the "on" drawable for an authorized platform, otherwise the "off" drawable.
     */
    private void setImageview(ImageView imgView,boolean isAuthorited){
    	if(isAuthorited){
    		imgView.setImageResource(R.drawable.cuslogin_setcamera_on);
    	}else{
    		imgView.setImageResource(R.drawable.cuslogin_setcamera_off);
    	}
    }
  
    public void auth_sinaweibo(View v) {
        // When not authorized, authorization starts and the outcome arrives later in
        // mAuthListener; the flags are not touched here.
        if (!issinaOauth) {
            mAuthorization.authorize(this, FrontiaAuthorization.MediaType.SINAWEIBO.toString(), mAuthListener); // oauth2认证登陆
        } else {
            // Only when clearing reports true are the current account reset and the images
            // refreshed; false leaves everything as it was.
            if (mAuthorization.clearAuthorizationInfo(FrontiaAuthorization.MediaType.SINAWEIBO.toString())) {
                Frontia.setCurrentAccount(null);
                updateAuthButtonState();
            }
        }
    }

    public void auth_qqweibo(View v) {
        // Same toggle as the Sina method, applied to QQ Weibo.
        if (!isqqOauth) {
            mAuthorization.authorize(this, FrontiaAuthorization.MediaType.QQWEIBO.toString(), mAuthListener); // oauth2认证登陆
        } else {
            if (mAuthorization.clearAuthorizationInfo(FrontiaAuthorization.MediaType.QQWEIBO.toString())) {
                Frontia.setCurrentAccount(null);
                updateAuthButtonState();
            }
        }
    }

    /**
     * Built lazily on the first alert and reused afterwards.
     */
    private AlertDialog mAlertDialog;
    private Handler handler = new Handler();

    private void showAlert(final int rId, final String msg) {
        // Posting through the handler lets listener callbacks show the dialog from the thread the
        // handler was created on.
        handler.post(new Runnable(){
            public void run() {
                if (!isFinishing()) {
                    if (null == mAlertDialog) {
                        mAlertDialog = new AlertDialog.Builder(AuthorizeActivity.this)
                                .setPositiveButton(R.string.ok, null).create();
                        mAlertDialog.setTitle(rId);
                        mAlertDialog.setIcon(android.R.drawable.ic_dialog_info);
                        mAlertDialog.setMessage(msg);
                        mAlertDialog.show();
                    } else if (null != mAlertDialog && !mAlertDialog.isShowing()) {
                        mAlertDialog.setTitle(rId);
                        mAlertDialog.setMessage(msg);
                        mAlertDialog.show();
                    }
                }
            }
        });
    }
    /**
     * Receives the result of an authorize call for either platform.
     */
    private class AuthListener implements FrontiaAuthorizationListener.AuthorizationListener {
        @Override
        public void onCancel() {
            Log.d("authorized oncancel");
        }

        @Override
        public void onFailure(int errorcode, String errormess) {
            Log.d("authorized onerror errorcode:" + errorcode + " errormess:" + errormess);
            showAlert(R.string.authorized_failed, "errorcode:" + errorcode + " errormess:" + errormess);
        }

        @Override
        public void onSuccess(FrontiaUser result) {
            Log.d("authorized onComplete");
            // Storing the user and refreshing the flags means the next tap on that image clears
            // the authorization instead.
            Frontia.setCurrentAccount(result);
            Toast.makeText(AuthorizeActivity.this, R.string.authorized_success, Toast.LENGTH_SHORT).show();
            updateAuthButtonState();
        }
    }
	@Override
	public void onClick(View v) {
		// Dispatches by view id; the header's left area closes the screen.
		switch (v.getId()) {
		case R.id.cuslogin_header_left:
			finish();
			break;
		case R.id.sinaAuth:
			auth_sinaweibo(v);
			break;
		case R.id.qqAuth:
			auth_qqweibo(v);
			break;
		default:
			break;
		}
	}

}
