/*
 * Side-menu container: the child with id menu starts hidden and is shown above the content by
 * openPane. While the pane is open, a press to the right of the menu is intercepted and the
 * release closes it. Every event that reaches this layout while it is open is consumed, so the
 * content does not receive it. While the pane is closed, touches pass through to the content.
 */
package com.welmerex.custom.login.mainview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.welmerex.imobii.client.R;

/**
 * 主界面的侧滑容器：子视图 R.id.menu 为左侧菜单，其余为主体（含可左右翻页的 ViewPager）。
 * 菜单打开时覆盖在主体左侧，点菜单以外的区域关闭；关闭时触摸全部交给主体，翻页不受影响。
 */
public class PagerEnabledSlidingPaneLayout extends FrameLayout {

	private View menuView;
	private boolean open = false;

	public PagerEnabledSlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Without a child with this id, menuView stays null, and open and close only flip the
		// flag.
		menuView = findViewById(R.id.menu);
		if (menuView != null) {
			menuView.setVisibility(View.GONE);
		}
	}

	public boolean isOpen() {
		return open;
	}

	public void openPane() {
		open = true;
		if (menuView != null) {
			menuView.setVisibility(View.VISIBLE);
			// Raises the menu above the content in drawing and touch order.
			menuView.bringToFront();
		}
	}

	public void closePane() {
		open = false;
		if (menuView != null) {
			menuView.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 菜单打开时，点在菜单右侧的主体上只用于关闭菜单
		if (open && menuView != null && ev.getAction() == MotionEvent.ACTION_DOWN
				&& ev.getX() > menuView.getRight()) {
			// Claiming the press sends the rest of this gesture to onTouchEvent instead of the
			// content.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The release closes the pane. A press inside the menu that no menu child consumes also
		// ends up here and closes it.
		if (open && ev.getAction() == MotionEvent.ACTION_UP) {
			closePane();
			return true;
		}
		// While the pane is open, every event is consumed.
		return open || super.onTouchEvent(ev);
	}
}
