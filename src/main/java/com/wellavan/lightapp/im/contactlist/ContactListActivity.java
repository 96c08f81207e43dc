/*
 * Shows the tenant's employees as a contact list built from the local offline store, sorted with
 * PinyinComparator and tagged with a first letter for the side bar. On start, isGetOffline checks
 * for stored timestamps. With none, it opens a progress dialog and asks CMUtil for a download,
 * whose reply comes back to the Handler as a cache-getdata event. With timestamps, it loads the
 * local rows at once and may show the refresh header; pulling to refresh sends a cache check, and
 * an update reported there starts the same download. Typing filters the rows, and a letter on the
 * side bar jumps to its section. A tapped row opens a details screen, and an OK result from either
 * child screen closes this one.
 */
package com.wellavan.lightapp.im.contactlist;

import android.annotation.SuppressLint;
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.RspCacheCheckEvt;
import com.welmerex.custom.login.http.event.RspCacheGetdataEvt;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.im.contactlist.model.ContactListAdapter;
import com.wellavan.lightapp.im.domain.IMConfig;
import com.wellavan.lightapp.im.utils.PreferenceUtils;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;
import com.wellavan.lightapp.kehu.share.model.PinyinComparator;
import com.wellavan.lightapp.kehu.share.view.SideBar;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * IM通讯录*/
public class ContactListActivity extends Activity implements View.OnClickListener{
	private ImageView im_contactlist_topbar_iv_left;
	private TextView im_contactlist_topbar_tv_center;
	private TextView im_contactlist_topbar_tv_right;
	private CustomListview im_contactlist_lv;
	private FrameLayout im_contactlist_layout_cover;  // 新手引导 遮罩

	private ImageButton clearSearch;
	protected EditText query;
	
	private SideBar sideBar;
	private TextView im_contactlist_dialog;
	private TextView im_contactlist_search_nodata;
	private LinearLayout im_contactlist_ll_nodata;
	private RelativeLayout im_contactlist_rl_havedata;
	protected RelativeLayout im_contactlist_rl_position;
	
	/**
	 * Built over empInfos itself; filterData may later swap in a filtered list through setData,
	 * and onListItemClick reads whichever list the adapter holds.
	 */
	protected ContactListAdapter adapter;
	/**
	 * torefreshLocalDdata clears and refills this list in place, because the adapter holds this
	 * same ArrayList.
	 */
	private ArrayList<EmpInfo> empInfos;  // 通讯录数据
	/**
	 * Created lazily by showGetOfflineDialog and set back to null on dismiss, so a later download
	 * gets a new dialog.
	 */
	private CustomDialog progressDialog;  // 等待框
	private Handler handler;
	private PinyinComparator pinyinComparator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(ContactListActivity.this);
		setContentView(R.layout.im_contactlist_layout_contactlistactivity);
		pinyinComparator = new PinyinComparator();
		// Must exist before initView, which hands this list to the adapter.
		empInfos = new ArrayList<>();
		// initHandler has to run first, because initView ends in isGetOffline, which passes
		// handler to CMUtil.
		initHandler();
		initView();
	}

	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					// A download starts only when the check reply is valid and reports an update.
					// onRefreshComplete runs in every case, so the pull-to-refresh header closes
					// even when nothing changed.
					case ReqCustomLoginEvent.GET_CUSTOM_CACHECHECK_EVENT:
						RspCacheCheckEvt rspCacheCheckEvt = (RspCacheCheckEvt)msg.obj;
						if(rspCacheCheckEvt.isValidResult()){
							boolean haveUpdate = rspCacheCheckEvt.isHaveUpdate();
							if(haveUpdate){
								showGetOfflineDialog();
								CMUtil.getOfflineData(ContactListActivity.this,handler);
							}
						}
						im_contactlist_lv.onRefreshComplete("");
						break;
						
					case ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT:
						RspCacheGetdataEvt rspCacheGetdataEvt = (RspCacheGetdataEvt)msg.obj;
						if(rspCacheGetdataEvt.isValidResult()){
						    // 保存偏好设置
							ActivityUtil.savePreference(ContactListActivity.this, "dept", false);
							ActivityUtil.savePreference(ContactListActivity.this, "emp", false);
							ActivityUtil.savePreference(ContactListActivity.this, "cm", false);
							
							// The dialog is closed before torefreshLocalDdata re-reads every
							// employee from the offline store and shows the list panel.
							dismissProgressDialog();
							torefreshLocalDdata();
							
		    			}else{
		    				// If the server gives no message, a fixed network-failure text is
		    				// used, so the toast never shows an empty reason.
		    				String msgString = rspCacheGetdataEvt.message;
							if(msgString==null || msgString.length()==0) {
								msgString = "网络连接失败,请重试!";
							}
							dismissProgressDialog();
							Toast.makeText(ContactListActivity.this, "数据更新失败，原因："+msgString, Toast.LENGTH_LONG).show();
							
							// On failure the no-data panel replaces the list unless rows are
							// already showing.
							if (im_contactlist_rl_havedata.getVisibility() != View.VISIBLE) {
								im_contactlist_ll_nodata.setVisibility(View.VISIBLE);
								im_contactlist_rl_havedata.setVisibility(View.GONE);
							}
		    			}
						break;
					default:
						break;
				}
			}
		};
	}
	/**
	 * 获取离线数据
	 */
	private void isGetOffline(){
		// An empty timestamp map decides the first-download path; any stored entry means local
		// data can be shown right away.
		HashMap<String, String> timeStampHashmap = OfflineDataManager.getInstance(ContactListActivity.this).queryTimeStamp();
		if(timeStampHashmap.isEmpty()){
			showGetOfflineDialog();
			CMUtil.getOfflineData(ContactListActivity.this,handler);
			
			// Both panels stay hidden while the first download runs. The reply shows the list on
			// success or, since the list is not visible, the no-data panel on failure.
			im_contactlist_rl_havedata.setVisibility(View.GONE);
			im_contactlist_ll_nodata.setVisibility(View.GONE);
		} else {
			torefreshLocalDdata();
			// The elapsed time since CMConfig.TIME_SENDCACHEREQ is compared with 10*60*1000 =
			// 600000 ms. Only after ten minutes is the refresh header shown.
			long lastSendCheckCacheTime = System.currentTimeMillis() - CMConfig.TIME_SENDCACHEREQ;
			if(lastSendCheckCacheTime > 10*60*1000){
				im_contactlist_lv.showRefresh();
			}
		}
	}
	/**
	 * 刷新离线数据
	 */
	private void torefreshLocalDdata(){
		empInfos.clear();
		empInfos.addAll(filledData(OfflineDataManager.getInstance(this).queryEmpAll()));

		// Sorting comes before notifyDataSetChanged so that the side bar's section positions match
		// the order on screen.
		Collections.sort(empInfos,pinyinComparator);
		
		adapter.notifyDataSetChanged();
		
		im_contactlist_rl_havedata.setVisibility(View.VISIBLE);
		im_contactlist_ll_nodata.setVisibility(View.GONE);
		// The guide cover appears only while the stored first-start flag is true; tapping it
		// clears the flag in onClick.
		if(PreferenceUtils.getInstance(this).getStartContactList()){
			im_contactlist_layout_cover.setVisibility(View.VISIBLE);
		} 
	}
	/**
	 * 为ListView填充数据
	 * 
	 * @param list
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	private ArrayList<EmpInfo> filledData(ArrayList<EmpInfo> list) {
		// Sets sortLetters on each row in place and returns the same list. The first character of
		// code is upper-cased and kept if it is A-Z, otherwise "#"; e.g. code "zs zhangsan" gives
		// "Z", code "9abc" gives "#".
		for (int i = 0; i < list.size(); i++) {
			String sortString = list.get(i).code.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				list.get(i).sortLetters = sortString.toUpperCase();
			} else {
				list.get(i).sortLetters = "#";
			}
		}
		return list;

	}
	private void initView() {
		im_contactlist_topbar_iv_left = (ImageView) findViewById(R.id.im_topbar_iv_left);
		im_contactlist_topbar_iv_left.setOnClickListener(this);
		im_contactlist_topbar_tv_center = (TextView) findViewById(R.id.im_topbar_tv_center);
		im_contactlist_topbar_tv_right = (TextView) findViewById(R.id.im_topbar_tv_right);
		im_contactlist_topbar_tv_right.setOnClickListener(this);
		
		im_contactlist_dialog = (TextView) findViewById(R.id.im_contactlist_dialog);
		im_contactlist_search_nodata = (TextView) findViewById(R.id.im_contactlist_tv_nodata);
		im_contactlist_rl_position = (RelativeLayout) findViewById(R.id.im_contactlist_rl_position);
		im_contactlist_rl_position.setOnClickListener(this);
		
		im_contactlist_topbar_tv_center.setText(getResources().getString(R.string.share_str_customrshare_choose));
		im_contactlist_lv = (CustomListview) findViewById(R.id.im_contactlist_lv);
		im_contactlist_ll_nodata = (LinearLayout) findViewById(R.id.im_contactlist_ll_nodata);
		im_contactlist_rl_havedata = (RelativeLayout) findViewById(R.id.im_contactlist_rl_havedata);
		im_contactlist_layout_cover = (FrameLayout) findViewById(R.id.im_contactlist_layout_cover);
		im_contactlist_layout_cover.setOnClickListener(this);

		clearSearch = (ImageButton) findViewById(R.id.search_clear);
		clearSearch.setOnClickListener(this);
		sideBar = (SideBar) findViewById(R.id.im_contactlist_sidebar);
		sideBar.setTextView(im_contactlist_dialog);

		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives -1 when no row has that letter, and the jump is
				// skipped. Otherwise +1 steps past the list's header row, matching the -1 in the
				// item click listener.
				if (position != -1) {
					im_contactlist_lv.setSelection(position+1);
				}
			}
		});

		query = (EditText) findViewById(R.id.query);
		// edittext search
		query.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is lower-cased here, and filterData lower-cases the filter again before
				// comparing.
				String searchstr = s.toString().toLowerCase();
			    filterData(searchstr);
				// The clear button shows only while there is text; INVISIBLE keeps its space in
				// the layout.
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 实例化适配器及设置监听
		adapter = new ContactListAdapter(this,empInfos);
		// Set before isGetOffline runs, because the loaded rows are pushed through this adapter.
		im_contactlist_lv.setAdapter(adapter);

		im_contactlist_lv.hiddenMore();
		im_contactlist_lv.setonRefreshListener(new CustomListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The reply arrives as a cache-check event, whose handler ends the refresh and may
				// start a download.
				sendCacheCheck();
			}
		});
		
		// 列表点击
		im_contactlist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 减去列表头的位置
				position = position -1;
				onListItemClick(position);
			}
		});
		
		// Kept last, since it uses the adapter, the list view and both panels set up above.
		isGetOffline();
	}
	private void sendCacheCheck(){
		CMUtil.sendCacheCheck(ContactListActivity.this,handler);
	}
	
	protected void onListItemClick(int postion) {
		// Rows come from the adapter, not the field, so with a search active the position indexes
		// the filtered list; this local shadows the field.
		final ArrayList<EmpInfo> empInfos = adapter.getList();
		Intent personalChatIntent = new Intent(ContactListActivity.this,ContactPersonnelDetailsActivity.class);
		// The tenant id is joined to the row id as tenantId + "_" + userId; tenant "t1" and user
		// "42" give the chat name "t1_42".
		final String tenantId = CustomLoginGlobal.getGlobal().getLoginTenantId(this);
		String userId = empInfos.get(postion).id;
		String userName = empInfos.get(postion).name;
		String emp_position = empInfos.get(postion).emp_position;
		String phone = empInfos.get(postion).mobile;
		String tel = empInfos.get(postion).tel;
		String pic_url = empInfos.get(postion).pic_url;
		String imuser_flag = empInfos.get(postion).imuser_flag;
		// 单聊对话id：公司id_用户id
		personalChatIntent.putExtra("toChatUsername",tenantId+"_"+userId);
		// 用来显示详情的
		personalChatIntent.putExtra("userId", userId);
		// 用来显示详情的
		personalChatIntent.putExtra("userName", userName);
		// 用来显示详情的，部门名称
		personalChatIntent.putExtra("department", OfflineDataManager.getInstance(this).GetDeptNameById(empInfos.get(postion).dept_id));
		// 用来显示详情的
		personalChatIntent.putExtra("emp_position", emp_position);
		// 用来显示详情的
		personalChatIntent.putExtra("phone", phone);
		// 用来显示详情的
		personalChatIntent.putExtra("tel", tel);
		// 用来显示详情的
		personalChatIntent.putExtra("pic_url", pic_url);

		// 如果是当前登录用户或者不是IM用户，则发送按钮不可用
		if (CustomLoginGlobal.getGlobal().getLoginUserId(this)
				.equals(userId)) {
			// 用来控制详情的，是否显示发送按钮
			personalChatIntent.putExtra("sendable", false);
		}else if(!"1".equals(imuser_flag)){
			personalChatIntent.putExtra("sendable", false);
		}
		// "sendable" is put as false only for the logged-in user or when imuser_flag is not "1".
		// For other rows it is left out, so the details screen's own default applies.
		startActivityForResult(personalChatIntent, IMConfig.IM_REQUEST_CONTACTLISTACTIVITY_CONTACTPERSONNELDETAILSACTIVITY);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// An empty filter restores the full field list. Otherwise each keystroke re-reads all
		// employees from the store, sets sortLetters and keeps rows whose name contains the
		// filter, whose code starts with it, or whose second space-separated code part starts with
		// it. E.g. code "zs zhangsan" matches "zs" and "zha".
		ArrayList<EmpInfo> filterDateList = new ArrayList<EmpInfo>();

		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = empInfos;
			im_contactlist_lv.setVisibility(View.VISIBLE);
			im_contactlist_search_nodata.setVisibility(View.GONE);
			
			Collections.sort(filterDateList, pinyinComparator);
			adapter.setData(filterDateList);
			adapter.notifyDataSetChanged();
		} else {
			filterDateList.clear();
			ArrayList<EmpInfo> list = filledData(OfflineDataManager.getInstance(this).queryEmpAll());
			for (EmpInfo sortModel : list) {
				String name = sortModel.name;
				String code = sortModel.code;
				String fullpinyin = "";
				// fullpinyin stays "" when code has no space. This branch only runs with a
				// non-empty filter, and "" never starts with one.
				if(code.split(" ").length>1){
					fullpinyin = code.split(" ")[1];
				}
				if (name.indexOf(filterStr.toString().toLowerCase()) != -1
						|| code.startsWith(filterStr.toString().toLowerCase())
						|| fullpinyin.startsWith(filterStr.toString().toLowerCase())) {
					filterDateList.add(sortModel);
				}
			}
			// With no match, the adapter keeps its previous rows, but the list is hidden and the
			// no-result text is shown.
			if(filterDateList.size()>0){
				im_contactlist_lv.setVisibility(View.VISIBLE);
				im_contactlist_search_nodata.setVisibility(View.GONE);
				Collections.sort(filterDateList, pinyinComparator);
				adapter.setData(filterDateList);
				adapter.notifyDataSetChanged();
			}else{
				im_contactlist_lv.setVisibility(View.GONE);
				im_contactlist_search_nodata.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reuses an existing dialog and updates its message. It shows the dialog only if it is not
	 * already showing, so a download started from a cache check does not stack a second one.
	 */
	private void showGetOfflineDialog() {
		if (progressDialog == null) {
			progressDialog = new CustomDialog(this);
		}
		progressDialog.setMessage(getString(R.string.cm_str_offlinedown_hint));
		if(!progressDialog.isShowing()) {
			progressDialog.show(false);
		}
	}
	
	private void dismissProgressDialog(){
		// The field is cleared so the next showGetOfflineDialog builds a new dialog.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_topbar_iv_left:
			back();
			break;
		case R.id.im_contactlist_rl_position:
			Intent intent = new Intent(ContactListActivity.this, ContactListSelectByDepartmentActivity.class);
			startActivityForResult(intent, IMConfig.IM_REQUEST_CONTACTLISTACTIVITY_CONTACTLISTSELECTBYDEPARTMENTACTIVITY);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.im_contactlist_layout_cover:
			PreferenceUtils.getInstance(this).setStartContactList(false);
			im_contactlist_layout_cover.setVisibility(View.GONE);
			break;
		case R.id.search_clear:
			// Clearing fires onTextChanged with empty text, which restores the full list through
			// filterData.
			query.getText().clear();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Either child screen returning RESULT_OK closes this one too; any other result keeps it
		// open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case IMConfig.IM_REQUEST_CONTACTLISTACTIVITY_CONTACTPERSONNELDETAILSACTIVITY:
				finish();
				break;
			case IMConfig.IM_REQUEST_CONTACTLISTACTIVITY_CONTACTLISTSELECTBYDEPARTMENTACTIVITY:
				finish();
				break;
			default:
				break;
			}
		}
	}
	public void back(){
		finish();
		overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
	}
	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes the activity, and back() then sets the reverse slide
		// animation.
		super.onBackPressed();
		back();
	}
}
