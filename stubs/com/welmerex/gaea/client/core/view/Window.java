package com.welmerex.gaea.client.core.view;

import java.util.HashMap;

import com.welmerex.gaea.client.html.HtmlPage;

/** Stand-in for the gaea page engine's window: a session map and the page it shows. */
public class Window {

	public HashMap<String, String> stringSession_ = new HashMap<String, String>();

	HtmlPage activePage_;

	public HtmlPage getActivePage() {
		return activePage_;
	}
}
