/*
 * Shows a two-pane filter screen: a left list of categories and a right expandable list holding
 * the items of the chosen category. The data is parsed on a worker thread into fresh lists, and
 * the Handler then passes them to both adapters on the UI thread and dismisses the progress
 * dialog. Clicks on the left list and on right groups share leftDataAdapter.selctIndex and index
 * filterdataList by left position. A right group with children opens CMScreeningChildActivity for
 * a result; a group without children returns its filter key and id at once.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMFilterData;
import com.wellavan.lightapp.kehu.model.CMFilterItem;
import com.wellavan.lightapp.kehu.model.CMLeftDataAdapter;
import com.wellavan.lightapp.kehu.model.CMRightDataAdapter;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.util.ArrayList;

public class CMScreeningActivity extends Activity implements View.OnClickListener {

	/**
	 * Built in initHandler before initView starts the loader thread, because that thread sends its
	 * outcome through this field.
	 */
	private Handler handler;
	private ListView leftListView;
	private ExpandableListView rightListView;
	private CMLeftDataAdapter leftDataAdapter;
	private CMRightDataAdapter rightDataAdapter;
	private ArrayList<String> leftDataList;
	private ArrayList<CMFilterItem> rightDataList;
	/**
	 * Indexed by left-list position in the click handlers, so its order must line up with
	 * leftDataList.
	 */
	private ArrayList<CMFilterData> filterdataList;
	private CustomDialog progressDialog;

	/**
	 * Message codes sent from toGetLocaldata; the handler switches on them.
	 */
	private static final int LOCALDATA_GET_SUCC = 10;
	private static final int LOCALDATA_GET_FAIL = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.customer_screening);

		initHandler();
		initView();
	}

	private void initHandler() {
		// Built on the main thread in onCreate, so the Handler uses the main Looper and
		// handleMessage runs on the UI thread, where the adapters may be changed.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOCALDATA_GET_SUCC:
					// The worker thread replaced leftDataList with a new list, so the adapter,
					// which still holds the placeholder list, has to be given it through setData.
					if (leftDataList != null) {
						leftDataAdapter.setData(leftDataList);
						leftDataAdapter.notifyDataSetChanged();
					}
					// At load time the right pane shows the items of the first category.
					rightDataList = filterdataList.get(0).filterItemList;
					if (rightDataList != null) {
						rightDataAdapter.setData(rightDataList);
						rightDataAdapter.notifyDataSetChanged();
					}
					dismissProgressDialog();
					break;

				case LOCALDATA_GET_FAIL:
					dismissProgressDialog();
					Toast.makeText(CMScreeningActivity.this, "离线数据加载失败",
							Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
				}
			}
		};
	}

	private void initView() {
		/* 初始化通用title */
		TextView tv_back = (TextView) findViewById(R.id.customer_topbar_tv_left);
		tv_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.customer_topbar_tv_center);
		tv_title.setText(R.string.customer_str_screening);
		TextView tv_confirm = (TextView) findViewById(R.id.customer_topbar_tv_right);
		tv_confirm.setVisibility(View.GONE);
		/* 初始化通用title */

		/* 初始化页面主要元素 */
		leftListView = (ListView) findViewById(R.id.customer_id_screening_list);
		// An empty placeholder lets the adapter be attached before loading finishes.
		leftDataList = new ArrayList<String>(1);
		leftDataAdapter = new CMLeftDataAdapter(this, leftDataList);
		leftListView.setAdapter(leftDataAdapter);
		leftListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The index is kept on the adapter so that it can mark the chosen row and
						// so that the group-click handler can read which category's filter key to
						// send.
						leftDataAdapter.selctIndex = position;
						leftDataAdapter.notifyDataSetChanged();
						rightDataList = filterdataList.get(position).filterItemList;
						if (rightDataList != null) {
							rightDataAdapter.setData(rightDataList);
							rightDataAdapter.notifyDataSetChanged();
						}
					}
				});

		rightListView = (ExpandableListView) findViewById(R.id.customer_id_screening_exlist);
		rightListView.setGroupIndicator(null);
		rightDataList = new ArrayList<CMFilterItem>(1);
		rightDataAdapter = new CMRightDataAdapter(this, rightDataList);
		rightListView.setAdapter(rightDataAdapter);
		rightListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// The number of children picks the path: more than zero opens the
						// second-level screen, zero returns a result straight away.
						int childsize = rightDataList.get(groupPosition).childList
								.size();
						if (childsize > 0) {
							Intent intent = new Intent(
									CMScreeningActivity.this,
									CMScreeningChildActivity.class);
							intent.putExtra("title",
									rightDataList.get(groupPosition).name);
							intent.putExtra("childdata",
									rightDataList.get(groupPosition).childList);
							// The filter key of the category selected on the left travels down so
							// that the child screen can send it back as "key".
							intent.putExtra("filter",
									filterdataList
											.get(leftDataAdapter.selctIndex).filter);
							startActivityForResult(intent, 0);
							overridePendingTransition(
									R.anim.slide_right_in,
									R.anim.slide_left_out);
						} else {
							Intent intentdata = new Intent();
							intentdata.putExtra("key", filterdataList
									.get(leftDataAdapter.selctIndex).filter);
							intentdata.putExtra("value",
									rightDataList.get(groupPosition).id);
							// The result carries key = the category's filter and value = the
							// clicked item's id.
							setResult(CMConfig.CM_RESULT_SCREEN_BACK, intentdata);
							back();
						}
						// Returning false keeps the ExpandableListView's default group handling.
						return false;
					}
				});
		/* 初始化页面主要元素 */

		showProgressDialog();
		new Thread() {
			public void run() {
				Looper.prepare();
				toGetLocaldata();
			}
		}.start();
	}

	private void toGetLocaldata() {
		// Fresh lists are filled here and read by the handler after the message arrives. For
		// example, if parsing yields three categories, leftDataList holds three names and left
		// position 2 maps to filterdataList.get(2).
		leftDataList = new ArrayList<String>(1);
		filterdataList = new ArrayList<CMFilterData>(1);
		boolean result = CMUtil.parseFilterOneStep(this, leftDataList,
				filterdataList);
		// The parser's boolean picks which message code is sent; on failure the handler only
		// closes the dialog and shows a toast.
		if (result) {
			Message msg = new Message();
			msg.what = LOCALDATA_GET_SUCC;
			handler.sendMessage(msg);
		} else {
			Message msg = new Message();
			msg.what = LOCALDATA_GET_FAIL;
			handler.sendMessage(msg);
		}
	}

	private void showProgressDialog() {
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}

	private void dismissProgressDialog() {
		// The null guard makes repeat calls harmless; both the handler and onDestroy call this
		// method.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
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
		// After back() finishes the activity, the key event still goes to the superclass.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		dismissProgressDialog();
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the child's CM_RESULT_SCREENCHILD_BACK is relayed upward, repackaged as
		// CM_RESULT_SCREEN_BACK with the same key/value data. Any other result code leaves this
		// screen open.
		switch (resultCode) {
		case CMConfig.CM_RESULT_SCREENCHILD_BACK:
			setResult(CMConfig.CM_RESULT_SCREEN_BACK, data);
			back();
			break;
		default:
			break;
		}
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
		// Plays a reverse slide, mirroring the slide_right_in/slide_left_out used when the child
		// screen opens.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
