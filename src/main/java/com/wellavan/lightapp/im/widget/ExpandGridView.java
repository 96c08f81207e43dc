/*
 * GridView that measures tall enough for all its rows instead of scrolling, and reports a finger
 * lift on empty space to an optional listener.
 */
package com.wellavan.lightapp.im.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * 展开全部行的GridView（放在滚动页面中），点到空白处时通知监听者
 */
public class ExpandGridView extends GridView {
	private OnTouchBlankPositionListener onTouchBlankPositionListener;

	public ExpandGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTouchBlankPositionListener(OnTouchBlankPositionListener listener) {
		onTouchBlankPositionListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large bound lets the grid take the full height of its rows; the
		// value is shifted right by two because the top two bits of a measure spec hold the mode.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP outside every item counts; the listener's return value is returned as is,
		// and GridView's own handling is skipped for that event.
		if (onTouchBlankPositionListener != null && event.getAction() == MotionEvent.ACTION_UP
				&& pointToPosition((int) event.getX(), (int) event.getY()) == INVALID_POSITION) {
			return onTouchBlankPositionListener.onTouchBlankPosition();
		}
		return super.onTouchEvent(event);
	}

	public interface OnTouchBlankPositionListener {
		boolean onTouchBlankPosition();
	}
}
