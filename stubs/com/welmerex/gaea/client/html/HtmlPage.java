package com.welmerex.gaea.client.html;

import android.app.Activity;
import android.content.Context;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.js.JScript;
import com.welmerex.gaea.client.html.model.AttributeLink;

/** Stand-in for the gaea page engine's XHTML page; it is recorded, never rendered. */
public class HtmlPage {

	private static int count_ = 0;

	public String uniqueIdentifier_;
	public String appid_;
	public String pushidentifier_;
	public Context context;
	public JScript js_;
	public boolean previewimage;

	public HtmlPage(String appid, Context context) {
		uniqueIdentifier_ = "page" + (++count_);
		appid_ = appid;
		this.context = context;
		js_ = new JScript(this);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void aSend(short type, EventObj evt, Context context) {
		EventManager.getInstance().getModule(type).aSend(type, evt, context);
	}

	public void handleLinkOpen(AttributeLink link, Object param, boolean flag, Activity activity) {
		// Following page links is the engine's work; this stand-in only runs "script:" actions.
		if (link.onclick_ != null && link.onclick_.startsWith("script:")) {
			js_.parseScript(link.onclick_.substring("script:".length()), false);
		}
	}
}
