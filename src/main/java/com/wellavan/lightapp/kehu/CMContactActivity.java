/*
 * Lists a customer's contacts and lets the user add new ones. The list arrives in the starting
 * intent's extras and is shown through CMContactAdapter. Contacts returned by
 * CMAddNewContactActivity are inserted into the adapter's list. back() sends that list back as the
 * result, so changes made here reach the caller only through that result.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMContactAdapter;
import com.wellavan.lightapp.kehu.model.CMLinkmanInfo;

import java.util.ArrayList;

/**
 * 客户联系人列表。extras（Bundle）：linkmanList、cmId（新客户为 ""）、comefrom（0 新增客户，1 客户详情）。
 * 可删除联系人、新增联系人（CMAddNewContactActivity，返回 108）；返回时以 112 带回 linkmanList。
 */
public class CMContactActivity extends Activity implements View.OnClickListener {

	private CMContactAdapter adapter;
	private ArrayList<CMLinkmanInfo> linkmanList;
	private String cmId;
	private int comefrom;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_contact);

		// The starting intent must carry extras, because the bundle is used directly.
		Bundle bundle = getIntent().getExtras();
		linkmanList = (ArrayList<CMLinkmanInfo>) bundle.getSerializable("linkmanList");
		// A missing list starts empty, so the adapter and the add flow still work.
		if (linkmanList == null) {
			linkmanList = new ArrayList<CMLinkmanInfo>();
		}
		cmId = bundle.getString("cmId");
		// Without comefrom, the screen behaves as if it was opened from adding a customer.
		comefrom = bundle.getInt("comefrom", CMConfig.COMEFROM_ADDCUSTOMER);

		ImageView img_back = (ImageView) findViewById(R.id.cm_topbar_img_left);
		img_back.setOnClickListener(this);
		TextView tv_title = (TextView) findViewById(R.id.cm_topbar_tv_center);
		tv_title.setText("联系人");
		TextView tv_add = (TextView) findViewById(R.id.cm_topbar_tv_right);
		tv_add.setText(R.string.cm_str_add);
		tv_add.setOnClickListener(this);

		ListView listView = (ListView) findViewById(R.id.cm_contact_listView);
		adapter = new CMContactAdapter(this, linkmanList, comefrom);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cm_topbar_img_left:
			back();
			break;
		case R.id.cm_topbar_tv_right:
			Intent intent = new Intent(this, CMAddNewContactActivity.class);
			intent.putExtra("cmId", cmId);
			intent.putExtra("comefrom", comefrom);
			// Request code 0 is never checked; onActivityResult goes by resultCode alone.
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves the list unchanged.
		if (resultCode == CMConfig.CM_RESULT_CONTACT_FROM_ADDNEWCONTACT) {
			CMLinkmanInfo linkman = (CMLinkmanInfo) data.getExtras().getSerializable("linkman");
			// 只能有一个主联系人：新的主联系人排在最前，其余改为非主联系人
			if ("1".equals(linkman.is_main)) {
				// Example: [A (main), B] plus a main contact C gives [C, A, B], with A and B set
				// to "0"; the loop runs before the insert, so C keeps "1".
				for (CMLinkmanInfo info : adapter.linkmanList) {
					info.is_main = "0";
				}
				adapter.linkmanList.add(0, linkman);
			} else {
				// A contact that is not the main one goes to the end of the list.
				adapter.linkmanList.add(linkman);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	private void back() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Sends the adapter's list, which includes the contacts added on this screen.
		bundle.putSerializable("linkmanList", adapter.linkmanList);
		intent.putExtras(bundle);
		setResult(CMConfig.CM_RESULT_ADDCUSTOMER_FROM_CONTACT, intent);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
