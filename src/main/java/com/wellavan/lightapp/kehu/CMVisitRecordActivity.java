/*
 * Lists visit records. It drops the title bar, labels the top bar with the visit-record title and
 * an add text, and attaches a CMVisitRecordInfoAdapter backed by dataList. Tapping any row opens
 * CMVisitDetailsActivity with an intent that carries no extras, so the tapped position is not
 * passed on.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMVisitRecordInfo;
import com.wellavan.lightapp.kehu.model.CMVisitRecordInfoAdapter;

import java.util.ArrayList;

public class CMVisitRecordActivity extends Activity{

	private TextView topBar_tv_left;
	private TextView topBar_tv_center;
	private TextView topBar_tv_right;
	
	private CustomListview cm_visitrecord_listView;
	private CMVisitRecordInfoAdapter adapter;
	/**
	 * Backing list handed to the adapter, created empty with a minimal capacity.
	 */
	private ArrayList<CMVisitRecordInfo> dataList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_visitrecord);
		initView();
	}
	
	/**
	 * Must run after setContentView, because the lookups search the inflated cm_layout_visitrecord
	 * layout.
	 */
	private void initView(){
		topBar_tv_left = (TextView)findViewById(R.id.customer_topbar_tv_left);
		topBar_tv_center = (TextView)findViewById(R.id.customer_topbar_tv_center);
		topBar_tv_right = (TextView)findViewById(R.id.customer_topbar_tv_right);
		
		topBar_tv_center.setText(R.string.cm_str_visitrecord);
		topBar_tv_right.setText(R.string.cm_str_add);
		
		cm_visitrecord_listView = (CustomListview)findViewById(R.id.cm_visitrecord_listView);
		dataList = new ArrayList<CMVisitRecordInfo>(1);
		adapter = new CMVisitRecordInfoAdapter(this, dataList);
		cm_visitrecord_listView.setAdapter(adapter);
		// 点击一条拜访记录打开拜访详情
		cm_visitrecord_listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {
				startActivity(new android.content.Intent(CMVisitRecordActivity.this, CMVisitDetailsActivity.class));
			}
		});
	}
}
