package com.welmerex.gaea.client.html.view;

import android.content.Context;
import android.view.ViewGroup;

import com.welmerex.gaea.client.core.event.EventManager;
import com.welmerex.gaea.client.core.view.WinManagerModule;
import com.welmerex.gaea.client.core.view.Window;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.html.model.AttributeSet;
import com.welmerex.gaea.client.html.model.Element;

/** Stand-in for the gaea page engine's widget base (not android.view.View); no CSS is parsed. */
public abstract class View {

	private static int nextViewId_ = 0;

	public static class Size {
		public int width_;
		public int height_;
	}

	/** Style of the widget; with no CSS every query gives its default. */
	public static class CssTable {
		public int getStyleWidth(int def) {
			return def;
		}

		public int getStyleHeight(int def) {
			return def;
		}

		public String getBackgroundImage() {
			return null;
		}

		public int getBackgroundColor(int def) {
			return def;
		}
	}

	protected Element element_;
	protected Size size = new Size();
	protected CssTable cssTable_ = new CssTable();
	protected ViewGroup.LayoutParams layoutParams_ = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	protected int viewId;
	private String cssClassName_;

	public View(Element elem) {
		element_ = elem;
		viewId = ++nextViewId_;
	}

	public abstract int getPreferredSpan(int axis, Context context);

	public abstract android.view.View getView(Context context);

	public int getAlignment(int axis, int value) {
		return 0;
	}

	public ViewGroup.LayoutParams getLayoutParam() {
		return layoutParams_;
	}

	public String getName() {
		return null;
	}

	public String getID() {
		return null;
	}

	public void release() {
	}

	public AttributeSet getAttributes() {
		return element_.attributes_;
	}

	public String getCssClassName() {
		return cssClassName_;
	}

	public void setCssClassName(String name) {
		cssClassName_ = name;
	}

	/** The page of the active window. */
	public HtmlPage getPage() {
		Window win = ((WinManagerModule) EventManager.getInstance().getModule((short) 0)).getActiveWindow();
		return win == null ? null : win.getActivePage();
	}

	/** Pages have no base URL here, so the path is returned as given. */
	public String getUrlPath(String path) {
		return path;
	}
}
