/*
 * Wraps the parent's list click listener so the tapped customer is remembered before the parent
 * handles it. A search pick is rebuilt from its extras. finish always replaces any result set
 * earlier with RESULT_OK and the remembered id, name and code, or empty strings when nothing was
 * picked.
 */
package com.wellavan.lightapp.kehu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;

/**
 * 订单选择客户：与 OfflineCmSelectActivity 相同，但返回的 "code" 是所选客户的编码（未选时为空）。
 * 列表点击或搜索选中时记下客户，在 finish 时改写父类设置的结果。
 */
public class OfflineCmSelectOrderActivity extends OfflineCmSelectActivity {

	private CMCustomerInfo picked;//选中的客户

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomListview listView = (CustomListview) findViewById(R.id.cm_id_main_listView);
		// Must be read before it is replaced; this is the listener the parent's onCreate
		// installed.
		final AdapterView.OnItemClickListener select = listView.getOnItemClickListener();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = parent.getItemAtPosition(position);
				if (item instanceof CMCustomerInfo) {
					picked = (CMCustomerInfo) item;
				}
				select.onItemClick(parent, view, position, id);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 搜索界面返回 100：cmid、name 及客户编码 code
		if (resultCode == 100 && data != null) {
			picked = new CMCustomerInfo();
			picked.id = data.getStringExtra("cmid");
			picked.name = data.getStringExtra("name");
			picked.code = data.getStringExtra("code");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		Intent intentdata = new Intent();
		intentdata.putExtra("cmid", picked != null ? picked.id : "");
		intentdata.putExtra("name", picked != null ? picked.name : "");
		intentdata.putExtra("code", picked != null ? picked.code : "");
		// Set in finish, so leaving by back also returns RESULT_OK.
		setResult(RESULT_OK, intentdata);
		super.finish();
	}
}
