package com.welmerex.gaea.client.html.view;

import java.util.ArrayList;

/** Stand-in for the gaea page engine's menu bar; only its menu entry model is used. */
public class MenuBarView {

	public static class MainMenuData {
		public String caption_;
		public String onclick_ = "";
		public String target_;
		public ArrayList<MainMenuData> subMenuDatas;
	}
}
