/*
 * Shows the department and employee tree from the offline store as an expandable list. initView
 * starts a worker thread that builds the tree with getData, stores it in rootDepInfo and posts a
 * message. The Handler, on the main thread, then builds the adapter expanded one level and closes
 * the progress dialog. Tapping a row toggles that node. An OK result from the details screen is
 * passed upward with setResult, so the contact list that opened this screen closes as well.
 */
package com.wellavan.lightapp.im.contactlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.im.contactlist.model.ContactListSelectByDepartmentListAdapter;
import com.wellavan.lightapp.im.domain.IMConfig;
import com.wellavan.lightapp.kehu.share.model.DepInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录按部门进行选择
 * */
public class ContactListSelectByDepartmentActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private ImageView im_contactlist_topbar_iv_left;
	private TextView im_contactlist_topbar_tv_center;
	public TextView im_contactlist_topbar_tv_right;
	private ContactListSelectByDepartmentListAdapter adapter;// 部门列表的适配器
	public ListView im_contactlist_im_selectbudepartment_lv;
	/**
	 * Written by the worker thread and read by the handler only after the thread's message
	 * arrives.
	 */
	private List<DepInfo> rootDepInfo; // 最外层的List信息
	private Handler handler;
	private static final int SEARCH_MESSAGE_RESULT_WRONG = 0;
	private static final int SEARCH_MESSAGE_RESULT_OK = 1;
	private CustomDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(ContactListSelectByDepartmentActivity.this);
		setContentView(R.layout.im_contactlist_layout_selectbydepartment);
		initHandler();
		initView();
	}
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					// The adapter is built here rather than in the thread, because setAdapter
					// touches views, which belong to the main thread.
					case SEARCH_MESSAGE_RESULT_OK:
						// 创建适配器
						adapter = new ContactListSelectByDepartmentListAdapter(
								ContactListSelectByDepartmentActivity.this, rootDepInfo);
						// 设置展开/收起图标
						adapter.setExpandedCollapsedIcon(
								R.drawable.share_shareselectbydepartment_listview_iv_open,
								R.drawable.share_shareselectbydepartment_listview_iv_close);
						// 设置展开的级别，这里展开一层
						adapter.setExpandLevel(1);
						// 配置适配器
						im_contactlist_im_selectbudepartment_lv.setAdapter(adapter);
						dismissProgressDialog();
						break;
					default:
						break;
				}
			}
		};

	}

	private void initView() {
		im_contactlist_topbar_iv_left = (ImageView) findViewById(R.id.im_topbar_iv_left);
		im_contactlist_topbar_iv_left.setOnClickListener(this);
		im_contactlist_topbar_tv_center = (TextView) findViewById(R.id.im_topbar_tv_center);
		im_contactlist_topbar_tv_right = (TextView) findViewById(R.id.im_topbar_tv_right);
		im_contactlist_topbar_tv_right.setVisibility(View.GONE);
		im_contactlist_topbar_tv_right.setOnClickListener(this);

		im_contactlist_topbar_tv_center.setText(getResources().getString(R.string.share_str_customrshare_selectbyposition));
		im_contactlist_im_selectbudepartment_lv = (ListView) findViewById(R.id.im_contactlist_im_selectbudepartment_lv);
		im_contactlist_im_selectbudepartment_lv.setOnItemClickListener(this); // 设置监听
		// The thread starts before the dialog is shown. Its message is handled on the main looper
		// only after this method returns, so the dialog already exists when it is dismissed.
		new GetDataThread(handler).start();
		showProgressDialog();
	}
	/**
	 * 从离线数据读取部门及人员树
	 * @return
	 */
	private List<DepInfo> getData() {
		// A placeholder root with id "-1"; querying departments under it yields the top level, and
		// it is not part of the result.
		DepInfo permissionDepInfo = new DepInfo();
		permissionDepInfo.setId("-1"); // 根目录的部门id为-1
		// The level-2 to level-5 lists are reused buffers, cleared for each parent. Nodes survive
		// because each one is added to its parent with add.
		List<DepInfo> level1Nodes = new ArrayList<DepInfo>();
		List<DepInfo> level2Nodes = new ArrayList<DepInfo>();
		List<DepInfo> level3Nodes = new ArrayList<DepInfo>();
		List<DepInfo> level4Nodes = new ArrayList<DepInfo>();
		List<DepInfo> level5Nodes = new ArrayList<DepInfo>();
		// 读取根目录的子部门信息
		level1Nodes = OfflineDataManager.getInstance(this).queryDepByParent(
				permissionDepInfo);

		// Each node on levels 1–4 costs two store queries, one for employees and one for
		// sub-departments, all on the worker thread.
		for (int i = 0; i < level1Nodes.size(); i++) {

			// 获取第一级的子列表
			level1Nodes.get(i).setCheckBox(true);
			level1Nodes.get(i).setParent(null);// 第一层没有父亲节点
			level2Nodes.clear();
			// Employees are attached under each parent before its sub-departments.
			level2Nodes.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(
					level1Nodes.get(i)));
			level2Nodes.addAll(OfflineDataManager.getInstance(this).queryDepByParent(
					level1Nodes.get(i)));

			// 下面处理第二层列表
			for (int j = 0; j < level2Nodes.size(); j++) {
				// Nodes on levels 1–4 get setCheckBox(true) and a parent link; level-1 nodes get a
				// null parent.
				level2Nodes.get(j).setCheckBox(true);
				level2Nodes.get(j).setParent(level1Nodes.get(i));// 设置父亲节点
				level1Nodes.get(i).add(level2Nodes.get(j));// 添加孩子节点

				// 获取第二级的子列表
				level3Nodes.clear();
				level3Nodes.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(
						level2Nodes.get(j)));
				level3Nodes.addAll(OfflineDataManager.getInstance(this)
						.queryDepByParent(level2Nodes.get(j)));

				// 下面处理第三层列表
				for (int k = 0; k < level3Nodes.size(); k++) {
					level3Nodes.get(k).setCheckBox(true);
					level3Nodes.get(k).setParent(level2Nodes.get(j));// 设置父亲节点
					level2Nodes.get(j).add(level3Nodes.get(k));// 添加孩子节点

					// 获取第三级的子列表
					level4Nodes.clear();
					level4Nodes.addAll(OfflineDataManager.getInstance(this)
							.queryEmpByParent(level3Nodes.get(k)));
					level4Nodes.addAll(OfflineDataManager.getInstance(this)
							.queryDepByParent(level3Nodes.get(k)));

					// 下面处理第四层列表
					for (int l = 0; l < level4Nodes.size(); l++) {
						level4Nodes.get(l).setCheckBox(true);
						level4Nodes.get(l).setParent(level3Nodes.get(k));// 设置父亲节点
						level3Nodes.get(k).add(level4Nodes.get(l));// 添加孩子节点

						// 获取第四级的子列表
						level5Nodes.clear();
						level5Nodes.addAll(OfflineDataManager.getInstance(this)
								.queryEmpByParent(level4Nodes.get(l)));
						level5Nodes.addAll(OfflineDataManager.getInstance(this)
								.queryDepByParent(level4Nodes.get(l)));

						// 下面处理第五层列表
						for (int m = 0; m < level5Nodes.size(); m++) {
							// Fifth-level nodes get a parent but no setCheckBox call and no
							// further queries, so the tree stops at five levels.
							level5Nodes.get(m).setParent(level4Nodes.get(l)); // 设置父亲节点
							level4Nodes.get(l).add(level5Nodes.get(m));// 添加孩子节点
						}
					}
				}
			}
		}

		return level1Nodes;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_topbar_iv_left:
			back();
			break;
		default:
			break;
		}
	}
	private void back(){
		finish();
		overridePendingTransition(
				R.anim.slide_left_in,R.anim.slide_right_out);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
	@Override
	protected void onDestroy() {
		// Queued messages are dropped so an OK already waiting is not handled after destruction.
		// The dialog is then closed before super.onDestroy.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		dismissProgressDialog();
		super.onDestroy();
	}
	/**
	 * The adapter is read from the clicked view's parent and cast, so it is the one the handler
	 * set on the list.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		((ContactListSelectByDepartmentListAdapter) parent.getAdapter())
				.ExpandOrCollapse(position);
	}
	class GetDataThread extends Thread {
		private Handler handler;

		public GetDataThread(Handler handler) {
			this.handler = handler;
		}

		/**
		 * Runs off the main thread; it only assigns rootDepInfo and posts a message, leaving all
		 * view work to the handler.
		 */
		@Override
		public void run() {
			// 获取响应结果
			rootDepInfo = getData();
			// getData always returns a list, because a null level1Nodes would throw at level1Nodes.size() first, so
			// only the OK message is ever posted.
			if (rootDepInfo != null) {
				// 发送查找成功的消息
				postOperationResult(true);
			} else {
				// 发送查找失败的消息
				postOperationResult(false);
			}
		}

		private void postOperationResult(boolean result) {
			Message msg = new Message();
			if (result) {
				msg.what = SEARCH_MESSAGE_RESULT_OK;
			} else {
				msg.what = SEARCH_MESSAGE_RESULT_WRONG;
			}
			handler.sendMessage(msg);
		}
	}
	private void showProgressDialog(){
		// A new dialog is made on each call; here that is once, from initView, with an empty
		// message.
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}
	private void dismissProgressDialog(){
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// A details screen opened from here with this request code that returns OK makes this
			// screen return RESULT_OK and finish, which in turn makes ContactListActivity finish.
			case IMConfig.IM_REQUEST_CONTACTLISTSELECTBYDEPARTMENTACTIVITY_CONTACTPERSONNELDETAILSACTIVITY:
				setResult(RESULT_OK);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
