/*
 * Lets the user pick colleagues to share a customer with, reading employees, positions and jobs
 * from the offline store and sending the chosen ids in one share request. The selected list is the
 * single record of picks: markChecks copies it onto the check flags of whatever rows the employee
 * list holds at that moment, and it refreshes the strip and the confirm label. Ticking a position
 * or job runs loadEmps again, which rebuilds the employee list from the checked filters and then
 * marks the picks again. A reply with code "1" returns ids, names and the caller's code to the
 * opener and closes the screen; otherwise it shows the server message or a network error and
 * enables the confirm button again.
 */
package com.wellavan.lightapp.kehu.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.event.CMReqCustomerShareEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerShareEvt;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;
import com.wellavan.lightapp.kehu.share.model.PinyinComparator;
import com.wellavan.lightapp.kehu.share.model.PositionInfo;
import com.wellavan.lightapp.kehu.share.model.ShareManagerListAdapter;
import com.wellavan.lightapp.kehu.share.model.ShareManagerScreeningListAdapter;
import com.wellavan.lightapp.kehu.share.model.ShareManagerSelectListAdapter;
import com.wellavan.lightapp.kehu.share.view.HorizontalListView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 共享客户：从离线员工库选择同事（按首字母分组，可按职位/岗位筛选，已选人员横排显示），
 * 确定后发送共享请求（7），成功以 119 {SharedIds, SharedNames, code} 返回（CustomerShareView 打开，
 * extras cmId、code、SharedIds）。
 */
public class ShareManagerActivity extends Activity implements View.OnClickListener {

	private String cmId;
	/**
	 * Taken from the opening intent and passed back unchanged in the result under the key code.
	 */
	private String code;
	/**
	 * Chosen employees in pick order, matched to rows by id; toggle adds and removes entries, and
	 * markChecks refreshes the views after each change.
	 */
	private ArrayList<EmpInfo> selected = new ArrayList<EmpInfo>();
	private ShareManagerListAdapter empAdapter;
	private ShareManagerSelectListAdapter selectAdapter;
	private ShareManagerScreeningListAdapter screeningAdapter;
	private ListView lv_screening;
	private TextView tv_nodata;
	private TextView tv_submit;
	/**
	 * Created in onCreate without a looper argument, so it is bound to the main thread and
	 * handleMessage can touch views.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.share_layout_sharemanager);
		cmId = getIntent().getStringExtra("cmId");
		code = getIntent().getStringExtra("code");

		findViewById(R.id.cm_topbar_img_left).setOnClickListener(this);
		((TextView) findViewById(R.id.cm_topbar_tv_center)).setText("共享客户");
		tv_submit = (TextView) findViewById(R.id.cm_topbar_tv_right);
		tv_submit.setOnClickListener(this);
		findViewById(R.id.share_sharemanager_tv_screening).setOnClickListener(this);
		tv_nodata = (TextView) findViewById(R.id.share_sharemanager_tv_nodata);

		// 已共享的人员预先选中
		String sharedIds = getIntent().getStringExtra("SharedIds");
		if (sharedIds != null && sharedIds.length() > 0) {
			// Employees already shared with start in selected, so they are still in the ids sent
			// on confirm unless the user deselects them.
			selected.addAll(OfflineDataManager.getInstance(this).queryEmpByIds(sharedIds, "1"));
		}

		ArrayList<PositionInfo> positions = OfflineDataManager.getInstance(this).queryEmpPositionAll();
		// Positions and jobs go into one filter list; loadEmps tells them apart by id, treating
		// ids that start with "p" as positions and all others as jobs.
		positions.addAll(OfflineDataManager.getInstance(this).queryEmpJobAll());
		lv_screening = (ListView) findViewById(R.id.share_sharemanager_screeninglist);
		screeningAdapter = new ShareManagerScreeningListAdapter(this, positions);
		lv_screening.setAdapter(screeningAdapter);
		lv_screening.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PositionInfo item = screeningAdapter.getList().get(position);
				// check is a "1"/"0" string; any value other than "1", including null, becomes "1"
				// on the first tap.
				item.check = "1".equals(item.check) ? "0" : "1";
				screeningAdapter.notifyDataSetChanged();
				// The employee list is rebuilt right away, and picks survive because they are kept
				// in selected rather than on the rows.
				loadEmps();
			}
		});

		HorizontalListView lv_select = (HorizontalListView) findViewById(R.id.share_sharemanager_selectlist);
		selectAdapter = new ShareManagerSelectListAdapter(this, selected);
		lv_select.setAdapter(selectAdapter);
		lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A chip in the strip always belongs to an employee already in selected, so
				// tapping it removes that employee.
				toggle(selected.get(position).id);
			}
		});

		ListView lv_emp = (ListView) findViewById(R.id.share_sharemanager_listView);
		empAdapter = new ShareManagerListAdapter(this, new ArrayList<EmpInfo>());
		lv_emp.setAdapter(empAdapter);
		lv_emp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows are looked up in empAdapter's list, which is the list loadEmps last set.
				toggle(empAdapter.getList().get(position).id);
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 7 is the id that CMReqCustomerShareEvt passes to its superclass; any other
				// message is ignored.
				if (msg.what != 7) {
					return;
				}
				// Enabled again on every share reply, success or failure, which undoes the disable
				// in onClick.
				tv_submit.setEnabled(true);
				CMRspCustomerShareEvt rsp = (CMRspCustomerShareEvt) msg.obj;
				// Code "1" is the only success value; a valid reply with any other code shows the
				// server message, and an invalid one reports a network failure.
				if (rsp.isValidResult() && "1".equals(rsp.code)) {
					Intent data = new Intent();
					data.putExtra("SharedIds", ids());
					data.putExtra("SharedNames", rsp.names);
					data.putExtra("code", code);
					setResult(CMConfig.CM_RESULT_SHAREMANAGER_BACK, data);
					finish();
				} else {
					Toast.makeText(ShareManagerActivity.this, rsp.isValidResult() ? "共享失败，原因：" + rsp.message
							: "网络连接失败,请重试!", Toast.LENGTH_LONG).show();
				}
			}
		};
		// The first load runs only after the adapters, tv_submit and handler exist, because
		// loadEmps reads screeningAdapter and markChecks updates empAdapter, selectAdapter and
		// tv_submit.
		loadEmps();
	}

	/** 员工列表：勾选了职位/岗位时按其筛选，否则全部；不含自己；按首字母排序 */
	private void loadEmps() {
		// Checked filter names are comma-joined into two strings, positions for ids starting with
		// "p" and jobs for the rest; for example checked p0 "A", p2 "B" and j3 "C" give positions
		// "A,B" and jobs "C".
		String positions = "";
		String jobs = "";
		for (PositionInfo p : screeningAdapter.getList()) {
			if ("1".equals(p.check)) {
				if (p.id.startsWith("p")) {
					positions += (positions.length() > 0 ? "," : "") + p.name;
				} else {
					jobs += (jobs.length() > 0 ? "," : "") + p.name;
				}
			}
		}
		// With nothing checked every employee is loaded; otherwise both strings go to the filtered
		// query, even when one of them is empty.
		ArrayList<EmpInfo> emps = positions.length() == 0 && jobs.length() == 0
				? OfflineDataManager.getInstance(this).queryEmpAll()
				: OfflineDataManager.getInstance(this).queryEmpSelectAll(positions, jobs);
		String self = CustomLoginGlobal.getGlobal().getLoginUserId(this);
		ArrayList<EmpInfo> list = new ArrayList<EmpInfo>();
		for (EmpInfo e : emps) {
			// The logged-in user is left out so no one shares with themselves, and rows with a
			// null id are dropped because toggle and markChecks compare ids.
			if (e.id != null && !e.id.equals(self)) {
				// The group letter is the upper-cased first character of code, or "#" when code is
				// null, empty or does not start with A to Z; for example "abc" gives "A" and "3ab"
				// gives "#".
				String letter = e.code != null && e.code.length() > 0 ? e.code.substring(0, 1).toUpperCase() : "#";
				e.sortLetters = letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z' ? letter : "#";
				list.add(e);
			}
		}
		Collections.sort(list, new PinyinComparator());
		empAdapter.setData(list);
		// Runs after setData so the newly loaded rows pick up the picks by id; otherwise they
		// would keep whatever check value they were loaded with.
		markChecks();
		tv_nodata.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Sets each shown row's check to "1" exactly when its id is in selected and "0" otherwise,
	 * then refreshes both lists and the confirm label, e.g. three picks show 确定(3); every row is
	 * compared with every pick.
	 */
	private void markChecks() {
		for (EmpInfo e : empAdapter.getList()) {
			e.check = "0";
			for (EmpInfo s : selected) {
				if (s.id.equals(e.id)) {
					e.check = "1";
				}
			}
		}
		empAdapter.notifyDataSetChanged();
		selectAdapter.notifyDataSetChanged();
		tv_submit.setText("确定(" + selected.size() + ")");
	}

	/** 选中或取消一个员工 */
	private void toggle(String id) {
		for (int i = 0; i < selected.size(); i++) {
			if (selected.get(i).id.equals(id)) {
				// Returns right after removing, so the add loop below cannot put the same employee
				// back.
				selected.remove(i);
				markChecks();
				return;
			}
		}
		// Only employees in the loaded list can be added; an id not among them changes nothing
		// except the refresh.
		for (EmpInfo e : empAdapter.getList()) {
			if (e.id.equals(id)) {
				selected.add(e);
			}
		}
		markChecks();
	}

	/**
	 * Joins the selected ids with commas and no trailing separator, e.g. ids 12 and 15 give
	 * "12,15"; an empty selection gives an empty string, which is still sent.
	 */
	private String ids() {
		StringBuilder sb = new StringBuilder();
		for (EmpInfo e : selected) {
			sb.append(sb.length() > 0 ? "," : "").append(e.id);
		}
		return sb.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cm_topbar_img_left:
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			break;
		case R.id.share_sharemanager_tv_screening:
			// Only the filter panel's visibility changes; the checked filters stay in effect while
			// it is hidden.
			lv_screening.setVisibility(lv_screening.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.cm_topbar_tv_right:
			// Stays disabled until the handler gets the share reply, so repeated taps cannot start
			// parallel requests.
			tv_submit.setEnabled(false);
			// The auth code comes from the _token preference and is an empty string when none is
			// stored.
			String auth_code = ActivityUtil.getPreference(this, "_token", "");
			// The request runs on a new CMHttpThread that is given the handler, and the ids are
			// taken from selected at the time of the tap.
			new CMHttpThread(handler, new CMReqCustomerShareEvt(auth_code, cmId, ids())).start();
			break;
		default:
			break;
		}
	}
}
