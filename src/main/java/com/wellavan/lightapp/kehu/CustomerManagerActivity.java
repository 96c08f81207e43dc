/*
 * Extends the offline selection screen so that picking a customer opens the details screen instead
 * of returning a selection. List taps and search picks both go through openDetails.
 * startActivityForResult is overridden so every launch of CMSearchingActivity passes through
 * prepareSearch, which sets this screen's type. Subclasses change the search setup by overriding
 * prepareSearch.
 */
package com.wellavan.lightapp.kehu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;

import java.util.ArrayList;

import com.wellavan.lightapp.kehu.model.CMConfig;

/**
 * 客户管理入口（由 JSFunctionUtils.startCustomerManager 打开，extras jsonStr、loc_mode）。
 * 列表、快捷切换、搜索、筛选、新增、附近与离线同步均沿用 OfflineCmSelectActivity（同一布局
 * cm_layout_main）；点击客户打开客户详情 CMCustomerDetailsActivity（基本信息、联系人、关系、拜访、位置）。
 * 搜索界面按客户管理模式查询。
 */
public class CustomerManagerActivity extends OfflineCmSelectActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomListview listView = (CustomListview) findViewById(R.id.cm_id_main_listView);
		// Replaces the click listener installed by the parent's onCreate.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				// Header and footer rows fail the instanceof test and are ignored.
				if (item instanceof CMCustomerInfo) {
					openDetails((CMCustomerInfo) item);
				}
			}
		});
	}

	/** 打开客户详情（列表点击或搜索选中） */
	protected void openDetails(CMCustomerInfo info) {
		Intent intent = new Intent(this, CMCustomerDetailsActivity.class);
		intent.putExtra("customerInfo", info);
		// Request code 0; the details screen's result reaches onActivityResult and falls through
		// to the parent.
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 搜索界面选中客户（100）：打开详情，而不是像选择界面那样返回
		if (resultCode == CMConfig.CM_RESULT_SEARCH_BACK && data != null) {
			// The search result carries only an id, so the full record is read again from the
			// offline database; no match opens nothing.
			ArrayList<CMCustomerInfo> found = OfflineDataManager.getInstance(this).queryCustomerByIds(data.getStringExtra("cmid"));
			if (!found.isEmpty()) {
				openDetails(found.get(0));
			}
			// Returning here keeps the parent from handling the search pick as a selection.
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Intents without an explicit component pass through unchanged.
		if (intent.getComponent() != null
				&& CMSearchingActivity.class.getName().equals(intent.getComponent().getClassName())) {
			prepareSearch(intent);
		}
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * 打开搜索界面前调整参数：父类传的是选择模式，这里改为本界面的模式。
	 */
	protected void prepareSearch(Intent intent) {
		intent.putExtra("type", CMConfig.CM_TYPE_MANAGER);
	}
}
