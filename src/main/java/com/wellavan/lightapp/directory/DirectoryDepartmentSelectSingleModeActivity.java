/*
 * Shows departments and their staff, read from the offline store, as an expandable tree. onCreate
 * creates the Handler on the main thread, then initView starts GetDataThread, which runs getData
 * to build a nested DepInfo tree down to four levels below the top departments and stores it in
 * rootDepInfo. The thread then posts a message, and the Handler turns that message into the list
 * adapter and closes the progress dialog. Tapping a row expands or collapses it, and the top-left
 * image finishes the activity.
 */
package com.wellavan.lightapp.directory;

import android.app.Activity;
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
import com.wellavan.lightapp.directory.model.DirectoryDepartmentSelectSingleModeListAdapter;
import com.wellavan.lightapp.kehu.share.model.DepInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 按部门选择（单选）界面
 * 
 */
public class DirectoryDepartmentSelectSingleModeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{

	/**
	 * Written by GetDataThread and read by the Handler on the main thread; the Handler reads it
	 * only when the OK message arrives.
	 */
	private List<DepInfo> rootDepInfo;

	/**
	 * Message codes sent by GetDataThread; the Handler's switch has a case only for
	 * SEARCH_MESSAGE_RESULT_OK.
	 */
	private static final int SEARCH_MESSAGE_RESULT_WRONG = 0;
	private static final int SEARCH_MESSAGE_RESULT_OK = 1;
	
	/**
	 * Passed to every employee query; onCreate replaces this default with the intent's "aclType"
	 * extra, which is null if the extra is absent.
	 */
	private String aclType = "0";

	private CustomDialog progressDialog;

	public ListView directory_directoryselectbydepartmentselectsinglemode_lv;//部门列表
	private DirectoryDepartmentSelectSingleModeListAdapter adapter;

	// topbar
	private ImageView directory_topbar_iv_left;// 头部左侧图片
	private TextView directory_topbar_tv_center;// 头部中间文本
	public TextView directory_topbar_tv_right;// 头部右侧文本

	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		// 设置布局
		setContentView(R.layout.directory_layout_directoryselectbydepartmentselectsinglemode);
		aclType = getIntent().getStringExtra("aclType");
		// 初始化handler
		initHandler();
		// 获取部门数据
		getData();
		// 初始化界面
		initView();
	}

	/** 初始化Handler */
	private void initHandler() {
		// The no-argument constructor binds the Handler to the calling thread's looper, the main
		// thread here, so handleMessage can touch views while the data work runs elsewhere.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SEARCH_MESSAGE_RESULT_OK:// 获取数据完成，加载适配器

					// listview的listadapter
					adapter = new DirectoryDepartmentSelectSingleModeListAdapter(
							DirectoryDepartmentSelectSingleModeActivity.this, rootDepInfo);
					adapter.setExpandedCollapsedIcon(
							 R.drawable.share_shareselectbydepartment_listview_iv_open,
							 R.drawable.share_shareselectbydepartment_listview_iv_close);
					adapter.setExpandLevel(1);
					directory_directoryselectbydepartmentselectsinglemode_lv.setAdapter(adapter);

					// Closes the dialog opened in initView once the list has its adapter.
					dismissProgressDialog();


					break;
				}
			}
		};
	}

	/** 初始化界面 */
	private void initView() {
		// 顶部
		directory_topbar_iv_left = (ImageView) findViewById(R.id.directory_topbar_iv_left);
		directory_topbar_iv_left.setOnClickListener(this);
		directory_topbar_tv_center = (TextView) findViewById(R.id.directory_topbar_tv_center);
		directory_topbar_tv_right = (TextView) findViewById(R.id.directory_topbar_tv_right);
		directory_topbar_tv_right.setVisibility(View.GONE);
		directory_topbar_tv_right.setOnClickListener(this);
		directory_topbar_tv_center.setText(getResources().getString(
				R.string.share_str_customrshare_selectbyposition));
		// listview的listadapter
		directory_directoryselectbydepartmentselectsinglemode_lv = (ListView) findViewById(R.id.directory_directoryselectbydepartmentselectsinglemode_lv);
		// 绑定监听器
		directory_directoryselectbydepartmentselectsinglemode_lv.setOnItemClickListener(this);
		// initHandler must run before this line: the thread keeps the Handler reference given here
		// and posts its result to it. The dialog shown next is closed by the OK message or by
		// onDestroy.
		new GetDataThread(handler).start();
		showProgressDialog();
		
	}

	// 数据加载及设置
	// 获取数据
	private List<DepInfo> getData() {
		// 根部门的id为-1
		DepInfo tempdepinfo = new DepInfo();
		tempdepinfo.setId("-1");

		// 各级子部门及人员
		List<DepInfo> depinfo1List = new ArrayList<DepInfo>();
		// The four scratch lists are reused: each is cleared before it is refilled for the next
		// parent, which works because each inner loop finishes before its list is cleared again.
		List<DepInfo> depinfo2List = new ArrayList<DepInfo>();
		List<DepInfo> depinfo3List = new ArrayList<DepInfo>();
		List<DepInfo> depinfo4List = new ArrayList<DepInfo>();

		// Children of the "-1" parent are the top-level departments. Each level below queries
		// employees first and departments second, so the add order puts staff before
		// sub-departments; a department with 3 staff and 1 sub-department gets 4 children, the
		// staff first.
		List<DepInfo> rootList = OfflineDataManager.getInstance(this).queryDepByParent(tempdepinfo);
		for (int m = 0; m < rootList.size(); m++) {
			rootList.get(m).setCheckBox(true);
			rootList.get(m).setParent(null);// 根部门的父部门置空
			// 获取m的子部门和人员
			depinfo1List.clear();
			depinfo1List.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(rootList.get(m),aclType));
			depinfo1List.addAll(OfflineDataManager.getInstance(this).queryDepByParent(rootList.get(m)));
			for (int n = 0; n < depinfo1List.size(); n++) {
				depinfo1List.get(n).setCheckBox(true);
				depinfo1List.get(n).setParent(rootList.get(m));
				// 将子部门增加到父部门的List（DepInfo中的）
				rootList.get(m).add(depinfo1List.get(n));
				// 获取n的子部门和人员
				depinfo2List.clear();
				depinfo2List.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(depinfo1List.get(n),aclType));
				depinfo2List.addAll(OfflineDataManager.getInstance(this).queryDepByParent(depinfo1List.get(n)));
				for (int p = 0; p < depinfo2List.size(); p++) {
					depinfo2List.get(p).setCheckBox(true);
					depinfo2List.get(p).setParent(depinfo1List.get(n));
					// 将子部门增加到父部门的List（DepInfo中的）
					depinfo1List.get(n).add(depinfo2List.get(p));
					// 获取p的子部门和人员
					depinfo3List.clear();
					depinfo3List.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(depinfo2List.get(p),aclType));
					depinfo3List.addAll(OfflineDataManager.getInstance(this).queryDepByParent(depinfo2List.get(p)));

					for (int q = 0; q < depinfo3List.size(); q++) {
						depinfo3List.get(q).setCheckBox(true);
						depinfo3List.get(q).setParent(depinfo2List.get(p));
						// 将子部门增加到父部门的List（DepInfo中的）
						depinfo2List.get(p).add(depinfo3List.get(q));
						// 获取q的子部门和人员
						depinfo4List.clear();
						depinfo4List.addAll(OfflineDataManager.getInstance(
								DirectoryDepartmentSelectSingleModeActivity.this).queryEmpByParent(
								depinfo3List.get(q),aclType));
						depinfo4List
								.addAll(OfflineDataManager
										.getInstance(DirectoryDepartmentSelectSingleModeActivity.this)
										.queryDepByParent(depinfo3List.get(q)));
						// This fourth level is the deepest read: these nodes get a parent link but
						// no setCheckBox(true) call and no child query of their own.
						for (int p2 = 0; p2 < depinfo4List.size(); p2++) {
							depinfo4List.get(p2).setParent(depinfo3List.get(q));
							// 将子部门增加到父部门的List（DepInfo中的）
							depinfo3List.get(q).add(depinfo4List.get(p2));
						}
					}

				}

			}
		}
		// One employee query and one department query run for each node from the top down to the
		// third level, so the cost grows with the size of the tree.
		return rootList;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.directory_topbar_iv_left: // 左侧返回按钮
			back();
			break;
		}
	}

	/** 返回 */
	private void back() {
		finish();
		// 退场
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Drops any pending OK message so the adapter is not built for a destroyed activity;
			// the dialog is closed here too in case loading was still running.
			handler.removeCallbacksAndMessages(null);
		}
		dismissProgressDialog();
		super.onDestroy();
	}
	

	/** 获取数据线程 */
	class GetDataThread extends Thread {

		private Handler handler;
		public GetDataThread(Handler handler) {
			super();
			this.handler = handler;
		}
		
		@Override
		public void run() {
			// Runs off the main thread and only writes the shared field; views are touched only
			// after the message reaches the Handler.
			rootDepInfo = getData();
			if (rootDepInfo != null) {// 有数据返回
				postOperationResult(true);
			} else {
				postOperationResult(false);
			}
		}
		
		/** 发送操作结果 */
		private void postOperationResult(boolean succeed) {
			Message msg = new Message();
			if (succeed) {
				msg.what = SEARCH_MESSAGE_RESULT_OK;
			} else {
				msg.what = SEARCH_MESSAGE_RESULT_WRONG;
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * A tap only toggles the tapped row through the adapter now set on the list; nothing is
	 * selected or returned to the caller here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((DirectoryDepartmentSelectSingleModeListAdapter) parent.getAdapter()).ExpandOrCollapse(position);
	}
	
	/** 显示进度对话框 */
	private void showProgressDialog() {
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}

	/** 隐藏进度对话框 */
	private void dismissProgressDialog() {
		if (null != progressDialog) {// 当对话框存在时，隐藏
			progressDialog.dismiss();
			// Nulling the field makes a second call, such as from onDestroy after the OK message,
			// do nothing.
			progressDialog = null;
		}
	}
}
