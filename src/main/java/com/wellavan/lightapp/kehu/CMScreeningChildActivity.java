/*
 * Second-level filter picker, opened with a title, a list of filter items and a filter key as
 * intent extras. The left list shows the passed items, and the right expandable list shows the
 * childList of the selected one, starting with the first. Choosing a right group that has no
 * children, or any child row, looks up the chosen id through
 * OfflineDataManager.queryCustomerDistId and joins the results with commas. It returns them as
 * "value", with the passed filter as "key", under CM_RESULT_SCREENCHILD_BACK and then finishes.
 * CMUtil.parseFilterTwoStep also runs on a worker thread against the passed list.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMFilterItem;
import com.wellavan.lightapp.kehu.model.CMLeftChildDataAdapter;
import com.wellavan.lightapp.kehu.model.CMRightChildDataAdapter;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.util.ArrayList;

public class CMScreeningChildActivity extends Activity implements
		View.OnClickListener {

	private ListView leftListView;
	private ExpandableListView rightListView;
	private CMLeftChildDataAdapter leftDataAdapter;
	private CMRightChildDataAdapter rightDataAdapter;
	private ArrayList<CMFilterItem> rightDataList;
	/**
	 * Items passed from the parent screen; left positions index into this list.
	 */
	private ArrayList<CMFilterItem> intentDataList;
	/**
	 * The parent's category filter key, returned unchanged as "key".
	 */
	private String intentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.customer_screening);

		initView();
	}

	private void initView() {
		/* 初始化通用title */
		TextView tv_back = (TextView) findViewById(R.id.customer_topbar_tv_left);
		tv_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.customer_topbar_tv_center);
		String title = getIntent().getStringExtra("title");
		tv_title.setText(title);
		TextView tv_confirm = (TextView) findViewById(R.id.customer_topbar_tv_right);
		tv_confirm.setVisibility(View.GONE);
		/* 初始化通用title */

		/* 初始化页面主要元素 */
		intentDataList = (ArrayList<CMFilterItem>) getIntent()
				.getSerializableExtra("childdata");
		intentFilter = getIntent().getStringExtra("filter");
		leftListView = (ListView) findViewById(R.id.customer_id_screening_list);
		leftDataAdapter = new CMLeftChildDataAdapter(this, intentDataList);
		leftListView.setAdapter(leftDataAdapter);
		leftListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						leftDataAdapter.selctIndex = position;
						leftDataAdapter.notifyDataSetChanged();
						// Switches the right pane to the children of the tapped left entry; a null
						// childList leaves the pane as it was.
						rightDataList = intentDataList.get(position).childList;
						if (rightDataList != null) {
							rightDataAdapter.setData(rightDataList);
							rightDataAdapter.notifyDataSetChanged();
						}
					}
				});

		rightListView = (ExpandableListView) findViewById(R.id.customer_id_screening_exlist);
		rightListView.setGroupIndicator(null);
		// Needs a non-empty "childdata" list; the parent only opens this screen when the list has
		// at least one entry.
		rightDataList = intentDataList.get(0).childList;
		rightDataAdapter = new CMRightChildDataAdapter(this, rightDataList);
		rightListView.setAdapter(rightDataAdapter);
		rightListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						int childSize = rightDataList.get(groupPosition).childList
								.size();
						// A group with children only expands or collapses, because false is
						// returned; only a leaf group ends the selection.
						if (childSize == 0) {
							Intent intentdata = new Intent();
							intentdata.putExtra("key", intentFilter);
							// The ids that queryCustomerDistId returns for the group's id become
							// one string, each separated by ','. For example, three ids a, b, c
							// give "a,b,c".
							intentdata.putExtra(
									"value",
									CMUtil.join(
											OfflineDataManager
													.getInstance(CMScreeningChildActivity.this)
													.queryCustomerDistId(
															rightDataList
																	.get(groupPosition).id)
													.toArray(), ','));
							setResult(CMConfig.CM_RESULT_SCREENCHILD_BACK, intentdata);
							back();
						}
						return false;
					}
				});
		rightListView
		.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// A child row always ends the selection, using the child's own id for the lookup
				// instead of the group's.
				Intent intentdata = new Intent();
				intentdata.putExtra("key", intentFilter);
				intentdata.putExtra(
						"value",
						CMUtil.join(
								OfflineDataManager
										.getInstance(CMScreeningChildActivity.this)
										.queryCustomerDistId(
												rightDataList
													.get(groupPosition).childList
														.get(childPosition).id)
										.toArray(), ','));
				setResult(CMConfig.CM_RESULT_SCREENCHILD_BACK, intentdata);
				back();
				return false;
			}
		});
		/* 初始化页面主要元素 */

		new Thread() {
			// The parser receives the same list object that the left adapter and the click
			// handlers read, and sends no message back when it finishes.
			public void run() {
				Looper.prepare();
				CMUtil.parseFilterTwoStep(CMScreeningChildActivity.this,
						intentDataList);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			back();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customer_topbar_tv_left:
			back();
			break;
		default:
			break;
		}
	}

	private void back() {
		finish();
		// Same exit animation as the parent screen, reversing the slide used on entry.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
