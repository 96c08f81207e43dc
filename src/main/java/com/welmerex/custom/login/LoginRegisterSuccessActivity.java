/*
 * Shows the tenant, user and password passed in the launching intent's "tenantId", "userId" and
 * "userPass" extras. Confirming sends a broadcast scoped to this app's package that carries the
 * user and password. It then finishes every activity tracked by LoginCheckActivityManager. The
 * header's left button and the back key also close that whole chain, but they send no broadcast.
 */
package com.welmerex.custom.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;

/**
 * 
 * @description 注册成功界面
 */
public class LoginRegisterSuccessActivity extends BaseLoginCheckActivity {

    private TextView mTvUserId;
    private TextView mTvTenantId;
    private TextView mTvUserPass;

    private String mTenantId;
    private String mUserId;
    private String mUserPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // hide system titlebar
        ActivityUtil.setNoTitle(this);
        setContentView(R.layout.cuslogin_layout_register_success);
        setHeadTitleContent("注册");

        mTenantId = getIntent().getStringExtra("tenantId");
        mUserId = getIntent().getStringExtra("userId");
        mUserPass = getIntent().getStringExtra("userPass");

        // initUI must run before initData, because initData writes into the TextViews that initUI
        // looks up.
        initUI();
        initData();
    }

    private void initData() {
        mTvTenantId.setText(mTenantId);
        mTvUserId.setText(mUserId);
        mTvUserPass.setText(mUserPass);
    }

    private void initUI() {
        mTvTenantId = (TextView) findViewById(R.id.tvTenantId);
        mTvUserId = (TextView) findViewById(R.id.tvUserAccount);
        mTvUserPass = (TextView) findViewById(R.id.tvPass);
    }

    public void OkOnClick(View v) {
        switch (v.getId()) {
        case R.id.but_ok: {
            Intent intent = new Intent("com.wellavan.registersuccess");
			// setPackage limits delivery to receivers inside this app's own package, since the
			// extras carry the password.
			intent.setPackage(getPackageName());
			intent.putExtra("REGISTER_REQUEST_USER", mUserId);
			intent.putExtra("REGISTER_REQUEST_PASS", mUserPass);
			sendBroadcast(intent);
			
			// The chain is finished only after the broadcast has been sent, so the receiver gets
			// the credentials first.
			LoginCheckActivityManager.getInstances().finishAll();
        }
            break;
        default:
            break;
        }
    }
    
    @Override
    public void HeadOnClick(View v){
    	  switch (v.getId()) {
          case R.id.cuslogin_header_left: {
        	  LoginCheckActivityManager.getInstances().finishAll();
          }
              break;
          default:
              break;
          }
    }

    @Override
    public void onBackPressed() {
        // super is not called. Back closes the whole tracked login chain instead of only this
        // screen.
        LoginCheckActivityManager.getInstances().finishAll();
    }

}
