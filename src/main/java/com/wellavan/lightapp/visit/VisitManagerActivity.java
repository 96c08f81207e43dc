/*
 * Lists visit plans page by page, ten at a time, with a name search box, pull-to-refresh and
 * load-more on a CustomListview. torefresh and tohistory put the request parameters into one
 * shared map and start a VisitHttpThread with the activity's handler. Responses arrive as what-1
 * messages; their handler stores paging counts and upload settings, then replaces or appends the
 * list depending on isRefresh. Tapping a row opens VisitPlanActivity with that plan and the stored
 * upload settings. A result code of 103 clears the list and asks the list view to refresh.
 */
package com.wellavan.lightapp.visit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.visit.http.VisitHttpThread;
import com.wellavan.lightapp.visit.http.event.VisitReqPlanListEvt;
import com.wellavan.lightapp.visit.http.event.VisitRspPlanListEvt;
import com.wellavan.lightapp.visit.model.VisitPlanInfo;
import com.wellavan.lightapp.visit.model.VisitPlanInfoAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class VisitManagerActivity extends Activity implements View.OnClickListener {
	/**
	 * 返回按钮
	 */
	private ImageView visit_topbar_img_left;
	/**
	 * 标题
	 */
	private TextView visit_topbar_tv_center;
	/**
	 * 右边按钮（隐藏）
	 */
	private TextView visit_topbar_tv_right;
	/**
	 * 搜索控件：输入框清除的按钮
	 */
	private Button visit_visitmanager_et_btn;
	/**
	 * 搜索控件：输入框
	 */
	private EditText visit_visitmanager_et;
	/**
	 * 搜索控件：搜索按钮
	 */
	private Button visit_visitmanager_btn;
	/**
	 * listview
	 */
	private CustomListview visit_visitmanager_listView;
	/**
	 * listview的适配器
	 */
	private VisitPlanInfoAdapter visitPlanInfoAdapter;
	/**
	 * 无数据的显示容器
	 */
	private LinearLayout visit_visitmanager_ll_nodata;
	/**
	 * 搜索容器
	 */
	private View visit_id_visitmanager_searchbar;
	/**
	 * 数据：信息列表
	 */
	private ArrayList<VisitPlanInfo> visitPlanInfos;
	/**
	 * 请求时传递的map：参数集合
	 */
	private HashMap<String, String> hashmap;
	/**
	 * 参数：auth_code
	 */
	private String auth_code;
	/**
	 * handler
	 */
	private Handler handler;
	/**
	 * 参数：带回的信息
	 */
	private String tenantId, uploadHandler, uploadDir, url, max_photo,
			is_can_select_photo, max_width, count, curPage, totalPage;
	/**
	 * 数据：当前页
	 */
	private int currentPage = 1;
	/**
	 * Set by the last request started: true for a first-page load, whose result replaces the data,
	 * and false for a next-page load, whose result is appended.
	 */
	private boolean isRefresh = true;
	private CustomDialog progressDialog;
	private MyAlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityUtil.setNoTitle(this);

		setContentView(R.layout.visit_layout_visitmanager);

		// The session token from preferences is sent with every list request.
		auth_code = ActivityUtil.getPreference(this, "_token", "");

		hashmap = new HashMap<String, String>();
		visitPlanInfos = new ArrayList<VisitPlanInfo>();

		initHandler();
		initView();
	}

	private void initHandler() {
		// Created on the main thread, so this handler runs there and can update the views
		// directly.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					VisitRspPlanListEvt visitRspPlanListEvt = (VisitRspPlanListEvt) msg.obj;

					/*------------------参数带值-------------------*/
					count = visitRspPlanListEvt.count;
					curPage = visitRspPlanListEvt.curPage;
					totalPage = visitRspPlanListEvt.totalPage;

					url = visitRspPlanListEvt.url;
					tenantId = visitRspPlanListEvt.tenantId;
					uploadHandler = visitRspPlanListEvt.uploadHandler;
					uploadDir = visitRspPlanListEvt.uploadDir;
					max_photo = visitRspPlanListEvt.max_photo;
					is_can_select_photo = visitRspPlanListEvt.is_can_select_photo;
					max_width = visitRspPlanListEvt.max_width;

					// count is parsed with a default of 0; zero clears the list and swaps it for
					// the no-data view.
					if (Utils.parseToInt(count, 0) == 0) {
						visitPlanInfos.clear();
						visitPlanInfoAdapter.notifyDataSetChanged();
						visit_visitmanager_listView.setVisibility(View.GONE);
						visit_visitmanager_ll_nodata
								.setVisibility(View.VISIBLE);
					} else {
						visit_visitmanager_listView.setVisibility(View.VISIBLE);
						visit_visitmanager_ll_nodata.setVisibility(View.GONE);
					}

					if (visitRspPlanListEvt.visitPlanInfos != null) {
						// Pages hold 10 rows, so a page with fewer rows is taken as the last and
						// the load-more footer is hidden. A full page shows the footer unless
						// getIsHistoryShow returns true.
						if (visitRspPlanListEvt.visitPlanInfos.size() < 10) {
							visit_visitmanager_listView.hiddenMore();
						} else {
							if (!visit_visitmanager_listView.getIsHistoryShow()) {
								visit_visitmanager_listView.showMore();
							}
						}
						// A refresh adopts the response list itself and hands it to the adapter
						// through setData, so the click handler and later appends work on that
						// same list. A history load appends to it.
						if (isRefresh) {
							visitPlanInfos = visitRspPlanListEvt.visitPlanInfos;
							visitPlanInfoAdapter.setData(visitPlanInfos);
						} else {
							visitPlanInfos
									.addAll(visitRspPlanListEvt.visitPlanInfos);
						}
						visitPlanInfoAdapter.notifyDataSetChanged();
					}

					// Ends whichever indicator the request started: the refresh header or the
					// load-more footer.
					if (isRefresh) {
						visit_visitmanager_listView.onRefreshComplete("");
					} else {
						visit_visitmanager_listView.onHistoryComplete();
					}
					break;
				}
			}
		};
	}

	private void initView() {
		// 初始化导航栏
		visit_topbar_img_left = (ImageView) findViewById(R.id.visit_topbar_img_left);
		visit_topbar_img_left.setOnClickListener(this);
		visit_topbar_tv_center = (TextView) findViewById(R.id.visit_topbar_tv_center);
		visit_topbar_tv_center.setText(R.string.visit_str_visitplans);
		visit_topbar_tv_right = (TextView) findViewById(R.id.visit_topbar_tv_right);
		visit_topbar_tv_right.setVisibility(View.GONE);
		// 搜索控件
		visit_visitmanager_et_btn = (Button) findViewById(R.id.visit_visitmanager_et_btn);
		visit_visitmanager_et_btn.setOnClickListener(this);
		visit_visitmanager_et = (EditText) findViewById(R.id.visit_visitmanager_et);
		visit_visitmanager_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear button shows only while there is text; clearing the text from onClick
				// hides the button again through this watcher.
				if (""
						.equals(visit_visitmanager_et.getText().toString())) {
					visit_visitmanager_et_btn.setVisibility(View.GONE);
				} else {
					visit_visitmanager_et_btn.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		visit_visitmanager_btn = (Button) findViewById(R.id.visit_visitmanager_btn);
		visit_visitmanager_btn.setOnClickListener(this);
		// 主体
		visit_visitmanager_listView = (CustomListview) findViewById(R.id.visit_visitmanager_listView);
		visit_visitmanager_ll_nodata = (LinearLayout) findViewById(R.id.visit_visitmanager_ll_nodata);
		visit_id_visitmanager_searchbar = findViewById(R.id.visit_id_visitmanager_searchbar);

		visitPlanInfoAdapter = new VisitPlanInfoAdapter(this, visitPlanInfos);
		visit_visitmanager_listView.setAdapter(visitPlanInfoAdapter);
		// Hidden until a response shows whether a full page came back.
		visit_visitmanager_listView.hiddenMore();
		visit_visitmanager_listView
				.setonRefreshListener(new CustomListview.OnRefreshListener() {
					@Override
					public void onRefresh() {
						torefresh();
					}
				});
		visit_visitmanager_listView
				.setonHistoryListener(new CustomListview.onHistoryListener() {
					@Override
					public void onHistory() {
						tohistory();
					}
				});
		visit_visitmanager_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 第0项为列表头部
						if (position >= 1 && position - 1 < visitPlanInfos.size()) {
							VisitPlanInfo visitPlanInfo = visitPlanInfos
									.get(position - 1);
							Intent it = new Intent(VisitManagerActivity.this,
									VisitPlanActivity.class);
							it.putExtra("from", "visitmanager");
							Bundle bundle = new Bundle();
							bundle.putString("tenantId", tenantId);
							bundle.putString("uploadHandler", uploadHandler);
							bundle.putString("uploadDir", uploadDir);
							bundle.putString("url", url);
							bundle.putString("max_photo", max_photo);
							bundle.putString("is_can_select_photo",
									is_can_select_photo);
							bundle.putSerializable("visitPlanInfo",
									visitPlanInfo);
							it.putExtras(bundle);
							// Request code 102; onActivityResult acts on the result code only.
							startActivityForResult(it, 102);
							overridePendingTransition(R.anim.slide_right_in,
									R.anim.slide_left_out);
						}
					}
				});
		visit_visitmanager_listView.showRefresh();

	}

	private void tohistory() {
		// currentPage advances before the request, so after the first page the next load asks for
		// page 2; torefresh resets it to 1.
		currentPage++;
		// The search text is read when the request is made, so each request filters by whatever is
		// typed at that moment.
		hashmap.put("conditions.cname", visit_visitmanager_et.getText()
				.toString());
		hashmap.put("page.currentPage", String.valueOf(currentPage));
		// recPerPage is "10", matching the size check in the handler.
		hashmap.put("page.recPerPage", String.valueOf(String.valueOf(10)));
		isRefresh = false;
		VisitReqPlanListEvt visitReqPlanListEvt = new VisitReqPlanListEvt(
				auth_code, hashmap);
		// The same hashmap is passed each time, and each call overwrites the same three keys.
		new VisitHttpThread(handler, visitReqPlanListEvt).start();
	}

	private void torefresh() {
		currentPage = 1;
		hashmap.put("conditions.cname", visit_visitmanager_et.getText()
				.toString());
		hashmap.put("page.currentPage", "1");
		hashmap.put("page.recPerPage", String.valueOf(String.valueOf(10)));
		isRefresh = true;
		VisitReqPlanListEvt visitReqPlanListEvt = new VisitReqPlanListEvt(
				auth_code, hashmap);
		new VisitHttpThread(handler, visitReqPlanListEvt).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.visit_topbar_img_left:
			back();
			break;
		case R.id.visit_visitmanager_et_btn:
			visit_visitmanager_et.setText("");
			break;
		case R.id.visit_visitmanager_btn:
			// Search shows the list again and hides any empty view before calling showRefresh.
			visit_visitmanager_listView.setVisibility(View.VISIBLE);
			visit_visitmanager_ll_nodata.setVisibility(View.GONE);
			visit_visitmanager_listView.showRefresh();
			break;
		}
	}

	private void back() {
		// overridePendingTransition comes right after finish so the slide animation applies to
		// this closing screen; both the back button and system back reach this with RESULT_OK.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode: 103 empties the list and calls showRefresh.
		switch (resultCode) {
		case 103:
			visitPlanInfos.clear();
			visitPlanInfoAdapter.notifyDataSetChanged();
			visit_visitmanager_listView.showRefresh();
			break;
		}
	}
}
