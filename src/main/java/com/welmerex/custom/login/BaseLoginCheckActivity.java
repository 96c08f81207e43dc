/*
 * Base activity for the login screens: it removes the title bar and registers each instance with
 * LoginCheckActivityManager on creation, passing it to finishActivity on destruction. It also has
 * helpers for the header title and the header's left button.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

/**
 * 登录模块使用的基类
 */
public class BaseLoginCheckActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any subclass calls setContentView, provided the subclass calls
        // super.onCreate first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 把activity放入 LoginCheckActivityManager中管理
        LoginCheckActivityManager.getInstances().addActivity(this);
    }


    /**
     * 设置head部分title内容
     */
    public void setHeadTitleContent(String content) {
        TextView mTvHeadTitle = (TextView) findViewById(R.id.cuslogin_header_title);
        // A layout without the header title makes this a no-op.
        if (mTvHeadTitle != null) {
            mTvHeadTitle.setText(content);
        }
    }

    /**
     * head部分的点击处理，左侧按钮关闭当前界面
     */
    public void HeadOnClick(View v) {
        // Only the left header button is handled; other ids are ignored.
        switch (v.getId()) {
            case R.id.cuslogin_header_left:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The manager is notified before super.onDestroy.
        LoginCheckActivityManager.getInstances().finishActivity(this);
        super.onDestroy();
    }
}
