/*
 * Shows an employee list from the offline database so the user can choose people, plus one
 * department from a separate picker screen, to @-mention, and returns the choice as a text string.
 * On start, if the offline cache holds no timestamps, the activity downloads the data under a
 * progress dialog. Otherwise it loads the list from the database at once, sorted by pinyin. The
 * Handler receives the cache-check and download responses and reloads the list after a successful
 * download. The chosen items live in selectempInfos, and each list item's check field ("1" or "0")
 * is kept in step with that list so the rows show as ticked.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.welmerex.dailyreport.model.DailyReportCopyScopeListAdapter;
import com.welmerex.dailyreport.model.DailyReportCopyScopeSelectListAdapter;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;
import com.wellavan.lightapp.kehu.share.model.PinyinComparator;
import com.wellavan.lightapp.kehu.share.view.HorizontalListView;
import com.wellavan.lightapp.kehu.share.view.SideBar;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class CopyScopeActivity extends Activity implements View.OnClickListener{
	//请求码与返回码
	/** 根据公司组织结构获取，获取部门调用前Activity的request_code*/
	public static final int COPYSCOPEACTIVITY_COPYSCOPESELECTBYDEPARTMENT_REQUEST_CODE=101;
	/** 根据公司组织结构获取，获取部门调用后Activity的result_code*/
	public static final int COPYSCOPEACTIVITY_COPYSCOPESELECTBYDEPARTMENT_RESULT_CODE=102;	
	/**
	 * Orders employees by their sortLetters/pinyin; used after every load and every filter so the
	 * SideBar letter jumps find the right rows.
	 */
	private PinyinComparator pinyinComparator;

	private TextView topbar_tv_center;//标题
	private ImageView topbar_img_left;//顶部左键
	private ImageView topbar_img_right;//顶部右键
	
	private LinearLayout daily_activity_copy_scope_ll_nodata;
	private RelativeLayout daily_activity_copy_scope_havedata;
	
	/** 搜索框 */
	private EditText query;
	private ImageView search_clear;
	
	/** 已选框 */
	private HorizontalListView daily_activity_copy_scope_lv_select;
	private LinearLayout daily_activity_copy_scope_ll_select;
	private DailyReportCopyScopeSelectListAdapter selectListAdapter;
	private Button daily_activity_copy_scope_btn_select;
	
	/** 人员列表 */
	private TextView daily_activity_copy_scope_tv_nodata;	
	private RelativeLayout daily_activity_copy_scope_position;
	private CustomListview daily_activity_copy_scope_lv;
	private SideBar daily_activity_copy_scope_sidebar;
	private TextView daily_activity_copy_scope_dialog;

	private DailyReportCopyScopeListAdapter copyScopeListAdapter;
	
	/**
	 * Backing list handed to copyScopeListAdapter; torefreshLocalDdata refills it in place, while
	 * filterData swaps in a new list through setData.
	 */
	private ArrayList<EmpInfo> empInfos;
	
	private Handler handler;
	
	/**
	 * Current selection, shown in the horizontal bar; its size drives the count on the confirm
	 * button and whether the bar is visible.
	 */
	private ArrayList<EmpInfo> selectempInfos;
	/**
	 * Department last returned by the department picker and passed back to it on each open; a
	 * dept_id of "-1" marks an entry as the department one when the result string is built.
	 */
	private EmpInfo department;
	
	private CustomDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daily_activity_copy_scope);
		
		pinyinComparator = new PinyinComparator();
		empInfos = new ArrayList<EmpInfo>();
		selectempInfos = new ArrayList<EmpInfo>();
		department=new EmpInfo();
		// Gives the department picker a starting value on first open, before any department has
		// been chosen; its id stays unset.
		department.dept_id="-1";
		initHandler();
		initView();
	}
	
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				//获取离线数据请求心跳响应事件
				case ReqCustomLoginEvent.GET_CUSTOM_CACHECHECK_EVENT:
					RspCacheCheckEvt cacheCheckEvt = (RspCacheCheckEvt)msg.obj;
						// A download starts only when the check is valid and reports an update,
						// but the pull-to-refresh animation is ended in every case so the list
						// never stays in its refreshing state.
						if (cacheCheckEvt.isValidResult()) {
							if (cacheCheckEvt.isHaveUpdate()) {
								//显示下载框
								showGetOfflineDialog();
								//去获取离线数据
								CMUtil.getOfflineData(CopyScopeActivity.this,handler);
							}
						}
						daily_activity_copy_scope_lv.onRefreshComplete("");
					break;
				//获取离线数据请求下载响应事件
				case ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT:
					RspCacheGetdataEvt cacheGetdataEvt = (RspCacheGetdataEvt)msg.obj;
					if(cacheGetdataEvt.isValidResult()){
						// These three flags are stored as false before the list is reloaded from
						// the freshly downloaded data.
						ActivityUtil.savePreference(CopyScopeActivity.this, "dept",false);//记录部门
						ActivityUtil.savePreference(CopyScopeActivity.this, "emp",false);//记录员工
						ActivityUtil.savePreference(CopyScopeActivity.this, "cm",false); //记录我关注的客户
						
						dismissProgressDialog();
						
						//在数据中取出联系人信息
						torefreshLocalDdata();
					}else{
						String errmsg = cacheGetdataEvt.message;
						// Falls back to a fixed network-failure text when the server sends no
						// message, so the toast never shows a blank reason.
						if(errmsg == null || errmsg.length() == 0){
							errmsg = "网络连接失败,请重试!";
						}
						dismissProgressDialog();
						Toast.makeText(CopyScopeActivity.this, "数据更新失败，原因：" + errmsg,Toast.LENGTH_LONG).show();
						//下载更新失败，则显示无内容或无网络界面
						daily_activity_copy_scope_ll_nodata.setVisibility(View.VISIBLE);
						daily_activity_copy_scope_havedata.setVisibility(View.GONE);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		topbar_img_left = (ImageView) findViewById(R.id.topbar_img_left);
		topbar_img_right = (ImageView) findViewById(R.id.topbar_img_right);
		topbar_img_right.setVisibility(View.GONE);
		topbar_tv_center = (TextView) findViewById(R.id.topbar_tv_center);
		topbar_tv_center.setText("@范围");
		
		daily_activity_copy_scope_ll_nodata = (LinearLayout) findViewById(R.id.daily_activity_copy_scope_ll_nodata);
		daily_activity_copy_scope_havedata=(RelativeLayout) findViewById(R.id.daily_activity_copy_scope_havedata);
		
		query =(EditText) findViewById(R.id.query);
		// Filtering runs on every keystroke, with the text lower-cased first; search_clear is
		// looked up further down, which works because the watcher only fires after initView has
		// finished.
		query.addTextChangedListener(new TextWatcher() {
			
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 当文本改变时做过滤操作
				String searchString = s.toString().toLowerCase();
				filterData(searchString);
				if (s.length() > 0) {
					// 有输入时显示清除按钮
					search_clear.setVisibility(View.VISIBLE);
				} else {
					// 没有输入时隐藏清除按钮
					search_clear.setVisibility(View.INVISIBLE);
				}
			}
			
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		daily_activity_copy_scope_lv_select = (HorizontalListView) findViewById(R.id.daily_activity_copy_scope_lv_select);
		daily_activity_copy_scope_ll_select = (LinearLayout) findViewById(R.id.daily_activity_copy_scope_ll_select);
		daily_activity_copy_scope_btn_select =(Button) findViewById(R.id.daily_activity_copy_scope_btn_select);
		// The button label carries the selection count, e.g. three chosen people give "确定(3)";
		// every change to selectempInfos rewrites it the same way.
		daily_activity_copy_scope_btn_select.setText("确定("+selectempInfos.size()+")");
		
		selectListAdapter=new DailyReportCopyScopeSelectListAdapter(this, selectempInfos);
		daily_activity_copy_scope_lv_select.setAdapter(selectListAdapter);
		
		search_clear=(ImageView) findViewById(R.id.search_clear);
		
		daily_activity_copy_scope_tv_nodata = (TextView) findViewById(R.id.daily_activity_copy_scope_tv_nodata);
		
		daily_activity_copy_scope_position = (RelativeLayout) findViewById(R.id.daily_activity_copy_scope_position);		
		daily_activity_copy_scope_lv = (CustomListview) findViewById(R.id.daily_activity_copy_scope_lv);
		daily_activity_copy_scope_dialog = (TextView) findViewById(R.id.daily_activity_copy_scope_dialog);
		daily_activity_copy_scope_sidebar = (SideBar) findViewById(R.id.daily_activity_copy_scope_sidebar);
		daily_activity_copy_scope_sidebar.setTextView(daily_activity_copy_scope_dialog);
		daily_activity_copy_scope_sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = copyScopeListAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					daily_activity_copy_scope_lv.setSelection(position+1);
				}
			}
		});
		copyScopeListAdapter = new DailyReportCopyScopeListAdapter(this, empInfos);
		daily_activity_copy_scope_lv.setAdapter(copyScopeListAdapter);
		daily_activity_copy_scope_lv.hiddenMore();
		daily_activity_copy_scope_lv.setonRefreshListener(new CustomListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				sendCacheCheck();
			}
		});
		daily_activity_copy_scope_lv
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Converts the list-view position back to an adapter index; see the same offset in
				// the sidebar handler.
				final int position_t = position - 1;
				EmpInfo info = new EmpInfo();
				ArrayList<EmpInfo> empInfos= copyScopeListAdapter.getList();
				
				// Only items whose checkable is "1" can be toggled; clicks on other rows are
				// ignored.
				if(empInfos.get(position_t).checkable!=null&&"1".equals(empInfos.get(position_t).checkable)){
					// An unset or "0" check counts as unselected, so this click selects the item:
					// it is flagged "1", added to the selection and the bar is shown.
					if(empInfos.get(position_t).check==null||"0".equals(empInfos.get(position_t).check)){
						info=empInfos.get(position_t);
							info.check="1";
							empInfos.set(position_t, info);
							
							copyScopeListAdapter.notifyDataSetChanged();
							selectempInfos.add(info);
							
							selectListAdapter.notifyDataSetChanged();
							daily_activity_copy_scope_ll_select.setVisibility(View.VISIBLE);
							daily_activity_copy_scope_btn_select.setText("确定("+selectempInfos.size()+")");

					}else{
							info=empInfos.get(position_t);
							info.check="0";
							empInfos.set(position_t, info);
							
							copyScopeListAdapter.notifyDataSetChanged();
							
							// Deselecting removes selected entries by id rather than by reference,
							// because the list may have been reloaded from the database as new
							// objects since the item was chosen.
							for(int i=0;i<selectempInfos.size();i++){
								if(selectempInfos.get(i).id.equals(info.id)){
									selectempInfos.remove(i);
								}
							}
							
							selectListAdapter.notifyDataSetChanged();
							// With nothing left selected, the bar is hidden and the button label
							// is left as it was.
							if(selectempInfos.size()==0){
								daily_activity_copy_scope_ll_select.setVisibility(View.GONE);
							}else{
								daily_activity_copy_scope_ll_select.setVisibility(View.VISIBLE);
								daily_activity_copy_scope_btn_select.setText("确定("+selectempInfos.size()+")");
							}
					}
				}
			}
		});
		daily_activity_copy_scope_lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				EmpInfo info = new EmpInfo();
				ArrayList<EmpInfo> empInfos= copyScopeListAdapter.getList();
				// The tapped chip is unchecked and written back over the main-list entry with the
				// same id, so that row shows as unticked after notifyDataSetChanged.
				info=selectempInfos.get(position);
				info.check="0";
				for(int i=0;i<empInfos.size();i++){
					if(info!=null&&info.id.equals(empInfos.get(i).id)){
						empInfos.set(i, info);
						break;
					}
				}
				selectempInfos.remove(info);
				copyScopeListAdapter.notifyDataSetChanged();
				
				selectListAdapter.notifyDataSetChanged();
				if(selectempInfos.size()>0){
					daily_activity_copy_scope_ll_select.setVisibility(View.VISIBLE);
					daily_activity_copy_scope_btn_select.setText("确定("+selectempInfos.size()+")");
				}else{
					daily_activity_copy_scope_ll_select.setVisibility(View.GONE);

				}
			}
		});
		
		topbar_img_left.setOnClickListener(this);
		topbar_img_right.setOnClickListener(this);
		search_clear.setOnClickListener(this);
		daily_activity_copy_scope_position.setOnClickListener(this);
		daily_activity_copy_scope_btn_select.setOnClickListener(this);
		isGetOffline();
	}
	
	/**
	 * 判定是否需要获取离线数据
	 */
	private void isGetOffline(){
		// An empty timestamp map is taken to mean nothing has been cached yet, so data must be
		// downloaded before anything can be shown.
		HashMap<String, String> timeStampHashmap = OfflineDataManager.getInstance(this).queryTimeStamp();
		//没有缓存
		if(timeStampHashmap.isEmpty()){
		    showGetOfflineDialog();
			CMUtil.getOfflineData(CopyScopeActivity.this,handler);
			// Both the no-data and the list panels stay hidden while the first download runs; the
			// handler later shows one or the other.
			daily_activity_copy_scope_ll_nodata.setVisibility(View.GONE);
			daily_activity_copy_scope_havedata.setVisibility(View.GONE);
		}else{
			//有缓存，从数据库中取出联系人信息
			torefreshLocalDdata();
			
			//如果心跳过去超过10分钟，则提示刷新动画
			if(System.currentTimeMillis()-CMConfig.TIME_SENDCACHEREQ>1000*60*10){
				daily_activity_copy_scope_lv.showRefresh();
			}
		}
	}
	
	private void torefreshLocalDdata(){
		//员工机构数据加载
		empInfos.clear();
		// Each employee is given its index letter, and its check flag is set from the current
		// selection, then the list is sorted, so a reload keeps earlier selections ticked.
		empInfos.addAll(filterFunction(filledData(OfflineDataManager.getInstance(this).queryEmpAll())));
		Collections.sort(empInfos, pinyinComparator);
		copyScopeListAdapter.notifyDataSetChanged();
		daily_activity_copy_scope_ll_nodata.setVisibility(View.GONE);
		daily_activity_copy_scope_havedata.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_img_left:
			back();
			break;
		// Opens the department picker with the last chosen department; the answer arrives in
		// onActivityResult under the result code declared above.
		case R.id.daily_activity_copy_scope_position:
			Intent intent_snsCopyScopeSelectByDepartmentActivity = new Intent(this,CopyScopeSelectByDepartmentActivity.class);
			intent_snsCopyScopeSelectByDepartmentActivity.putExtra("department", department);
			startActivityForResult(intent_snsCopyScopeSelectByDepartmentActivity,COPYSCOPEACTIVITY_COPYSCOPESELECTBYDEPARTMENT_REQUEST_CODE);
			break;
		case R.id.daily_activity_copy_scope_btn_select:
			// Builds the result string from the selection: an entry with dept_id "-1" adds its id
			// and every other entry adds "@" plus its name, each followed by a space; e.g. a
			// department with id "D7" and a person "Li" give "D7 @Li ".
			String str="";
			for(int i=0;i<selectempInfos.size();i++){
				if(selectempInfos.get(i).dept_id!=null&&"-1".equals(selectempInfos.get(i).dept_id)){
					str+=selectempInfos.get(i).id+" ";
				}else{
					str+="@"+selectempInfos.get(i).name+" ";
				}
			}
			Intent intent_DailyActivity = new Intent();
			intent_DailyActivity.putExtra("str", str);
			// Returns the string under DailyUtils.RESULT_AT and closes, so the calling screen
			// reads it from the "str" extra.
			setResult(DailyUtils.RESULT_AT, intent_DailyActivity);
			finish();
			break;
		case R.id.search_clear:
			query.getText().clear();
	
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发送离线数据请求
	 */
	private void sendCacheCheck(){
		CMUtil.sendCacheCheck(CopyScopeActivity.this,handler);
	}

	
	/** 
	 * 根据输入框中的值来过滤数据并更新ListView 
	 */ 
	private void filterData(String str){
		ArrayList<EmpInfo> filterDateList = new ArrayList<EmpInfo>();
		// An empty query reloads the full list from the database, so clearing the search box
		// restores every employee with its check flags recomputed.
		if(TextUtils.isEmpty(str)){
			filterDateList.clear();
			ArrayList<EmpInfo> empInfos= filledData(OfflineDataManager.getInstance(this).queryEmpAll());
			filterDateList.addAll(empInfos);
			filterDateList=filterFunction(filterDateList);
			daily_activity_copy_scope_lv.setVisibility(View.VISIBLE);
			daily_activity_copy_scope_tv_nodata.setVisibility(View.GONE);
			Collections.sort(filterDateList, pinyinComparator);
			copyScopeListAdapter.setData(filterDateList);
			copyScopeListAdapter.notifyDataSetChanged();
		}else{
			filterDateList.clear();
			// Each non-empty query reads the full list from the database afresh, so matching
			// always runs over every employee and never over an earlier filtered result.
			ArrayList<EmpInfo> empInfos= filledData(OfflineDataManager.getInstance(this).queryEmpAll());
			for (EmpInfo sortModel : empInfos) {
				String name = sortModel.name;
				String code = sortModel.code;
				String fullpinyin="";
				// code is split on spaces and its second part is used as the full pinyin; e.g. for
				// code "zs zhangsan" the query "zs" matches through the code prefix and "zhang"
				// through the full pinyin.
				if (code.split(" ").length>1) {
					fullpinyin = code.split(" ")[1];
				}
				// The name test is a substring match against the lower-cased query, while the two
				// pinyin tests only match at the start.
				if (name.indexOf(str.toString().toLowerCase()) != -1
						|| code.startsWith(str.toString().toLowerCase())
						|| fullpinyin.startsWith(str.toString().toLowerCase())) {
					filterDateList.add(sortModel);
				}
			}
			if (filterDateList.size() > 0) {
				daily_activity_copy_scope_lv.setVisibility(View.VISIBLE);
				daily_activity_copy_scope_tv_nodata.setVisibility(View.GONE);
				filterDateList = filterFunction(filterDateList);
				Collections.sort(filterDateList, pinyinComparator);
				copyScopeListAdapter.setData(filterDateList);
				copyScopeListAdapter.notifyDataSetChanged();
			} else {
				// With no match, only the visibility changes; the adapter keeps its previous data
				// behind the no-data text.
				daily_activity_copy_scope_lv.setVisibility(View.GONE);
				daily_activity_copy_scope_tv_nodata.setVisibility(View.VISIBLE);
			}
		}	
	}
	
	/**
	 * Sets each item's check to "1" if its id equals the id of any selected entry and to "0"
	 * otherwise; items with a null id always get "0". The list is changed in place and returned.
	 */
	private ArrayList<EmpInfo> filterFunction (ArrayList<EmpInfo> temp){
		if(selectempInfos!=null&&selectempInfos.size()>0){
			for(int i=0;i<temp.size();i++){
				for(int j=0;j<selectempInfos.size();j++){
					if(temp.get(i).id!=null&&temp.get(i).id.equals(selectempInfos.get(j).id)){
						temp.get(i).check="1";
						break;
					}
					temp.get(i).check="0";				}
			}
		}else{
			for(int i=0;i<temp.size();i++){
				temp.get(i).check="0";
			}
		}
		return temp;
	}
	
	/** 
	 * 为ListView填充数据 
	 */
	private ArrayList<EmpInfo> filledData(ArrayList<EmpInfo> temp) {
		// Derives each employee's index letter from the first character of code, which must be
		// non-null and non-empty: "zs zhangsan" gives "Z", and a code starting with a digit or
		// symbol gives "#".
		for (int i = 0; i < temp.size(); i++) {
			// 名字中的拼音
			String pinyin = temp.get(i).code;
			// 取拼音的第一个字母
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				temp.get(i).sortLetters = sortString.toUpperCase();
			} else {
				temp.get(i).sortLetters = "#";
			}
		}
		return temp;
	}
	private void showGetOfflineDialog() {
		// One dialog is reused while it exists; it is only shown if not already visible, so a
		// refresh during a download doesn't stack dialogs.
		if(progressDialog==null){
			progressDialog = new CustomDialog(this);
		}
		progressDialog.setMessage(getString(R.string.cm_str_offlinedown_hint));
		if (!progressDialog.isShowing()) {
			progressDialog.show(false);
		}
	}
	/**关闭进度条*/
	private void dismissProgressDialog()
	{
		if(progressDialog!=null&&progressDialog.isShowing())
		{			
			progressDialog.dismiss();
			// Dropping the reference makes the next showGetOfflineDialog build a fresh dialog.
			progressDialog = null;
		}
	}
	/** 返回键动作 */
	private void back() {
		// Closes with a slide animation; both the top-bar back icon and the system back key end
		// here.
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the department picker's result code is handled, whatever the request code; data is
		// read without a null check.
		if(resultCode==COPYSCOPEACTIVITY_COPYSCOPESELECTBYDEPARTMENT_RESULT_CODE){
			department = (EmpInfo) data.getSerializableExtra("department");
			// An empty id (null before any department was chosen) means no department was chosen,
			// and the current selection is left as it is.
			if (department != null && !TextUtils.isEmpty(department.id)) {

				// Removes the first selected entry whose dept_id is "-1" before the returned
				// department is added, so picking again replaces that entry instead of adding a
				// second one.
				for (int i = 0; i < selectempInfos.size(); i++) {
					if (selectempInfos.get(i).dept_id.equals("-1")) {
						selectempInfos.remove(i);
						break;
					}
				}
				selectempInfos.add(department);
				selectListAdapter.notifyDataSetChanged();
				
			}
			// The bar and count are refreshed even when no department came back, matching the
			// state left by the earlier selection.
			if(selectempInfos.size()>0){
				daily_activity_copy_scope_ll_select.setVisibility(View.VISIBLE);
				daily_activity_copy_scope_btn_select.setText("确定("+selectempInfos.size()+")");
			}else{
				daily_activity_copy_scope_ll_select.setVisibility(View.GONE);
			}
		}

	}
}
