/*
 * Root layout of a popup: a touch-down outside every visible child, or the Back key, dismisses the
 * PopupWindow given to setPopWindow. Until that is set, touches and keys pass through unchanged.
 */
package com.welmerex.dailyreport.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

/**
 * 评论弹出框的根布局：点在所有子控件之外或按返回键时关闭所在的 PopupWindow。
 */
public class CustomPopupFrame extends FrameLayout {

	/**
	 * Null until setPopWindow is called, and both dispatch overrides act only when it is set.
	 */
	private PopupWindow popWindow;

	public CustomPopupFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPopWindow(PopupWindow popWindow) {
		this.popWindow = popWindow;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is tested, so a press that starts inside a child and is dragged outside
		// does not dismiss.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && popWindow != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			boolean inChild = false;
			Rect rect = new Rect();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child.getVisibility() != View.VISIBLE) {
					continue;
				}
				// getHitRect gives the child's bounds in this layout's coordinates, the same space
				// as ev.getX and ev.getY.
				child.getHitRect(rect);
				if (rect.contains(x, y)) {
					inChild = true;
					break;
				}
			}
			if (!inChild) {
				popWindow.dismiss();
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the down and the up of Back are consumed, but only the up dismisses, so one press
		// closes the popup once.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && popWindow != null) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				popWindow.dismiss();
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
