/*
 * ListView whose only extra is a clickable footer. Clicking it while no load is running and a
 * listener is set shows a progress bar and calls onHistory. The caller must then call
 * onHistoryComplete to return the footer to its idle text. isHistoryShow blocks repeat clicks
 * during a load. isMoreHidden remembers hiddenMore, so a later setonHistoryListener does not show
 * the footer again.
 */
package com.welmerex.dailyreport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

/**
 * 只有底部"更多"的 ListView（无下拉刷新头部，数据项位置不偏移）。
 */
public class LoadMoreListview extends ListView {

	private View footerLl;
	private ProgressBar footProgressBar;
	private TextView footInfoText;
	private boolean isHistoryShow;
	private boolean isMoreHidden;
	private onHistoryListener historyListener;

	public LoadMoreListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		View footView = LayoutInflater.from(context).inflate(R.layout.daily_listview_footer, null);
		footerLl = footView.findViewById(R.id.footer_ll);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.footer_progressBar);
		footInfoText = (TextView) footView.findViewById(R.id.footer_infoText);
		footerLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click during a load, or before any listener is set, is ignored.
				if (!isHistoryShow && historyListener != null) {
					isHistoryShow = true;
					footProgressBar.setVisibility(View.VISIBLE);
					footInfoText.setText("正在加载...");
					historyListener.onHistory();
				}
			}
		});
		// isSelectable is false, so the footer row cannot be selected as a list item, and its
		// clicks come only from footerLl's own listener.
		addFooterView(footView, null, false);
		// 设置了加载历史的监听后才显示"更多"
		footerLl.setVisibility(View.GONE);
	}

	public void setonHistoryListener(onHistoryListener historyListener) {
		this.historyListener = historyListener;
		if (!isMoreHidden) {
			footerLl.setVisibility(View.VISIBLE);
		}
	}

	public void onHistoryComplete() {
		isHistoryShow = false;
		footProgressBar.setVisibility(View.GONE);
		footInfoText.setText("更多");
	}

	public void showMore() {
		isMoreHidden = false;
		footerLl.setVisibility(View.VISIBLE);
		// Rebuilds the look from the current state, so showing the footer in the middle of a load
		// still shows the progress text.
		footProgressBar.setVisibility(isHistoryShow ? View.VISIBLE : View.GONE);
		footInfoText.setText(isHistoryShow ? "正在加载..." : "更多");
	}

	public void hiddenMore() {
		isMoreHidden = true;
		footerLl.setVisibility(View.GONE);
	}

	public interface onHistoryListener {
		public void onHistory();
	}
}
