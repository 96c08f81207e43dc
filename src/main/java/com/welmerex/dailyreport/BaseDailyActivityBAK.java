/*
 * Abstract base for daily-report list screens: onCreate binds a CustomListview to a CustomAdapter
 * and forwards pull-to-refresh, history loading and item clicks to the subclass's toRefresh,
 * toHistory and toItemClick. Data enters through setData, which copies the caller's list into the
 * list the adapter was built with and keeps a reference to the caller's list so
 * notifyDataSetChanged can copy it again after edits. The screen joins DailyUtils.actList on
 * create and leaves it on destroy.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.view.CustomAdapter;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.imobii.client.R;

import java.util.ArrayList;

public abstract class BaseDailyActivityBAK extends Activity {
	private CustomAdapter adapter;
	private ArrayList<MainListItemInfo> mDataItemList;
	private CustomListview listView;
	// The list last given to setData; its owner changes it in place.
	private ArrayList<MainListItemInfo> mShownList;

	public BaseDailyActivityBAK() {
		super();
		// Created here so it exists before onCreate hands it to the adapter; the same object is
		// kept, and only its contents are replaced.
		mDataItemList = new ArrayList<MainListItemInfo>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.daily_layout_home);

		DailyUtils.actList.add(this);

		// 初始化listview
		listView = (CustomListview) findViewById(R.id.listView);
		adapter = new CustomAdapter(this, mDataItemList);
		adapter.listview = listView;
		listView.setAdapter(adapter);
		listView.setonRefreshListener(new CustomListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 开始刷新
				toRefresh();
			}
		});

		listView.setonHistoryListener(new CustomListview.onHistoryListener() {
			@Override
			public void onHistory() {
				// 开始加载历史
				toHistory();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toItemClick(parent, view, position, id);
			}
		});
	}

	abstract protected void toHistory();

	abstract protected void toItemClick(AdapterView<?> parent, View view,
			int position, long id);

	abstract protected void toRefresh();

	protected CustomListview getListView() {
		return listView;
	}

	protected CustomAdapter getAdapter() {
		return adapter;
	}

	protected void setData(ArrayList<MainListItemInfo> dataItemList) {
		// A null list is ignored; until a non-null list has been set, mShownList stays null and
		// notifyDataSetChanged changes nothing.
		if (null != dataItemList) {
			mShownList = dataItemList;
			mDataItemList.clear();
			mDataItemList.addAll(dataItemList);
			adapter.notifyDataSetChanged();
		}
	}

	protected void notifyDataSetChanged() {
		// The adapter holds a copy, so the shown list is copied again.
		setData(mShownList);
	}

	@Override
	protected void onDestroy() {
		// The screen is removed from DailyUtils.actList before the superclass teardown runs.
		DailyUtils.actList.remove(this);
		super.onDestroy();
	}

}
