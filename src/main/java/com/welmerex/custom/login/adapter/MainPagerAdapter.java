/*
 * Pages through a fixed list of prebuilt views: each page's object is the View itself, added to
 * the container when needed and removed when the pager drops it.
 */
package com.welmerex.custom.login.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 主界面各页（快捷菜单、消息、各菜单页）的翻页适配器
 */
public class MainPagerAdapter extends PagerAdapter {

	private List<View> views;

	public MainPagerAdapter(List<View> views, Activity activity) {
		this.views = views;
	}

	@Override
	public int getCount() {
		// A null list yields zero pages.
		return views != null ? views.size() : 0;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(views.get(position));
		return views.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because instantiateItem returns the very view it added.
		return view == object;
	}
}
