/*
 * Shows a paged list of distributors or stores linked to one customer, read from the local offline
 * database rather than the network. The intent extras cmId and tradeType pick the owner and the
 * kind: tradeType "2" queries distributors, and any other value, null included, queries stores.
 * initView wires up the list and then torefreshLocalDdata loads page 1, while each history request
 * from the list loads the next page. Every load runs its query synchronously and posts the result
 * to the handler, which either replaces or appends rows depending on isRefreshLocalData, so that
 * flag must be set before toGetLocalData is called.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.model.CMCustomerInfoAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关联分销商/门店
 */
public class RelationListActivity extends Activity implements
		View.OnClickListener {

	private CustomListview listView;
	private LinearLayout ll_nodata;
	private ImageView cm_topbar_img_left;

	private CMCustomerInfoAdapter adapter;
	/**
	 * Rows shown by the adapter; a refresh replaces this list and each further page is appended to
	 * it.
	 */
	private ArrayList<CMCustomerInfo> dataList = null;
	private Handler handler;
	/**
	 * Message code telling the handler that a local query has finished and msg.obj holds its rows.
	 */
	private static final int LOCALDATA_GET_END = 10;
	private boolean isRefreshLocalData = false;

	private String cmId;
	private String tradeType;

	/**
	 * Current page number, starting at 1; reset to 1 on refresh and incremented before each
	 * further page is requested.
	 */
	private int curpage = 1;
	
	/**
	 * Query parameters passed to OfflineDataManager; tradeType is set once in initView and
	 * page.currentPage is overwritten on each load.
	 */
	private HashMap<String, String> paramHashMap; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_relationlist);

		initHandler();

		initView();
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case LOCALDATA_GET_END:
					@SuppressWarnings("unchecked")
					ArrayList<CMCustomerInfo> results = (ArrayList<CMCustomerInfo>) msg.obj;
					if (results != null) {
						// Pages are treated as 10 rows: a short page such as 7 rows hides the
						// load-more footer, and a full page of 10 shows it unless the history view
						// is already showing.
						if (results.size() < 10) {
							listView.hiddenMore();
						} else {
							if (listView.getIsHistoryShow() == false) {
								listView.showMore();
							}
						}
						// A refresh swaps in the new list and hands it to the adapter, while a
						// later page is added to the end of the existing list.
						if (isRefreshLocalData) {
							dataList = results;
							adapter.setData(dataList);
						} else {
							dataList.addAll(results);
						}

						// The empty view and the list swap visibility, so exactly one of them is
						// shown after each load.
						if (dataList.size() == 0) {
							ll_nodata.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						} else {
							ll_nodata.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					}
					// Only a page load ends the history indicator, and it does so even when the
					// query returned null.
					if (isRefreshLocalData == false) {
						listView.onHistoryComplete();
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private void initView() {

		cm_topbar_img_left = (ImageView) findViewById(R.id.cm_topbar_img_left);
		cm_topbar_img_left.setOnClickListener(this);

		TextView cm_topbar_tv_center = (TextView) findViewById(R.id.cm_topbar_tv_center);
		cmId = getIntent().getStringExtra("cmId");
		tradeType = getIntent().getStringExtra("tradeType");
		paramHashMap = new HashMap<String, String>();
		paramHashMap.put("tradeType", tradeType);
		if ("2".equals(tradeType)) {
			cm_topbar_tv_center
					.setText(getString(R.string.cm_str_agencylist));
		} else {
			cm_topbar_tv_center.setText(getString(R.string.cm_str_storelist));
		}

		TextView cm_topbar_tv_right = (TextView) findViewById(R.id.cm_topbar_tv_right);
		cm_topbar_tv_right.setVisibility(View.GONE);

		ll_nodata = (LinearLayout) findViewById(R.id.cm_id_relationlist_nodata);
		listView = (CustomListview) findViewById(R.id.cm_id_relationlist_listView);
		
		dataList = new ArrayList<CMCustomerInfo>(1);
		adapter = new CMCustomerInfoAdapter(this,dataList, false);
		listView.setAdapter(adapter);
		listView.hiddenMore();
		// Pull to refresh only closes the refresh header; it does not reload any data.
		listView.setonRefreshListener(new CustomListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				listView.onRefreshComplete("");
			}
		});

		listView.setonHistoryListener(new CustomListview.onHistoryListener() {
			@Override
			public void onHistory() {
				curpage++;
				isRefreshLocalData = false;
				toGetLocalData(curpage);
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
		
		torefreshLocalDdata();
	}

	private void torefreshLocalDdata() {
		curpage = 1;
		isRefreshLocalData = true;
		toGetLocalData(curpage);
	}
	
	private void toGetLocalData(int pageNo) {
		// The page number is written into the shared parameter map before the query, so each call
		// queries the page it was given.
		paramHashMap.put("page.currentPage", String.valueOf(pageNo));
		ArrayList<CMCustomerInfo> customers = null;
		if ("2".equals(tradeType)) { //分销商
			customers = OfflineDataManager.getInstance(this).queryAgencyData(cmId, paramHashMap);
		} else { //门店
			customers = OfflineDataManager.getInstance(this).queryStoreData(cmId, paramHashMap);
		}
				
		// The query has already run on this thread; the message only defers updating the list to
		// the handler.
		Message msg = new Message();
		msg.what = RelationListActivity.LOCALDATA_GET_END;
		msg.obj = customers;
		handler.sendMessage(msg);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cm_topbar_img_left:
			back();
			break;

		default:
			break;
		}
	}
	
	private void back() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

}
