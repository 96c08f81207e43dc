/*
 * Shows one customer's details, starting from the CMCustomerInfo passed in by the list screen. It
 * starts two background requests whose responses both arrive on one handler, told apart by message
 * what: 3 for the detail fields and 4 for the linkmen. A good detail response overwrites the name,
 * address, trade type and location held in info, sets cmdetails and redraws the header through
 * showInfo. onClick launches sub-screens with the current copies of these fields. onActivityResult
 * takes back edited details, linkmen or a saved location, so later launches carry the updated
 * values.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.event.CMReqCustomerDetailEvt;
import com.wellavan.lightapp.kehu.http.event.CMReqLinkmanListEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerDetailEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspLinkmanListEvt;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.model.CMDetail;
import com.wellavan.lightapp.kehu.model.CMLinkmanInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 客户详情（客户管理列表点击客户打开，布局 cm_layout_customerdetails）。extras：customerInfo（CMCustomerInfo）。
 * 载入客户详细字段（请求 3）与联系人（请求 4），由此进入基本信息、联系人（comefrom=1）、
 * 经销商/门店列表、拜访记录和位置标注。
 */
public class CMCustomerDetailsActivity extends Activity implements View.OnClickListener {

	/**
	 * The customer shown here; the detail response and a saved location label change its fields in
	 * place.
	 */
	private CMCustomerInfo info;
	/**
	 * Holds only the "tradeType" key, rewritten by each showInfo call, and is handed to the
	 * basic-info screen.
	 */
	private HashMap<String, String> jsonHashmap = new HashMap<String, String>();
	/**
	 * Stays null until a good detail response arrives; onClick treats null as still loading and
	 * refuses to open the basic-info screen.
	 */
	private ArrayList<CMDetail> cmdetails;
	/**
	 * Starts empty, so the contact screen gets an empty list when the linkman request fails or has
	 * not returned yet.
	 */
	private ArrayList<CMLinkmanInfo> linkmanList = new ArrayList<CMLinkmanInfo>();
	private TextView tv_name;
	private TextView tv_addr;
	private TextView tv_location;
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_customerdetails);
		info = (CMCustomerInfo) getIntent().getSerializableExtra("customerInfo");

		findViewById(R.id.cm_topbar_img_left).setOnClickListener(this);
		((TextView) findViewById(R.id.cm_topbar_tv_center)).setText("客户详情");
		findViewById(R.id.cm_topbar_tv_right).setVisibility(View.GONE);
		tv_name = (TextView) findViewById(R.id.cm_customerdetails_tv_customername);
		tv_addr = (TextView) findViewById(R.id.cm_customerdetails_tv_address);
		tv_location = (TextView) findViewById(R.id.cm_customerdetails_tv_location);
		// This first call uses only the values the list screen passed; the header is drawn again
		// once the detail response arrives.
		showInfo();
		for (int id : new int[] { R.id.cm_customerdetails_rl_loaction, R.id.cm_customerdetails_relation_button0,
				R.id.cm_customerdetails_relation_button1, R.id.cm_customerdetails_relation_button2,
				R.id.cm_customerdetails_relation_button3 }) {
			findViewById(id).setOnClickListener(this);
		}

		// Created on the UI thread, so both request threads deliver here and every view update
		// runs on the main thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 3) {
					CMRspCustomerDetailEvt rsp = (CMRspCustomerDetailEvt) msg.obj;
					// Needs both a parsed response and server code "1". A parsed response with
					// another code shows the server's message; an invalid one shows the generic
					// network error text.
					if (rsp.isValidResult() && "1".equals(rsp.code)) {
						cmdetails = rsp.getDetailList();
						info.name = rsp.name;
						info.addr = rsp.addr;
						info.trade_type = rsp.trade_type;
						info.location = rsp.location;
						showInfo();
					} else {
						Toast.makeText(CMCustomerDetailsActivity.this,
								rsp.isValidResult() ? rsp.message : "网络连接失败,请重试!", Toast.LENGTH_SHORT).show();
					}
				} else if (msg.what == 4) {
					CMRspLinkmanListEvt rsp = (CMRspLinkmanListEvt) msg.obj;
					if (rsp.isValidResult() && "1".equals(rsp.code)) {
						// A failed linkman response is dropped without a message and the earlier
						// list is kept.
						linkmanList = rsp.getLinkmanList();
					}
				}
			}
		};
		// Stored token, or an empty string when none is saved; both requests use it.
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		// The two threads run at the same time, so the linkman response may arrive before or after
		// the details.
		new CMHttpThread(handler, new CMReqCustomerDetailEvt(auth_code, info.id)).start();
		new CMHttpThread(handler, new CMReqLinkmanListEvt(auth_code, info.id)).start();
	}

	/**
	 * Trade type "2" shows the dealer text, "3" the store text, and any other value, null
	 * included, the plain customer text.
	 */
	private void showInfo() {
		// Kept current so the basic-info screen always gets the trade type last shown.
		jsonHashmap.put("tradeType", info.trade_type);
		((TextView) findViewById(R.id.cm_customerdetails_tv_customertype))
				.setText("2".equals(info.trade_type) ? "经销商" : "3".equals(info.trade_type) ? "门店" : "客户");
		// 经销商列出其门店，其余列出所属经销商
		((TextView) findViewById(R.id.cm_customerdetails_relation_button2))
				.setText("2".equals(info.trade_type) ? R.string.cm_str_storelist : R.string.cm_str_agencylist);
		tv_name.setText(info.name);
		tv_addr.setText(info.addr);
		showLocation();
	}

	/**
	 * A location counts as labelled only when it is non-null and contains a comma, so null or ""
	 * shows the unlabelled text.
	 */
	private void showLocation() {
		tv_location.setText(info.location != null && info.location.contains(",")
				? getString(R.string.cm_str_state_label) : getString(R.string.cm_str_state_nolabel));
	}

	@Override
	public void onClick(View v) {
		// Each case either returns early or sets intent; only the contact case sets a request
		// code, and every other launch uses 0.
		Intent intent = null;
		int requestCode = 0;
		switch (v.getId()) {
		case R.id.cm_topbar_img_left:
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			return;
		case R.id.cm_customerdetails_relation_button0:
			if (cmdetails == null) {
				Toast.makeText(this, "正在加载客户信息，请稍候", Toast.LENGTH_SHORT).show();
				return;
			}
			intent = new Intent(this, CMCustomerBasicInfoActivity.class);
			intent.putExtra("cmId", info.id);
			intent.putExtra("jsonhashmap", jsonHashmap);
			intent.putExtra("cmdetails", cmdetails);
			break;
		case R.id.cm_customerdetails_relation_button1:
			intent = new Intent(this, CMContactActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("linkmanList", linkmanList);
			bundle.putString("cmId", info.id);
			bundle.putInt("comefrom", 1);
			intent.putExtras(bundle);
			requestCode = CMConfig.CM_ADDNEWCONTACT_CONTACT_BACK;
			break;
		case R.id.cm_customerdetails_relation_button2:
			intent = new Intent(this, RelationListActivity.class);
			intent.putExtra("cmId", info.id);
			// Dealers ("2") open a list of type "3", their stores; every other type opens a list
			// of type "2", its dealers.
			intent.putExtra("tradeType", "2".equals(info.trade_type) ? "3" : "2");
			break;
		case R.id.cm_customerdetails_relation_button3:
			intent = new Intent(this, CMVisitRecordActivity.class);
			break;
		case R.id.cm_customerdetails_rl_loaction:
			intent = new Intent(this, CMLabelDetailsActivity.class);
			intent.putExtra("cmId", info.id);
			intent.putExtra("location", info.location);
			// Label type 0 when a comma-containing location exists, otherwise 2; this is the same
			// test showLocation uses.
			intent.putExtra("labeltype", info.location != null && info.location.contains(",") ? 0 : 2);
			break;
		default:
			return;
		}
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are told apart by result code only; the request code is not checked.
		if (resultCode == CMConfig.CM_RESULT_CUSTOMEREDIT_BACK) {
			cmdetails = (ArrayList<CMDetail>) data.getSerializableExtra("modifycmdetails");
		} else if (resultCode == CMConfig.CM_RESULT_ADDCUSTOMER_FROM_CONTACT) {
			linkmanList = (ArrayList<CMLinkmanInfo>) data.getExtras().getSerializable("linkmanList");
		} else if (resultCode == CMConfig.CM_RESULT_LABELDETAIL_INSERTDATABASE_BACK && data.getIntExtra("labelType", 2) == 0) {
			info.location = data.getStringExtra("location");
			showLocation();
		}
	}
}
