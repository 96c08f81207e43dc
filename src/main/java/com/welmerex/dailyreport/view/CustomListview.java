/*
 * A ListView with a pull-to-refresh header and a tap-to-load footer. onTouchEvent moves a drag
 * from the top of the list through DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING, and
 * changeHeaderViewByState redraws the header for each state. Releasing past the header height
 * calls the refresh listener, and tapping the footer calls the history listener. Callers end each
 * cycle with onRefreshComplete or onHistoryComplete, which reset the state those calls set.
 */
package com.welmerex.dailyreport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、底部"更多"加载历史的 ListView。构造时加入一个头部（下拉刷新）和一个尾部（更多），
 * 所以数据项的位置比列表位置小 1。
 */
public class CustomListview extends ListView {

	private static final int DONE = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int RELEASE_TO_REFRESH = 2;
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部移出距离之比 */
	private static final int RATIO = 2;

	private LinearLayout headView;
	private ImageView arrowImageView;
	private ProgressBar headProgressBar;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	/**
	 * Natural header height, measured once in init; a top padding of minus this value hides the
	 * header completely.
	 */
	private int headContentHeight;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	private View footView;
	private View footerLl;
	private ProgressBar footProgressBar;
	private TextView footInfoText;

	private int state = DONE;
	/**
	 * isRecored is true while a drag that reached the top of the list is tracked, and startY is
	 * where that drag started. isBack marks a move from release back to pull, so the arrow turns
	 * back.
	 */
	private boolean isRecored;
	private boolean isBack;
	private int startY;
	/**
	 * isHistoryShow blocks repeat loads from a footer tap until onHistoryComplete. isMoreHidden
	 * remembers hiddenMore, so that setting a listener does not show the footer again.
	 */
	private boolean isHistoryShow;
	private boolean isMoreHidden;

	private OnRefreshListener refreshListener;
	private onHistoryListener historyListener;

	public CustomListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = (LinearLayout) inflater.inflate(R.layout.daily_listview_head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// The header is not laid out yet, so it is measured by hand; its height sets both the
		// hidden padding and the release threshold.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		headView.setPadding(0, -headContentHeight, 0, 0);
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.daily_listview_footer, null);
		footerLl = footView.findViewById(R.id.footer_ll);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.footer_progressBar);
		footInfoText = (TextView) footView.findViewById(R.id.footer_infoText);
		// A tap on the footer row goes through onHistory, which ignores taps while a load runs or
		// when no listener is set.
		footerLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onHistory();
			}
		});
		addFooterView(footView, null, false);
		// 设置了加载历史的监听后才显示"更多"
		footerLl.setVisibility(View.GONE);

		// The forward turn flips the arrow half a turn about its centre when the drag crosses the
		// threshold, and the reverse turn flips it back; fillAfter keeps the final angle.
		animation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		changeHeaderViewByState();
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		// A fixed positive height is measured exactly; otherwise the height is UNSPECIFIED, so the
		// view reports its natural height.
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a refresh listener the header logic is skipped and the event goes straight to
		// the ListView.
		if (refreshListener != null) {
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag is tracked only when it starts with the header position visible; the MOVE
				// branch picks up drags that reach the top mid-gesture.
				if (getFirstVisiblePosition() == 0 && !isRecored) {
					isRecored = true;
					startY = y;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting during REFRESHING changes nothing; lifting while only pulling snaps the
				// header back, and lifting past the threshold starts the refresh.
				if (state != REFRESHING) {
					if (state == PULL_TO_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					} else if (state == RELEASE_TO_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
					}
				}
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = y;
				}
				if (state != REFRESHING && isRecored) {
					// Halving the finger travel makes the header trail the finger. For example,
					// with an 80 px header in PULL_TO_REFRESH, a 200 px drag gives distance 100,
					// which is at least 80, so the state turns to RELEASE_TO_REFRESH and the top
					// padding becomes 100 - 80 = 20.
					int distance = (y - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						// Pins the list to the top while the header is pulled, so the drag does
						// not scroll the items.
						setSelection(0);
						if (distance < headContentHeight && distance > 0) {
							state = PULL_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (distance <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (distance >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						} else if (distance <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == DONE) {
						if (distance > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// Padding follows the drag: at distance 0 it is minus the header height
						// (fully hidden), and it reaches 0 when the whole header shows.
						headView.setPadding(0, distance - headContentHeight, 0, 0);
					}
				}
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextview.setText("松开刷新");
			break;
		case PULL_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			// Clearing isBack here makes the reverse turn play once per return from release to
			// pull.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText("下拉刷新");
			break;
		case REFRESHING:
			// Zero top padding keeps the whole header in view while refreshing, whatever the drag
			// left.
			headView.setPadding(0, 0, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			headProgressBar.setVisibility(View.VISIBLE);
			tipsTextview.setText("正在刷新...");
			break;
		case DONE:
		default:
			headView.setPadding(0, -headContentHeight, 0, 0);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			tipsTextview.setText("下拉刷新");
			break;
		}
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	private void onHistory() {
		if (isHistoryShow || historyListener == null) {
			return;
		}
		isHistoryShow = true;
		footProgressBar.setVisibility(View.VISIBLE);
		footInfoText.setText("正在加载...");
		historyListener.onHistory();
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void setonHistoryListener(onHistoryListener historyListener) {
		this.historyListener = historyListener;
		// Shows the footer row unless hiddenMore was called first; showMore reverses hiddenMore.
		if (!isMoreHidden) {
			footerLl.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 显示刷新中的头部并回调 onRefresh。
	 */
	public void showRefresh() {
		startGetComment();
		onRefresh();
	}

	/**
	 * 只显示刷新中的头部，不回调。
	 */
	public void startGetComment() {
		// Setting REFRESHING directly makes touch moves ignored until onRefreshComplete sets DONE.
		state = REFRESHING;
		changeHeaderViewByState();
		setSelection(0);
	}

	/**
	 * 结束刷新；updateTime 为空时显示当前时间。
	 */
	public void onRefreshComplete(String updateTime) {
		state = DONE;
		// For example, null or "" shows the current time formatted as yyyy-MM-dd HH:mm after the
		// prefix.
		if (updateTime == null || updateTime.length() == 0) {
			updateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		}
		lastUpdatedTextView.setText("最近更新:" + updateTime);
		changeHeaderViewByState();
	}

	public void onHistoryComplete() {
		isHistoryShow = false;
		footProgressBar.setVisibility(View.GONE);
		footInfoText.setText("更多");
	}

	public void showMore() {
		isMoreHidden = false;
		footerLl.setVisibility(View.VISIBLE);
		// Matches the footer to any load still running, so showing it mid-load keeps the spinner
		// and loading text.
		footProgressBar.setVisibility(isHistoryShow ? View.VISIBLE : View.GONE);
		footInfoText.setText(isHistoryShow ? "正在加载..." : "更多");
	}

	public void hiddenMore() {
		isMoreHidden = true;
		footerLl.setVisibility(View.GONE);
	}

	/**
	 * 是否正在加载历史
	 */
	public boolean getIsHistoryShow() {
		return isHistoryShow;
	}

	public void setHeadViewBackgroundResource(int resid) {
		headView.setBackgroundResource(resid);
	}

	public void setFooterViewBackgroundResource(int resid) {
		footView.setBackgroundResource(resid);
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}

	public interface onHistoryListener {
		public void onHistory();
	}
}
