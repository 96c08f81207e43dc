package com.welmerex.gaea.client.base.engine.view;

import android.content.Context;

import com.welmerex.gaea.client.html.HtmlPage;

/** Stand-in for the gaea page engine's page view adapter; it keeps the page, draws nothing. */
public class HtmlPageViewAdapter {

	private Context context_;
	private HtmlPage page_;

	public HtmlPageViewAdapter(Context context) {
		context_ = context;
	}

	public void setPage(HtmlPage page) {
		page_ = page;
	}
}
