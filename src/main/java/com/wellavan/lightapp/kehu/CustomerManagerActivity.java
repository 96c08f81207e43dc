package com.wellavan.lightapp.kehu;

import android.content.Intent;

import com.wellavan.lightapp.kehu.model.CMConfig;

/**
 * 客户管理入口（由 JSFunctionUtils.startCustomerManager 打开，extras jsonStr、loc_mode）。
 * 列表、快捷切换、搜索、筛选、新增、附近与离线同步均沿用 OfflineCmSelectActivity（同一布局
 * cm_layout_main）；点击客户时把 {cmid, name, code} 返回给打开它的页面。搜索界面按客户管理模式查询。
 */
public class CustomerManagerActivity extends OfflineCmSelectActivity {

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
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
