/*
 * Contact directory screen that lists employees from a local offline store, sorted with a pinyin
 * comparator, with a side letter index, a search box and pull-to-refresh. On start, isGetOffline
 * downloads the data through CMUtil when the store has no timestamps. Otherwise it shows the local
 * data at once and calls showRefresh when more than ten minutes have passed since
 * CMConfig.TIME_SENDCACHEREQ. The handler receives the cache-check and cache-data responses. A
 * check that reports an update starts a download, and a successful download resets three
 * preference flags and reloads the list. Tapping an item opens a details screen with that
 * employee's fields, and the position bar opens a department screen.
 */
package com.wellavan.lightapp.directory;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.RspCacheCheckEvt;
import com.welmerex.custom.login.http.event.RspCacheGetdataEvt;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.directory.model.DirectoryListAdapter;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;
import com.wellavan.lightapp.kehu.share.model.PinyinComparator;
import com.wellavan.lightapp.kehu.share.view.SideBar;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 通讯录主界面activity
 */
public class DirectoryActivity extends Activity implements View.OnClickListener {

	/**
	 * Created in initView around empInfos; it is refreshed with notifyDataSetChanged after
	 * empInfos is refilled, and filterData gives it other lists through setData.
	 */
	private DirectoryListAdapter adapter; // 适配器
	private CustomDialog progressDialog; // 进度条显示框
	private CustomListview directory_lv;
	private TextView directory_dialog;
	private TextView directory_search_nodata;
	private RelativeLayout directory_rl_havedata;
	private LinearLayout directory_ll_nodata;
	private RelativeLayout directory_rl_position;
	private SideBar sideBar;
	private EditText directory_et;
	private PinyinComparator pinyinComparator;
	// topbar
	private ImageView directory_topbar_iv_left;
	private TextView directory_topbar_tv_center;
	private TextView directory_topbar_tv_right;
	private Handler handler;
	/**
	 * Full list of local employees shown when there is no filter; torefreshLocalDdata clears and
	 * refills it.
	 */
	private ArrayList<EmpInfo> empInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置标题栏
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.directory_layout_directoryactivity);
		pinyinComparator = new PinyinComparator();
		empInfos = new ArrayList<EmpInfo>();
		// initHandler must run before initView, because initView ends in isGetOffline, which can
		// pass handler to CMUtil.getOfflineData; in the reverse order it would pass null.
		initHandler();
		initView();
	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case ReqCustomLoginEvent.GET_CUSTOM_CACHECHECK_EVENT:
					RspCacheCheckEvt cacheCheckEvt = (RspCacheCheckEvt) msg.obj;
					// A download starts only when the check result is valid and reports an update;
					// onRefreshComplete below runs in every case, so the pull-to-refresh always
					// ends.
					if (cacheCheckEvt.isValidResult()
							&& cacheCheckEvt.isHaveUpdate()) {
						showGetOfflineDialog();
						CMUtil.getOfflineData(DirectoryActivity.this, handler);
					}
					directory_lv.onRefreshComplete("");
					break;
				case ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT:
					RspCacheGetdataEvt cacheGetdataEvt = (RspCacheGetdataEvt) msg.obj;
					if (cacheGetdataEvt.isValidResult()) {
						// The dept, emp and cm flags are set to false before the local data is
						// reloaded into the list.
						ActivityUtil.savePreference(DirectoryActivity.this, "dept", false);
						ActivityUtil.savePreference(DirectoryActivity.this, "emp", false);
						ActivityUtil.savePreference(DirectoryActivity.this, "cm", false);
						dismissProgressDialog();
						torefreshLocalDdata();
					} else {
						String message = cacheGetdataEvt.message;
						// Falls back to a generic network-failure text when the response has no
						// message.
						if (message == null || message.length() == 0) {
							message = "网络连接失败,请重试!";
						}
						dismissProgressDialog();
						Toast.makeText(DirectoryActivity.this,
								"数据更新失败，原因：" + message, Toast.LENGTH_LONG)
								.show();
						// The no-data panel is shown only if the data panel is not already
						// visible, so a list loaded earlier stays on screen after a failed update.
						if (directory_rl_havedata.getVisibility() != View.VISIBLE) {
							directory_ll_nodata.setVisibility(View.VISIBLE);
							directory_rl_havedata.setVisibility(View.GONE);
						}
					}
					break;
				default:
					break;
				}
			}

		};
	}

	private void isGetOffline() {
		HashMap<String, String> timeStampHashmap = OfflineDataManager
				.getInstance(this).queryTimeStamp();
		// An empty timestamp map from the store counts as no local data; both panels stay hidden
		// while the dialog waits for the handler's response.
		if (timeStampHashmap.isEmpty()) {
			showGetOfflineDialog();
			directory_rl_havedata.setVisibility(View.GONE);
			directory_ll_nodata.setVisibility(View.GONE);
			CMUtil.getOfflineData(this, handler);
		} else {
			torefreshLocalDdata();
			// 10*60*1000 is 600000 ms, or ten minutes.
			if(System.currentTimeMillis()-CMConfig.TIME_SENDCACHEREQ>10*60*1000){
				directory_lv.showRefresh();
			}
		}

	}

	// 从本地获取通讯录数据
	private void torefreshLocalDdata() {
		// 数据添加，刷新适配器
		empInfos.clear();
		// Loads every employee from the store, fills sortLetters through filledData, and then
		// sorts before notifying the adapter.
		empInfos.addAll(filledData(OfflineDataManager.getInstance(this)
				.queryEmpAll()));
		Collections.sort(empInfos, pinyinComparator);
		adapter.notifyDataSetChanged();
		directory_rl_havedata.setVisibility(View.VISIBLE);
		directory_ll_nodata.setVisibility(View.GONE);
	}

	/**
	 * Changes the given list in place and returns it. The letter is the upper-cased first
	 * character of code, e.g. "zhang" gives "Z"; a null or empty code, or a non-letter first
	 * character such as "3", gives "#".
	 */
	private ArrayList<EmpInfo> filledData(ArrayList<EmpInfo> date) {
		for (int i = 0; i < date.size(); i++) {
			String firstLetter = "";
			// 若是空,直接跳过
			String fullpinyin = date.get(i).code;
			if (fullpinyin != null && fullpinyin.length() > 0) {
				// 首字母
				firstLetter = fullpinyin.substring(0, 1).toUpperCase();
			}

			// 正则表达式，判断首字母是否是英文字母
			if (firstLetter.matches("[A-Z]")) {
				date.get(i).sortLetters = firstLetter.toUpperCase();
			} else {
				date.get(i).sortLetters = "#";
			}
		}
		return date;
	}

	private void initView() {
		directory_topbar_iv_left = (ImageView) findViewById(R.id.directory_topbar_iv_left);
		directory_topbar_iv_left.setOnClickListener(DirectoryActivity.this);
		directory_topbar_tv_center = (TextView) findViewById(R.id.directory_topbar_tv_center);
		directory_topbar_tv_right = (TextView) findViewById(R.id.directory_topbar_tv_right);
		directory_topbar_tv_right.setOnClickListener(DirectoryActivity.this);
		
		directory_dialog = (TextView) findViewById(R.id.directory_dialog);
		directory_search_nodata = (TextView) findViewById(R.id.directory_tv_nodata);
		directory_rl_position = (RelativeLayout) findViewById(R.id.directory_rl_position);
		directory_rl_position.setOnClickListener(DirectoryActivity.this);
		directory_topbar_tv_center
				.setText(getResources().getString(R.string.directory));
		directory_lv = (CustomListview) findViewById(R.id.directory_lv);

		sideBar = (SideBar) findViewById(R.id.directory_sidebar);
		sideBar.setTextView(directory_dialog);
		directory_ll_nodata = (LinearLayout) findViewById(R.id.directory_ll_nodata);
		directory_rl_havedata = (RelativeLayout) findViewById(R.id.directory_rl_havedata);
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					directory_lv.setSelection(position + 1);
				}
			}
		});
		directory_et = (EditText) findViewById(R.id.directory_et);
		directory_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Filters again on every text change, including when the text becomes empty.
				filterData(s.toString());
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		adapter = new DirectoryListAdapter(DirectoryActivity.this,
				empInfos);
		directory_lv.setAdapter(adapter);
		directory_lv.hiddenMore();
		/**
		 * Lv添加下拉刷新
		 */
		directory_lv.setonRefreshListener(new CustomListview.OnRefreshListener() {

			@Override
			public void onRefresh() {
				sendCacheCheck();
			}
		});
		directory_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the list position back to the adapter index. getList is read from the
				// adapter rather than empInfos, so after a search the tap resolves against the
				// filtered list.
				int adapter_position = position-1;
				ArrayList<EmpInfo> empInfos = adapter.getList();
				Intent intent = new Intent(DirectoryActivity.this,DirectoryPersonnelDetailsActivity.class);
				intent.putExtra("id", empInfos.get(adapter_position).id);
				intent.putExtra("name", empInfos.get(adapter_position).name);
				// The department name is looked up in the store by dept_id on each tap.
				String department = OfflineDataManager.getInstance(DirectoryActivity.this)
						.GetDeptNameById(empInfos.get(adapter_position).dept_id);
				intent.putExtra("department", department);
				intent.putExtra("emp_position", empInfos.get(adapter_position).emp_position);
				intent.putExtra("phone", empInfos.get(adapter_position).mobile);
				intent.putExtra("tel", empInfos.get(adapter_position).tel);
				intent.putExtra("pic_url", empInfos.get(adapter_position).pic_url);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			}

		});
		// 判断是否查询从服务器刷新数据到本地
		isGetOffline();
	}

	/**
	 * 发送请求数据检测请求
	 */
	private void sendCacheCheck() {
		CMUtil.sendCacheCheck(DirectoryActivity.this, handler);
	}

	/**
	 * 根据输入框中的值来过滤数据并更新listview
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		ArrayList<EmpInfo> filterDateList = new ArrayList<EmpInfo>();

		// An empty filter restores the full empInfos list, sorted again, and shows the list.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = empInfos;
			directory_lv.setVisibility(View.VISIBLE);
			directory_search_nodata.setVisibility(View.GONE);
			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.setData(filterDateList);
			adapter.notifyDataSetChanged();
		} else {
			filterDateList.clear();
			// Each search re-queries all employees from the store instead of using empInfos, and
			// fills their sortLetters through filledData.
			for (EmpInfo sortModel : filledData(OfflineDataManager.getInstance(this).queryEmpAll())) {
				String name = sortModel.name;
				String pinyin = sortModel.code == null ? "" : sortModel.code;
				String fullpinyin = "";
				// fullpinyin is the second space-separated word of code, e.g. "ab cdef" gives
				// "cdef"; it stays empty when code has no space.
				if (pinyin.split(" ").length > 1) {
					fullpinyin = pinyin.split(" ")[1];
				}
				// Matches when the name contains the lower-cased filter, or code or its second
				// word starts with it, e.g. filter "Zh" is tested as "zh".
				if (name.indexOf(filterStr.toString().toLowerCase()) != -1
						|| pinyin.startsWith(filterStr.toString().toLowerCase())
						|| fullpinyin.startsWith(filterStr.toString()
								.toLowerCase())) {
					filterDateList.add(sortModel);
				}
			}
			if (filterDateList.size() > 0) {
				directory_lv.setVisibility(View.VISIBLE);
				directory_search_nodata.setVisibility(View.GONE);
				// 根据a-z进行排序
				Collections.sort(filterDateList, pinyinComparator);
				adapter.setData(filterDateList);
				adapter.notifyDataSetChanged();
			} else {
				// With no matches, the list is hidden and the no-data text is shown; the adapter
				// keeps its previous data.
				directory_lv.setVisibility(View.GONE);
				directory_search_nodata.setVisibility(View.VISIBLE);
			}

		}
	}

	private void showGetOfflineDialog() {
		// Reuses an existing dialog and only calls show when it is not already showing, so
		// repeated calls do not stack dialogs.
		if (progressDialog == null)
			progressDialog = new CustomDialog(this);
		progressDialog.setMessage(getString(R.string.cm_str_offlinedown_hint));
		if (!progressDialog.isShowing())
			progressDialog.show(false);
	}

	// 销毁正在获取的对话框
	private void dismissProgressDialog() {
		// The field is reset only when the dialog was showing; a dialog that exists but is not
		// showing is kept for reuse.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.directory_rl_position:
			intent = new Intent(this, DirectoryDepartmentActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
			break;
		case R.id.directory_topbar_iv_left:
			back();
			break;
		default:
			break;
		}
	}

	private void back() {
		this.finish();
		overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
	}
	@Override
	public void onBackPressed() {
		// After the default back handling, back() applies the reverse slide animation.
		super.onBackPressed();
		back();
	}
}
