/*
 * Reuses the customer manager screen but swaps in a label-style adapter that reads the same rows
 * as the parent's adapter. A DataSetObserver on the parent's adapter keeps the two in step. A
 * background request fills noapproveids, which the adapter uses to mark customers under review.
 * Taps open the label screen instead of details. Results from labelling or from the search screen
 * update noapproveids, then go up to the parent as the add-customer result code so the parent
 * reloads its list.
 */
package com.wellavan.lightapp.kehu;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;

import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.event.CMReqCustomerLocationStatusEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerLocationStatusEvt;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.model.CMCustomerInfoAdapter;

import java.util.ArrayList;

/**
 * 客户标注入口（由 JSFunctionUtils.startCustomerLabel 打开）。列表同客户管理，但每行显示标注状态
 * （已标注 / 未标注 / 审核中），点击客户打开 CMLabelDetailsActivity 标注或纠正位置。
 * 审核中的客户 id 由 CMReqCustomerLocationStatusEvt 查询。
 */
public class CustomerLabelActivity extends CustomerManagerActivity {

	private CMCustomerInfoAdapter labelAdapter;
	private ArrayList<String> noapproveids = new ArrayList<String>();
	private Handler labelHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomListview listView = (CustomListview) findViewById(R.id.cm_id_main_listView);
		// 父类的列表数据仍由父类的 adapter 维护；这里换上标注样式的 adapter，并在父类通知刷新时同步数据
		final CMCustomerInfoAdapter baseAdapter = (CMCustomerInfoAdapter) ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter();
		labelAdapter = new CMCustomerInfoAdapter(this, baseAdapter.getData(), true);
		labelAdapter.setIds(noapproveids);
		// Each time the parent calls notifyDataSetChanged, its current list is copied into
		// labelAdapter before it redraws.
		baseAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				labelAdapter.setData(baseAdapter.getData());
				labelAdapter.notifyDataSetChanged();
			}
		});
		listView.setAdapter(labelAdapter);
		// Replaces the details-opening listener installed by the parent's onCreate.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition accounts for header rows; header and footer items fail the
				// instanceof test and are ignored.
				Object item = parent.getItemAtPosition(position);
				if (item instanceof CMCustomerInfo) {
					CMCustomerInfo info = (CMCustomerInfo) item;
					Intent intent = new Intent(CustomerLabelActivity.this, CMLabelDetailsActivity.class);
					intent.putExtra("cmId", info.id);
					intent.putExtra("location", info.location);
					intent.putExtra("labeltype", info.labelType);
					startActivityForResult(intent, 0);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			}
		});

		// A separate handler, so the parent's handler never sees the status reply; only what 9 is
		// handled.
		labelHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 9) {
					CMRspCustomerLocationStatusEvt statusRsp = (CMRspCustomerLocationStatusEvt) msg.obj;
					if (statusRsp.isValidResult()) {
						setNoapproveids(statusRsp.getNoapproveids());
					}
				}
			}
		};
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		new CMHttpThread(labelHandler, new CMReqCustomerLocationStatusEvt(auth_code)).start();
	}

	private void setNoapproveids(ArrayList<String> ids) {
		// Replaces the reference, so prepareSearch hands the search screen the newest list.
		noapproveids = ids;
		labelAdapter.setIds(noapproveids);
		labelAdapter.notifyDataSetChanged();
	}

	@Override
	protected void prepareSearch(Intent intent) {
		intent.putExtra("type", CMConfig.CM_TYPE_LABEL);
		intent.putExtra("noapproveids", noapproveids);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (resultCode) {
		case CMConfig.CM_RESULT_LABELDETAIL_INSERTDATABASE_BACK:
			// 标注后需审核的客户加入审核中列表
			if (data.getIntExtra("labelType", 2) == 1 && !noapproveids.contains(data.getStringExtra("cmId"))) {
				noapproveids.add(data.getStringExtra("cmId"));
			}
			// 位置已写入离线库：按“新增客户返回”的方式重新加载当前列表
			super.onActivityResult(requestCode, CMConfig.CM_RESULT_ADDCUSTOMER_INSERTDATABASE_BACK, data);
			break;
		case CMConfig.CM_RESULT_SEARCH_MODIFY_BACK:
			// Takes the search screen's list, which began as the one passed in prepareSearch.
			setNoapproveids((ArrayList<String>) data.getSerializableExtra("noapproveids"));
			super.onActivityResult(requestCode, CMConfig.CM_RESULT_ADDCUSTOMER_INSERTDATABASE_BACK, data);
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
}
