/*
 * Shows a list of customers loaded from the offline database and returns data to the calling
 * activity. initView reads the intent extras "code", "isedit", "selectAgency" and a JSON string
 * whose "customerIds" field selects the rows. In select mode a tap returns that row's id and name
 * and closes; otherwise leaving through back returns the code and the whole list. The database
 * connection is closed in onDestroy.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMAllSelectAgencyAdapter;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CMAllSelectAgencyActivity extends Activity implements
		View.OnClickListener{

	/**
	 * Starts empty and stays empty if jsonStr is missing, blank or lacks "customerIds"; the
	 * JSONException is swallowed, so the list then simply shows nothing.
	 */
	private ArrayList<CMCustomerInfo> dataList;	// 待处理的业务数据，在back方法中根据需求返回给父Activity做处理
	private CustomListview listView;
	private CMAllSelectAgencyAdapter adapter;
	private String code;// 客户、联系人等业务标识
	
	/**
	 * When true, rows are tappable choices and back returns no result; when false, back returns
	 * the full list.
	 */
	private boolean selectAgency=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_allselectagency);
		initView();
	}

	private void initView() {
		ImageView img_back = (ImageView) findViewById(R.id.cm_topbar_img_left);
		img_back.setOnClickListener(this);

		TextView btn_op = (TextView) findViewById(R.id.cm_topbar_tv_right);
		btn_op.setVisibility(View.GONE);
		
		TextView tvTitle=(TextView) findViewById(R.id.cm_topbar_tv_center);
		tvTitle.setText("所属经销商");

		listView = (CustomListview) findViewById(R.id.cm_id_allselectagency_listView);
		dataList = new ArrayList<CMCustomerInfo>(1);

		String jsonStr;

		Intent intent = getIntent();
		code = intent.getStringExtra("code");

		boolean isedit = intent.getBooleanExtra("isedit", false);
		
		jsonStr = intent.getStringExtra("jsonStr");
		selectAgency= intent.getBooleanExtra("selectAgency", false);

		// 查询数据库数据
		if (jsonStr != null && jsonStr.length() > 0) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				String customerIds = jsonObject.getString("customerIds");
				dataList = OfflineDataManager.getInstance(this)
							.queryAllSelectAgencyByIds(customerIds);
			} catch (JSONException e) {
			}
		}

		adapter = new CMAllSelectAgencyAdapter(this, dataList,isedit);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(selectAgency){
					Intent intent=new Intent();
					// The adapter index is taken as position minus one when reading the clicked
					// row.
					intent.putExtra("selectAgencyId", dataList.get(position-1).id);
					intent.putExtra("selectAgencyIdName", dataList.get(position-1).name);
					// -1 is Activity.RESULT_OK.
					setResult(-1, intent);
					back();
				}
			}
		});

		listView.hiddenMore();
	}

	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cm_topbar_img_left://返回按钮
			back();
			break;
		default:
			break;
		}
	}

	private void back(){
		if(!selectAgency){
			// In list mode the whole dataList is returned as a serializable extra together with
			// the caller's code.
			Intent intentdata = new Intent();
			intentdata.putExtra("code", code);
			intentdata.putExtra("selectCustomerInfos", dataList);
			setResult(-1, intentdata);
		}
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	public void onBackPressed() {
		back();
		// back has already set the result and finished; super still runs the default back handling
		// afterwards.
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		// Closes the database that initView queried through the same OfflineDataManager instance.
		OfflineDataManager.getInstance(this).closeDataBase();

		super.onDestroy();
	}
}
