/*
 * Clickable text span that opens CockpitMainActivity with its url and title as extras, and draws
 * the text in the paint's link color without underline.
 */
package com.welmerex.dailyreport.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.wellavan.lightapp.cockpit.CockpitMainActivity;

/**
 * UrlSpan自定义实现
 */
public class MyURLSpan extends ClickableSpan {

	private Context mContext;
	private String mUrl;
	private String mTitle;
	
	public MyURLSpan(Context context, String url, String title) {
		this.mContext = context;
		this.mUrl = url;
		this.mTitle = title;
	}

	@Override
	public void onClick(View widget) {
		Intent it = new Intent(mContext, CockpitMainActivity.class);
		it.putExtra("openurl", mUrl);
		it.putExtra("title", mTitle);
		mContext.startActivity(it);
	}
	
	@Override
	public void updateDrawState(TextPaint ds) {
		ds.setColor(ds.linkColor);
		ds.setUnderlineText(false);//去掉下划线
	}
}
