package com.welmerex.gaea.client.core.view;

import java.util.ArrayList;

import android.content.Context;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.core.event.Module;
import com.welmerex.gaea.client.core.event.OpenPageEvent;
import com.welmerex.gaea.client.html.HtmlPage;

/** Stand-in for the gaea page engine's window manager: opening a page records it; nothing is rendered. */
public class WinManagerModule extends Module {

	private ArrayList<Window> windows_ = new ArrayList<Window>();

	@Override
	public void aSend(int type, EventObj evt, Context context) {
		if (evt instanceof OpenPageEvent) {
			OpenPageEvent open = (OpenPageEvent) evt;
			Window win = getActiveWindow();
			if (open.isNewWindow_ || win == null) {
				win = new Window();
				windows_.add(win);
			}
			win.activePage_ = new HtmlPage(open.appId, context);
		}
	}

	public Window getActiveWindow() {
		return windows_.isEmpty() ? null : windows_.get(windows_.size() - 1);
	}

	public void closeAll() {
		windows_.clear();
	}
}
