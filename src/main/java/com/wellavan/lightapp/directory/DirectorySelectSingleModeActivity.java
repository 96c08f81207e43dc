/*
 * Lets the user pick a single employee from the locally cached directory and returns that
 * employee's id and name to the calling screen. onCreate reads aclType from the intent, builds the
 * handler and then initView, which wires the views and calls isGetOffline. If no offline data is
 * stored, isGetOffline downloads it behind a progress dialog; otherwise it lists local data and
 * may show the list's refresh state. The handler receives the cache-check and download responses
 * and reloads the list. Typing filters by name, code or full pinyin, the sidebar jumps to a
 * letter, and the department screen's pick is forwarded as this screen's result.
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
import com.wellavan.lightapp.directory.model.DirectorySelectSingleModeListAdapter;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;
import com.wellavan.lightapp.kehu.share.model.PinyinComparator;
import com.wellavan.lightapp.kehu.share.view.SideBar;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectorySelectSingleModeActivity extends Activity implements View.OnClickListener{
	/**
	 * Request code for the department-select screen; onActivityResult only acts on results
	 * carrying this code.
	 */
	public static final int REQUESTCODE = 100;
	private TextView directoryselectsinglemode_topbar_tv_center;
	private TextView directoryselectsinglemode_topbar_tv_right; 
	private ImageView directoryselectsinglemode_topbar_iv_left;
	private EditText directoryselectsinglemode_et;//搜索文本屏
	private TextView directoryselectsinglemode_search_nodata;//无结果展示
	private ArrayList<EmpInfo> empInfos;//给list用的数据
	private CustomListview directoryselectsinglemode_lv;//list
	private SideBar sideBar;//右侧字母栏
	private TextView directoryselectsinglemode_dialog;//右侧字母栏点击后显示的点击的字母
	private DirectorySelectSingleModeListAdapter adapter;
	private PinyinComparator pinyinComparator;//拼音比较器
	private CustomDialog progressDialog;//离线数据下载进度条
	private LinearLayout directoryselectsinglemode_ll_nodata;
	private RelativeLayout directoryselectsinglemode_rl_havedata;
	private RelativeLayout directoryselectsinglemode_rl_position;
	/**
	 * Defaults to "0" and is replaced by getData when the intent JSON carries an aclType; it
	 * scopes every employee query and is passed to the department screen.
	 */
	private String aclType = "0";

	/**
	 * Passed to the CMUtil requests so their responses come back as messages to handleMessage.
	 */
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.directory_layout_directoryselectsinglemodeactivity);
		pinyinComparator = new PinyinComparator();//拼音比较器
		empInfos = new ArrayList<EmpInfo>();
		// Order matters: the handler and aclType must exist before initView, because initView ends
		// in isGetOffline, which may start a download with the handler and queries by aclType.
		initHandler();
		getData();
		initView();
	}
	
	private void getData() {
		String jsonStr = getIntent().getStringExtra("jsonStr");
		if(jsonStr != null && jsonStr.length()>0){
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				// getString throws when the key is missing, and malformed JSON throws too; both
				// are swallowed, leaving aclType at "0".
				aclType = jsonObject.getString("aclType");
			} catch (JSONException e) {
			}
		}
	}
	/*
	 * handler
	 * 18、默契值查询通知
	 * 19、离线数据获取（离线数据下载响应）
	 */
	private void initHandler() {
		// A Handler built with no arguments uses the looper of the creating thread, here the main
		// thread in onCreate, so handleMessage may update views directly.
		handler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				case ReqCustomLoginEvent.GET_CUSTOM_CACHECHECK_EVENT://默契值查询通知
					RspCacheCheckEvt cacheCheckEvt = (RspCacheCheckEvt) msg.obj;
					if(cacheCheckEvt.isValidResult()){
						// A download starts only when the check result is valid and reports an
						// update; the pull-to-refresh is ended below in every case.
						if (cacheCheckEvt.isHaveUpdate())
						{
							showGetOfflineDialog();
							CMUtil.getOfflineData(DirectorySelectSingleModeActivity.this,handler);
						}
					}
					directoryselectsinglemode_lv.onRefreshComplete("");
					break;
				
				case ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT: // 离线数据更新
					RspCacheGetdataEvt cacheGetdataEvt = (RspCacheGetdataEvt) msg
					.obj;
					if (cacheGetdataEvt.isValidResult())
					{
						/* 重置离线数据timeStamp标志 */
						ActivityUtil.savePreference(DirectorySelectSingleModeActivity.this, "dept", false);
						ActivityUtil.savePreference(DirectorySelectSingleModeActivity.this, "emp", false);
						ActivityUtil.savePreference(DirectorySelectSingleModeActivity.this, "cm", false);
						dismissProgressDialog();
						torefreshLocalDdata();
					} else {
						String info = cacheGetdataEvt.message;
						if (info == null || info.length() == 0) {
							// Fallback text used when the server response carries no message.
							info = "网络连接失败,请重试!";
						}
						dismissProgressDialog();
						Toast.makeText(DirectorySelectSingleModeActivity.this,
								"数据更新失败，原因：" + info, Toast.LENGTH_LONG)
								.show();
						// On failure the no-data panel is shown unless local data is already listed;
						// isGetOffline hid both panels while downloading.
						if (directoryselectsinglemode_rl_havedata.getVisibility() != View.VISIBLE) {
							directoryselectsinglemode_ll_nodata.setVisibility(View.VISIBLE);
							directoryselectsinglemode_rl_havedata.setVisibility(View.GONE);
						}
					}
					break;
				default:
					break;
				}
			}

		};

	}
	/*
	 * 判断有无离线数据
	 * 无则联网请求数据
	 * 有则直接展示本地数据，并判断是否要发默契值查询
	 */
	private void isGetOffline() {
		// An empty map means no offline data has been stored yet, so the whole directory must be
		// downloaded first.
		HashMap<String, String> timeStampHashmap = OfflineDataManager.getInstance(this).queryTimeStamp();
		if(timeStampHashmap.isEmpty()){//没有离线数据
			showGetOfflineDialog();
			// Both panels are hidden while downloading; the handler makes one of them visible when
			// the download succeeds or fails.
			directoryselectsinglemode_rl_havedata.setVisibility(View.GONE);
			directoryselectsinglemode_ll_nodata.setVisibility(View.GONE);
			CMUtil.getOfflineData(DirectorySelectSingleModeActivity.this, handler);
		}else{
			torefreshLocalDdata();
			long currentTimeMillis = System.currentTimeMillis();
			// Elapsed time is compared in milliseconds: 600000 ms is 10 minutes, so 700000 ms
			// since CMConfig.TIME_SENDCACHEREQ shows the refresh state and 500000 ms does not.
			if(currentTimeMillis - CMConfig.TIME_SENDCACHEREQ > 600000L){//大于10分钟，发默契值查询
				directoryselectsinglemode_lv.showRefresh();
			}
		}
	}
	
	private void torefreshLocalDdata() {
		// The list is cleared and refilled in place because the adapter was built on this same
		// list object; the adapter must already exist, so this runs only after initView.
		empInfos.clear();
		empInfos.addAll(filledData(OfflineDataManager.getInstance(this).queryEmpByaclType(aclType)));
		Collections.sort(empInfos, pinyinComparator);
		adapter.notifyDataSetChanged();
		directoryselectsinglemode_rl_havedata.setVisibility(View.VISIBLE);
		directoryselectsinglemode_ll_nodata.setVisibility(View.GONE);
	}
	//获取拼音首字母
	private ArrayList<EmpInfo> filledData(ArrayList<EmpInfo> emplist) {
		for (int i = 0; i < emplist.size(); i++) {
			// The first character of code, uppercased, sets the section letter: code "zhang" gives
			// "Z", while "1abc", an empty or a null code give "#".
			String contactName = emplist.get(i).code;
			String pinyin = "";
			if(contactName != null && contactName.length() > 0){
				pinyin = contactName.substring(0, 1).toUpperCase();
			}
			// 正则表达式，判断首字母是否是英文字母
			if (pinyin.matches("[A-Z]")) {
				emplist.get(i).sortLetters = pinyin.toUpperCase();
			} else {
				emplist.get(i).sortLetters = "#";
			}
		}
		// The same list is returned with its items changed in place.
		return emplist;
	}

	private void initView() {
		directoryselectsinglemode_topbar_iv_left = (ImageView) findViewById(R.id.directory_topbar_iv_left);
		directoryselectsinglemode_topbar_iv_left.setOnClickListener(this);
		directoryselectsinglemode_topbar_tv_center = (TextView) findViewById(R.id.directory_topbar_tv_center);
		directoryselectsinglemode_topbar_tv_right = (TextView) findViewById(R.id.directory_topbar_tv_right);
		directoryselectsinglemode_topbar_tv_right.setOnClickListener(this);
		directoryselectsinglemode_dialog = (TextView) findViewById(R.id.directoryselectsinglemode_dialog);
		directoryselectsinglemode_search_nodata = (TextView) findViewById(R.id.directoryselectsinglemode_tv_nodata);
		directoryselectsinglemode_rl_position = (RelativeLayout) findViewById(R.id.directoryselectsinglemode_rl_position);
		directoryselectsinglemode_rl_position.setOnClickListener(this);
		directoryselectsinglemode_topbar_tv_center.setText(getResources().getString(R.string.share_str_customrshare_choose));
		directoryselectsinglemode_lv = (CustomListview) findViewById(R.id.directoryselectsinglemode_lv);
		sideBar = (SideBar) findViewById(R.id.directoryselectsinglemode_sidebar);
		sideBar.setTextView(directoryselectsinglemode_dialog);
		directoryselectsinglemode_ll_nodata = (LinearLayout) findViewById(R.id.directoryselectsinglemode_ll_nodata);
		directoryselectsinglemode_rl_havedata = (RelativeLayout) findViewById(R.id.directoryselectsinglemode_rl_havedata);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForSection returns -1 when no entry has that letter; otherwise the
				// selection is shifted by one, matching the one-row offset the item click handler
				// subtracts.
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					directoryselectsinglemode_lv.setSelection(position + 1);
				}
			}
		});
		directoryselectsinglemode_et = (EditText) findViewById(R.id.directory_et);
		directoryselectsinglemode_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 输入过滤条件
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
		adapter = new DirectorySelectSingleModeListAdapter(this, empInfos);
		directoryselectsinglemode_lv.setAdapter(adapter);
		directoryselectsinglemode_lv.hiddenMore();
		directoryselectsinglemode_lv.setonRefreshListener(new CustomListview.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull on the list sends a cache check, whose response arrives as
				// GET_CUSTOM_CACHECHECK_EVENT.
				sendCacheCheck();
			}
		});
		directoryselectsinglemode_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<EmpInfo> pList = adapter.getList();
				// List position 0 is not an employee row, so positions are shifted down by one and
				// clicks outside the adapter's current list are ignored.
				if (position >= 1 && position - 1 < pList.size()) {
					EmpInfo epmInfo = pList.get(position - 1);
					back(epmInfo.id, epmInfo.name);
				}
			}
			
		});
		// Runs last because it fills the adapter and toggles panels that are looked up above.
		isGetOffline();
	}

	private void sendCacheCheck() {
		CMUtil.sendCacheCheck(this,handler);
	}

	private void filterData(String filterStr) {
		ArrayList<EmpInfo> filterDateList = new ArrayList<EmpInfo>();
		// An empty filter puts the full empInfos list back into the adapter, re-sorted.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = empInfos;
			directoryselectsinglemode_lv.setVisibility(View.VISIBLE);
			directoryselectsinglemode_search_nodata.setVisibility(View.GONE);
			Collections.sort(filterDateList, pinyinComparator);
			adapter.setData(filterDateList);
			adapter.notifyDataSetChanged();
		} else {
			filterDateList.clear();
			// A non-empty filter re-queries the database for this aclType instead of narrowing
			// empInfos.
			for (EmpInfo sortModel : filledData(OfflineDataManager.getInstance(this).queryEmpByaclType(aclType))) {
				String name = sortModel.name;
				String code = sortModel.code == null ? "" : sortModel.code;
				String fullpinyin = "";
				// The second space-separated token of code is taken as the full pinyin, e.g. "abc
				// defg" gives "defg". A null code is treated as empty; name is assumed non-null.
				if(code.split(" ").length > 1){
					fullpinyin = code.split(" ")[1];//全拼
				}
				// The filter is lowercased, then must appear anywhere in name or begin code or
				// fullpinyin; for example "Zh" becomes "zh" and matches code "zs zhangsan" through
				// its full pinyin, while the name check is case-sensitive.
				if (name.indexOf(filterStr.toString().toLowerCase()) != -1 || code.startsWith(filterStr.toString().toLowerCase()) || fullpinyin.startsWith(filterStr.toString().toLowerCase())) {
					filterDateList.add(sortModel);
				}
			}
			if (filterDateList.size() > 0) {
				directoryselectsinglemode_lv.setVisibility(View.VISIBLE);
				directoryselectsinglemode_search_nodata.setVisibility(View.GONE);
				Collections.sort(filterDateList, pinyinComparator);
				adapter.setData(filterDateList);
				adapter.notifyDataSetChanged();
			} else {
				// With no match the list is hidden and the no-result text shown; the adapter keeps
				// its previous data.
				directoryselectsinglemode_lv.setVisibility(View.GONE);
				directoryselectsinglemode_search_nodata.setVisibility(View.VISIBLE);
			}
		}
	}
	//进度条
	private void showGetOfflineDialog() {
		// One dialog is reused while shown; its message is set on every call, and show is skipped
		// if it is already visible, so calls from both the initial download and the handler do not
		// stack dialogs.
		if (progressDialog == null)
		{
			progressDialog = new CustomDialog(this);
		}
		progressDialog.setMessage(getString(R.string.cm_str_offlinedown_hint));
		if (!progressDialog.isShowing())
		{
			progressDialog.show(false);
		}
	}
	//取消进度条
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
			// Cleared after dismissal so the next showGetOfflineDialog builds a fresh dialog.
			progressDialog = null;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.directoryselectsinglemode_rl_position://按部门选择
			Intent intent = new Intent(this, DirectoryDepartmentSelectSingleModeActivity.class);
			intent.putExtra("aclType", aclType);
			// The department screen's pick comes back through onActivityResult under REQUESTCODE.
			startActivityForResult(intent, REQUESTCODE);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.directory_topbar_iv_left://返回左箭头
			back();
			break;
		default:
			break;
		}
	}
	/**
	 * Returns RESULT_OK with the picked employee under the "empid" and "empname" extras, then
	 * closes with the slide-back transition.
	 */
	private void back(String empid,String empname) {
		Intent intentdata = new Intent();
		intentdata.putExtra("empid", empid);
		intentdata.putExtra("empname", empname);
		setResult(RESULT_OK, intentdata);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	/**
	 * No result is set, so the caller gets the default RESULT_CANCELED.
	 */
	private void back() {
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity; back() then applies the slide-back
		// transition.
		super.onBackPressed();
		back();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUESTCODE:
			// If the department screen returned no intent this screen stays open; otherwise its
			// empid and empname become this screen's result whatever resultCode was.
			if (data != null) {
				back(data.getStringExtra("empid"),data.getStringExtra("empname"));
			}
			break;
		default:
			break;
		}
	}
}
