/*
 * Lays out every adapter item in a single horizontal row and lets the user drag the row sideways
 * and tap items. A drag adds the gesture's horizontal distance to mOffset and requests layout.
 * onLayout then rebuilds all children from the adapter, clamps mOffset against the total content
 * width, and places the children left to right starting at x = -mOffset. Adapter changes reach the
 * view through the registered observer, which also only requests layout. Taps are hit-tested
 * against the current children and reported through performItemClick.
 */
package com.wellavan.lightapp.kehu.share.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向排列的列表（已选人员条）：各项从左到右排开，可左右拖动，单击触发 OnItemClickListener。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private int mOffset = 0;//向左滚动的距离
	/**
	 * Sum of the measured widths of all children from the latest layout pass. It is recomputed
	 * each time and used only to bound mOffset.
	 */
	private int mContentWidth = 0;
	private GestureDetector mGesture;

	/**
	 * Any adapter change, including invalidation, just triggers a full relayout, which re-creates
	 * every child.
	 */
	private DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true from onDown is needed for the detector to go on and report
				// scrolls and taps for this gesture.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the previous x minus the current x, so dragging left makes it
				// positive and reveals items further right. The value is not clamped here;
				// onLayout clamps it.
				mOffset += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				// Child index i equals the adapter position, because onLayout adds exactly one
				// child per adapter item, in order.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A newly set adapter starts scrolled back to its first item.
		mOffset = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every layout pass discards all children and asks the adapter for fresh views, with no
		// convertView to reuse.
		removeAllViewsInLayout();
		if (mAdapter == null) {
			return;
		}
		int height = bottom - top;
		// 先测量全部子项，得到内容宽度后再限定滚动范围
		View[] views = new View[mAdapter.getCount()];
		mContentWidth = 0;
		for (int i = 0; i < views.length; i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = child.getLayoutParams();
			if (params == null) {
				// Items that have no layout params default to wrap-content width and full height.
				params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			}
			addViewInLayout(child, -1, params, true);
			child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			mContentWidth += child.getMeasuredWidth();
			views[i] = child;
		}
		// Example: 500 px of content in a 300 px view gives maxOffset 200, so an offset of 250
		// becomes 200 and -30 becomes 0. Content narrower than the view gives 0, so it cannot
		// scroll.
		int maxOffset = Math.max(0, mContentWidth - (right - left));
		mOffset = Math.max(0, Math.min(mOffset, maxOffset));
		int x = -mOffset;
		for (View child : views) {
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			// Each child is centred vertically. A child taller than the view gets a negative y.
			int y = (height - h) / 2;
			child.layout(x, y, x + w, y + h);
			x += w;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The parent dispatch runs first so children still receive the event, but the detector
		// also sees every event, and its result decides whether the gesture continues.
		super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev);
	}
}
