/*
 * Builds the intro pager: three page views are inflated in order and handed to GuidePagerAdapter.
 * The adapter receives the intent's flag before the ViewPager is given the adapter.
 */
package com.welmerex.custom.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.welmerex.custom.login.adapter.GuidePagerAdapter;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能引导页：三页介绍，最后一页的"开始使用"进入登录界面。
 * 从"关于我们"打开时（ABOUT_INTRODUCE 为 true）只关闭本界面。
 */
public class LoginGuideActivity extends Activity {

	private ViewPager vPager;
	private GuidePagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cuslogin_guide);

		LayoutInflater inflater = LayoutInflater.from(this);
		// The order of views in this list is the order the user swipes through.
		List<View> views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.cuslogin_guideitem_one, null));
		views.add(inflater.inflate(R.layout.cuslogin_guideitem_two, null));
		views.add(inflater.inflate(R.layout.cuslogin_guideitem_three, null));

		adapter = new GuidePagerAdapter(views, this);
		// Defaults to false when the extra is missing; it is set before setAdapter, so it is in
		// place before the pager creates any page.
		adapter.isOpenAboutMe = getIntent().getBooleanExtra("ABOUT_INTRODUCE", false);

		vPager = (ViewPager) findViewById(R.id.vPager);
		vPager.setAdapter(adapter);
	}
}
