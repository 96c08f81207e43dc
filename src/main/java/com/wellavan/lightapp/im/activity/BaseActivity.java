/*
 * Base for the chat screens: after the normal onCreate it removes the system title bar, since each
 * layout draws its own top bar.
 */
package com.wellavan.lightapp.im.activity;

import android.app.Activity;
import android.os.Bundle;

import com.welmerex.gaea.client.util.ActivityUtil;

/**
 * 即时通讯界面的基类：界面自带顶栏，不显示系统标题栏
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
	}
}
