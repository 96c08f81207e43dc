/*
 * Lets the user pick several employees from an offline contact directory and returns the picks to
 * the caller as the "emps" extra. The intent supplies a title, a type and a JSON string holding a
 * preselected id string and an ACL type; employees are then loaded from OfflineDataManager, given
 * a sort letter, sorted by pinyin and flagged checked when preselected. The main list and the
 * horizontal selected strip share selectempInfos and the check flag on each EmpInfo, and every tap
 * updates both adapters and the count on the confirm button. A Handler handles cache-check,
 * offline-download and position-list responses. The department and position pickers can instead
 * finish this activity with comma-joined ids.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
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
import com.welmerex.dailyreport.AdvancedSearchDailyReportActivity;
import com.welmerex.dailyreport.SimpleSelectMultActivity;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.ReqGetPositionListEvt;
import com.welmerex.dailyreport.http.event.RspGetPositionListEvt;
import com.welmerex.dailyreport.model.PositionType;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.directory.model.DirectorySelectMultiModeListAdapter;
import com.wellavan.lightapp.directory.model.DirectorySelectedMultiModeAdapter;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;
import com.wellavan.lightapp.kehu.share.model.PinyinComparator;
import com.wellavan.lightapp.kehu.share.model.SimpleDepInfo;
import com.wellavan.lightapp.kehu.share.view.HorizontalListView;
import com.wellavan.lightapp.kehu.share.view.SideBar;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人员多选页面
 *
 */
public class DirectorySelectMultiModeActivity extends Activity implements View.OnClickListener {

	/**
	 * Row positions from this list are one higher than adapter indexes: the item click subtracts
	 * one and the side bar adds one.
	 */
	private CustomListview directoryselectmultimode_lv;
	private TextView directoryselectmultimode_tv_nodata;
	private RelativeLayout directoryselectmultimode_rl_havedata;
	private LinearLayout directoryselectmultimode_ll_nodata;
	private ImageView directoryselectmultimode_topbar_iv_left;
	private TextView directoryselectmultimode_topbar_tv_center;
	private TextView directoryselectmultimode_topbar_tv_right;
	
	private EditText query;
    private ImageButton clearSearch;
	private SideBar sideBar;
	private TextView directoryselectmultimode_dialog;
	
	private PinyinComparator pinyinComparator;
	/**
	 * 联系人集合
	 */
	private ArrayList<EmpInfo> empInfos;
	/**
	 * Current selection; it is replaced by new lists in torefreshLocalDdata and onActivityResult,
	 * so each replacement is handed to selectListAdapter again through setData.
	 */
	private ArrayList<EmpInfo> selectempInfos;
	private DirectorySelectMultiModeListAdapter adapter;
	private DirectorySelectedMultiModeAdapter selectListAdapter;
	private LinearLayout directoryselectmultimode_ll_select;
	private HorizontalListView directoryselectmultimode_lv_select;
	
	private Button directoryselectmultimode_btn_select;
	// 已选人员的类型
	private String aclType = "0";
	// 已选人员的id
	private String empIds;
	/**
	 * Created lazily by showGetOfflineDialog and set back to null by dismissProgressDialog, so the
	 * next download builds a fresh dialog.
	 */
	private CustomDialog progressDialog; 
	private String mTitle;
	/**
	 * From the "type" extra, default 0; 1 shows the department and position filter rows and hides
	 * the department-member row, and any other value does the reverse.
	 */
	private int mType;
	/**
	 * Request codes for the two filter pickers; onActivityResult routes their results by these
	 * values.
	 */
	public static final int SELECT_DEPARTMENT = 0xA012;
	public static final int SELECT_POSITION_TYPE = 0xA013;
	/**
	 * Built in initHandler and passed to CMUtil and DailyReportHttpThread so their responses are
	 * handled here.
	 */
	private Handler handler;
	/**
	 * Filled from the position-list response and passed whole to SimpleSelectMultActivity.
	 */
	private List<PositionType> mPositionList = new ArrayList<PositionType>();
	private RelativeLayout directoryselectmultimode_rl_position;
	private RelativeLayout mRlDep;
	private RelativeLayout mRlPosition;
	/**
	 * Request code for the department-member picker, whose result carries the new selected ids as
	 * one string.
	 */
	public final static int REQUESTCODE = 100;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(DirectorySelectMultiModeActivity.this);
		setContentView(R.layout.directory_layout_directoryselectmultimodeactivity);
		pinyinComparator = new PinyinComparator();
		empInfos = new ArrayList<EmpInfo>();
		selectempInfos = new ArrayList<EmpInfo>();
		// The handler must exist before initView, because initView ends in isGetOffline, which may
		// start a download with it.
		initHandler();
		// getData must run before initView, which reads mTitle and mType and queries by empIds and
		// aclType.
		getData();
		initView();
	}

	private void initHandler() {
		handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Downloads only when the check is valid and reports an update; onRefreshComplete
				// runs in every case so the pull-to-refresh header is always closed.
				case ReqCustomLoginEvent.GET_CUSTOM_CACHECHECK_EVENT:
					RspCacheCheckEvt rspCacheCheckEvt = (RspCacheCheckEvt)msg.obj;
					if (rspCacheCheckEvt.isValidResult()) {
						if (rspCacheCheckEvt.isHaveUpdate()) {
							showGetOfflineDialog();
							// Passes this handler so the download result comes back through
							// handleMessage.
							CMUtil.getOfflineData(DirectorySelectMultiModeActivity.this, handler);
						}
					}
					directoryselectmultimode_lv.onRefreshComplete("");
					break;
				case ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT:
					RspCacheGetdataEvt rspCacheGetdataEvt = (RspCacheGetdataEvt) msg.obj;
					if (rspCacheGetdataEvt.isValidResult()) {
						ActivityUtil.savePreference(DirectorySelectMultiModeActivity.this, "dept", false);
						ActivityUtil.savePreference(DirectorySelectMultiModeActivity.this, "emp", false);
						ActivityUtil.savePreference(DirectorySelectMultiModeActivity.this, "cm", false);
						dismissProgressDialog();
						// Passing true resets the selection to the ids from the launching intent,
						// dropping any picks made here before the download.
						torefreshLocalDdata(true);
					}else {
						String showMsg = rspCacheGetdataEvt.message;
						// A null or empty server message falls back to a generic network-failure
						// text.
						if (showMsg==null || showMsg.length()==0) {
							showMsg = "网络连接失败,请重试!";
						}
						dismissProgressDialog();
						Toast.makeText(DirectorySelectMultiModeActivity.this,"数据更新失败，原因："+showMsg, Toast.LENGTH_LONG).show();
						// On a failed download the no-data view is shown in place of the list,
						// unless older data is already shown.
						if (directoryselectmultimode_rl_havedata.getVisibility() != View.VISIBLE) {
							directoryselectmultimode_ll_nodata.setVisibility(View.VISIBLE);
							directoryselectmultimode_rl_havedata.setVisibility(View.GONE);
						}
					}
					break;
				// Position-list response from searchPositionList.
				case 15:
					RspGetPositionListEvt getPositionListEvt =(RspGetPositionListEvt) msg.obj;
					if(getPositionListEvt.isValidResult()) {
						mPositionList.clear();
						ArrayList<PositionType> list = getPositionListEvt.getPositionList();
						// The list is replaced, not appended to, so repeated taps on the position
						// row do not duplicate entries; the picker opens only on a valid response.
						mPositionList.addAll(0,list);
						selectPosition();
					} else {
						Toast.makeText(DirectorySelectMultiModeActivity.this, "职务列表获取失败!", Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		};
	}



	/**
	 * Reads the launch extras. The JSON needs both keys: with {"aclType":"2"} alone, aclType
	 * becomes "2", then getString("empIds") throws, leaving empIds null. Bad JSON leaves aclType
	 * at "0".
	 */
	private void getData() {
		mTitle = getIntent().getStringExtra("title");
		mType  = getIntent().getIntExtra("type", 0);
		String jsonStr = getIntent().getStringExtra("jsonStr");
		if (jsonStr!=null && jsonStr.length()>0) {
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(jsonStr);
				aclType = jsonobj.getString("aclType");
				empIds = jsonobj.getString("empIds");
			} catch (JSONException e) {}
		}
	}


	private void initView() {
		directoryselectmultimode_topbar_iv_left = (ImageView) findViewById(R.id.im_topbar_iv_left);
		directoryselectmultimode_topbar_iv_left.setOnClickListener(this);
		directoryselectmultimode_topbar_tv_center = (TextView) findViewById(R.id.im_topbar_tv_center);
		
		directoryselectmultimode_dialog = (TextView) findViewById(R.id.directoryselectmultimode_dialog);
		// An empty or missing title falls back to the default choose string.
		if (TextUtils.isEmpty(mTitle)) {
			directoryselectmultimode_topbar_tv_center.setText(getResources().getString(R.string.share_str_customrshare_choose));
		}else{
			directoryselectmultimode_topbar_tv_center.setText(mTitle);
		}
		directoryselectmultimode_topbar_tv_right = (TextView) findViewById(R.id.im_topbar_tv_right);
		directoryselectmultimode_topbar_tv_right.setVisibility(View.GONE);
		
		directoryselectmultimode_ll_nodata = (LinearLayout) findViewById(R.id.directoryselectmultimode_ll_nodata);
		directoryselectmultimode_rl_havedata = (RelativeLayout) findViewById(R.id.directoryselectmultimode_rl_havedata);
		
		directoryselectmultimode_lv = (CustomListview) findViewById(R.id.directoryselectmultimode_lv);
		directoryselectmultimode_tv_nodata = (TextView) findViewById(R.id.directoryselectmultimode_tv_nodata);
		directoryselectmultimode_lv_select = (HorizontalListView) findViewById(R.id.directoryselectmultimode_lv_select);
		directoryselectmultimode_rl_position = (RelativeLayout)findViewById(R.id.directoryselectmultimode_rl_position);
		directoryselectmultimode_rl_position.setOnClickListener(this);

		mRlDep = (RelativeLayout)findViewById(R.id.rl_dep);
		mRlDep.setOnClickListener(this);
		mRlPosition = (RelativeLayout)findViewById(R.id.rl_position);
		mRlPosition.setOnClickListener(this);

		// Type 1 shows the department and position filter rows; any other type shows only the
		// department-member row.
		if (mType == 1) {
			directoryselectmultimode_rl_position.setVisibility(View.GONE);
		}else{
			mRlDep.setVisibility(View.GONE);
			mRlPosition.setVisibility(View.GONE);
		}

		directoryselectmultimode_ll_select = (LinearLayout) findViewById(R.id.directoryselectmultimode_ll_select);
		directoryselectmultimode_btn_select = (Button) findViewById(R.id.directoryselectmultimode_btn_select);
		// Selection is still empty here, so the label starts at a count of 0.
		directoryselectmultimode_btn_select.setText("确定("+selectempInfos.size()+")");
		directoryselectmultimode_btn_select.setOnClickListener(this);
		
        // 清除搜索内容
        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        clearSearch.setOnClickListener(this);
        
		sideBar = (SideBar) findViewById(R.id.directoryselectmultimode_sidebar);
		sideBar.setTextView(directoryselectmultimode_dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			
			@Override
			public void onTouchingLetterChanged(String s) {
				//该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// getPositionForSection gives the first adapter index with that letter, or -1 when
				// none exists; index 0 becomes row 1 because of the header offset.
				if(position != -1){
					directoryselectmultimode_lv.setSelection(position+1);
				}
				
			}
		});
		// 根据输入框输入值的改变来过滤搜索
		query = (EditText) findViewById(R.id.query);
		query.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
                // Lowercasing here means pinyin matches in filterData work for upper-case input,
                // while Chinese names are unchanged by it.
                String searchString = s.toString().toLowerCase();
                filterData(searchString);
                
            	// 有输入时显示清除按钮
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }			
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		

		
		
		// 员工列表
		adapter = new DirectorySelectMultiModeListAdapter(this, empInfos);
		directoryselectmultimode_lv.setAdapter(adapter);
		directoryselectmultimode_lv.hiddenMore();
		
	    //已选员工列表
		selectListAdapter = new DirectorySelectedMultiModeAdapter(this, selectempInfos);
		directoryselectmultimode_lv_select.setAdapter(selectListAdapter);
		
		//下拉刷新数据
		directoryselectmultimode_lv.setonRefreshListener(new CustomListview.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				sendCacheCheck();
			}
		});
		
		directoryselectmultimode_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Hides the keyboard so the selection strip is not covered after a tap.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm.isActive()) {
                    imm.hideSoftInputFromWindow(query.getWindowToken(), 0); 
                }
                
            	// Converts the row position to an adapter index: row 1 is index 0.
            	int pposition=position-1;
            	EmpInfo einfo= new EmpInfo();
		    	ArrayList<EmpInfo> aEmpInfos = adapter.getList();
		    	einfo = aEmpInfos.get(pposition);
		    	// A null check flag counts as unchecked, so tapping toggles between "1" and "0".
		    	if(einfo.check==null || "0".equals(einfo.check)){//选中
		    		einfo.check="1";
		    		aEmpInfos.set(pposition, einfo);
		    		adapter.notifyDataSetChanged();
		    		// The list's own EmpInfo object goes into the selection, so the two share its
		    		// check flag.
		    		selectempInfos.add(einfo);
		    		selectListAdapter.setData(selectempInfos);
		    		selectListAdapter.notifyDataSetChanged();
		    		directoryselectmultimode_ll_select.setVisibility(View.VISIBLE);
		    		directoryselectmultimode_btn_select.setText("确定("+selectempInfos.size()+")");
		    	}else{//已选中，则清除
		    		einfo.check="0";
		    		aEmpInfos.set(pposition, einfo);
		    		adapter.notifyDataSetChanged();

		    		// Removes selection entries whose id matches the tapped employee.
		    		for(int i = 0;i<selectempInfos.size();i++){
		    			if(selectempInfos.get(i).id.equals(einfo.id)){
		    				selectempInfos.remove(i);
		    			}
		    		}
		    		selectListAdapter.setData(selectempInfos);
		    		selectListAdapter.notifyDataSetChanged();
		    		if(selectempInfos.size()>0){
		    			directoryselectmultimode_ll_select.setVisibility(View.VISIBLE);
		    		}else{
		    			directoryselectmultimode_ll_select.setVisibility(View.GONE);
		    		}
		    		directoryselectmultimode_btn_select.setText("确定("+selectempInfos.size()+")");
		    	}
			}
		});
		
		// Tapping a chip deselects it. The selection can hold other objects than the list for the
		// same id, because torefreshLocalDdata loads it with a separate query. So the unchecked
		// selection object is written into the list at the matching id before the chip is removed
		// at the tapped index.
		directoryselectmultimode_lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	EmpInfo einfo= new EmpInfo();
		    	ArrayList<EmpInfo> aEmpInfos = adapter.getList();
		    	einfo = selectempInfos.get(position);
	    		einfo.check="0";
		    	for(int i =0;i<aEmpInfos.size();i++){
		    		if(einfo!=null && einfo.id.equals(aEmpInfos.get(i).id)){
		    			aEmpInfos.set(i, einfo);
		    			break;
		    		}
		    	}
	    		selectempInfos.remove(position);
	    		adapter.setData(aEmpInfos);
	    		adapter.notifyDataSetChanged();
	    		
	    		selectListAdapter.setData(selectempInfos);
	    		selectListAdapter.notifyDataSetChanged();
	    		if(selectempInfos.size()>0){
	    			directoryselectmultimode_ll_select.setVisibility(View.VISIBLE);
	    		}else{
	    			directoryselectmultimode_ll_select.setVisibility(View.GONE);
	    		}
	    		directoryselectmultimode_btn_select.setText("确定("+selectempInfos.size()+")");
			}
		});
		
		// Called last because torefreshLocalDdata uses both adapters, which exist only from this
		// point.
		isGetOffline();
	}
	
	/*
	 * 是否需要更新离线数据文件
	 */
	private void isGetOffline() {
		// An empty timestamp table means no offline data has been downloaded, so both panels stay
		// hidden while the download dialog shows.
		HashMap<String, String> timeStampHashmap = OfflineDataManager.getInstance(this).queryTimeStamp();
		if (timeStampHashmap.isEmpty()) {
			showGetOfflineDialog();
			CMUtil.getOfflineData(this, handler);
			directoryselectmultimode_ll_nodata.setVisibility(View.GONE);
			directoryselectmultimode_rl_havedata.setVisibility(View.GONE);
		}else {
			torefreshLocalDdata(true);
			// Compares the current time with CMConfig.TIME_SENDCACHEREQ; the constant is 600000
			// ms.
			if (System.currentTimeMillis()-CMConfig.TIME_SENDCACHEREQ > 600000L) {//如果10分钟未更新
				// 刷新缓存
				directoryselectmultimode_lv.showRefresh();
			}
		}
	}
	
	/**
	 * With true, the selection is first rebuilt from the intent's empIds. In both cases the full
	 * list is then reloaded, flagged against that selection, sorted and shown. The selection must
	 * be settled before filterFunction runs, or the check flags would reflect the old one.
	 */
	private void torefreshLocalDdata(boolean isNeedFillData) {
		if (isNeedFillData) {//是否重新填充已选择的人
			selectempInfos = filledData(OfflineDataManager.getInstance(this).queryEmpByIds(empIds,aclType));
			if (selectempInfos!=null && selectempInfos.size()>0) {
				selectListAdapter.setData(selectempInfos);
				directoryselectmultimode_ll_select.setVisibility(View.VISIBLE);
				directoryselectmultimode_btn_select.setText("确定("+selectempInfos.size()+")");
			} else if (selectempInfos!=null) {
				selectListAdapter.setData(selectempInfos);
				selectListAdapter.notifyDataSetChanged();
				directoryselectmultimode_ll_select.setVisibility(View.GONE);
				directoryselectmultimode_btn_select.setText("确定("+selectempInfos.size()+")");
			}
		}
		// Cleared and refilled in place, because the adapter was built around this same list
		// object.
		empInfos.clear();
		empInfos.addAll(filterFunction(filledData(OfflineDataManager.getInstance(this).queryEmpByaclType(aclType))));
		//根据a-z进行排序源数据
		Collections.sort(empInfos, pinyinComparator);
		adapter.setData(empInfos);
		adapter.notifyDataSetChanged();
		// Data is shown even when the query returns no employees.
		directoryselectmultimode_ll_nodata.setVisibility(View.GONE);
		directoryselectmultimode_rl_havedata.setVisibility(View.VISIBLE);
	}

	// 向服务器发送数据更新请求
	private void sendCacheCheck() {
		// Response arrives as GET_CUSTOM_CACHECHECK_EVENT in the handler.
		CMUtil.sendCacheCheck(this, handler);
	}

	/**
	 * 按拼音首字母填充排序字母
	 * @param empinfo
	 *            要转换的list
	 * @return
	 */
	private ArrayList<EmpInfo> filledData(ArrayList<EmpInfo> empinfo) {
		// Sets sortLetters from the first character of code: "zs zhangsan" gives "Z" and "1abc"
		// gives "#". The list is changed in place and the same object is returned. Each code must
		// be non-null and non-empty.
		for (int i = 0; i < empinfo.size(); i++) {
			// 取拼音首字母
			String pinyin = empinfo.get(i).code.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (pinyin.matches("[A-Z]")) {
				empinfo.get(i).sortLetters = pinyin.toUpperCase();
			} else {
				empinfo.get(i).sortLetters = "#";
			}
		}
		return empinfo;
	}

	/**
	 * Reloads from the database on every keystroke instead of narrowing the shown list, so
	 * deleting characters widens the results again. An empty query shows everyone.
	 */
	private void filterData(String searchString){
		ArrayList<EmpInfo> filterDateList = new ArrayList<EmpInfo>();
		if(TextUtils.isEmpty(searchString)) {//搜索框为空的时候，显示所有数据
			filterDateList.clear();
			ArrayList<EmpInfo> allEmpInfos = filledData(OfflineDataManager.getInstance(DirectorySelectMultiModeActivity.this).queryEmpByaclType(aclType));
			allEmpInfos = filterFunction(allEmpInfos);
			filterDateList.addAll(allEmpInfos);
			
			directoryselectmultimode_lv.setVisibility(View.VISIBLE);
			directoryselectmultimode_tv_nodata.setVisibility(View.GONE);
			
			Collections.sort(filterDateList, pinyinComparator);
			adapter.setData(filterDateList);
			adapter.notifyDataSetChanged();
		}else{//搜索框有值的时候
			filterDateList.clear();
			ArrayList<EmpInfo> allEmpInfos = filledData(OfflineDataManager.getInstance(DirectorySelectMultiModeActivity.this).queryEmpByaclType(aclType));
			for (EmpInfo sortModel : allEmpInfos) {
				String name = sortModel.name;
				String code = sortModel.code;
				String fullpinyin = "";
				// The second space-separated word of code is taken as full pinyin; "zs zhangsan"
				// gives "zhangsan", and a one-word code leaves it empty.
				if (code.split(" ").length>1) {
					fullpinyin = code.split(" ")[1];
				}
				// A query "zha" matches code "zs zhangsan" by full pinyin, "zs" matches by
				// initials, and a Chinese fragment matches by name.
				if(name.indexOf(searchString.toString().toLowerCase()) != -1 //按联系人中文搜索
					|| code.startsWith(searchString.toString().toLowerCase()) //按联系人简拼搜索
					|| fullpinyin.startsWith(searchString.toString().toLowerCase())) {//按联系人全拼（简拼后面一个字符串）搜索
					filterDateList.add(sortModel);
				}
			}
			
			// Check flags are set after matching so that search results still show the current
			// picks.
			filterDateList = filterFunction(filterDateList);
			
			if (filterDateList.size()>0) {
				directoryselectmultimode_lv.setVisibility(View.VISIBLE);
				directoryselectmultimode_tv_nodata.setVisibility(View.GONE);
				
				Collections.sort(filterDateList, pinyinComparator);
				adapter.setData(filterDateList);
				adapter.notifyDataSetChanged();
			}else{
				// With no match, the list is hidden and the adapter keeps its previous data.
				directoryselectmultimode_lv.setVisibility(View.GONE);
				directoryselectmultimode_tv_nodata.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the department-member picker with the ids already picked and the ACL type; the
		// result returns under REQUESTCODE.
		case R.id.directoryselectmultimode_rl_position:
			ArrayList<String> id = new ArrayList<String>();
			for(int i = 0 ; i < selectempInfos.size() ; i++){
				id.add(selectempInfos.get(i).id);
			}
			Intent intent = new Intent(DirectorySelectMultiModeActivity.this, DirectoryDepartmentSelectMultiModeActivity.class);
			intent.putExtra("exitingMembers", id);
			intent.putExtra("aclType", aclType);
			startActivityForResult(intent, REQUESTCODE);
			break;
		case R.id.rl_dep:
			selectDep();
			break;
		case R.id.rl_position:
			searchPositionList();
			break;
		case R.id.directoryselectmultimode_btn_select:
			// Confirm returns the selection; the back arrow below finishes with no result.
			back(selectempInfos);
			break;
		case R.id.im_topbar_iv_left:
			back();
			break;
		case R.id.search_clear:
            // Clearing fires onTextChanged with an empty string, which restores the full list
            // through filterData.
            query.getText().clear();
			break;
		default:
			break;
		}
	}

	private void searchPositionList() {
		// Requests all positions with an empty argument; the response is handled as case 15.
		ReqGetPositionListEvt getPositionListReq = new ReqGetPositionListEvt("");
		new DailyReportHttpThread(handler, getPositionListReq).start();
	}

	private void selectPosition() {
		// A valid but empty list shows a toast and opens no picker.
		if (mPositionList.size() == 0) {
			Toast.makeText(this, "没有职务信息!", Toast.LENGTH_SHORT).show();
			return ;
		}
		Intent simpleSelect = new Intent(this, SimpleSelectMultActivity.class);
		simpleSelect.putExtra("list", (Serializable) mPositionList);
		simpleSelect.putExtra("title", "发布人职务选择");
		startActivityForResult(simpleSelect, SELECT_POSITION_TYPE);
	}

	private void selectDep(){
		Intent selectDep = new Intent(this,DirectoryDepartmentSelectMultiModeActivity.class);
		selectDep.putExtra("type", 1);
		selectDep.putExtra("title", "发布人部门选择");
		startActivityForResult(selectDep, SELECT_DEPARTMENT);
	}

	private void showGetOfflineDialog(){
		// Reuses an existing dialog and only updates its message, so repeated calls do not stack
		// dialogs.
		if (progressDialog == null) {
			progressDialog = new CustomDialog(this);
		}
		progressDialog.setMessage(getString(R.string.cm_str_offlinedown_hint));
		if (!progressDialog.isShowing()) {
			progressDialog.show(false);
		}
	}
	
	private void dismissProgressDialog(){
		// The reference is cleared only when the dialog was showing.
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	//过滤已选中的人员(默认选中)
	private ArrayList<EmpInfo> filterFunction(ArrayList<EmpInfo> empinfo){
		if (selectempInfos!=null && selectempInfos.size()>0) {
			for(int i=0;i<empinfo.size();i++){
				for(int j=0;j<selectempInfos.size();j++){
					if (empinfo.get(i).id!=null && empinfo.get(i).id.equals(selectempInfos.get(j).id)) {
						empinfo.get(i).check = "1";
						break;
					}else{
						empinfo.get(i).check = "0";
					}
				}
			}
		}else{
			for(int i=0;i<empinfo.size();i++){
				empinfo.get(i).check = "0";
			}
		}
		return empinfo;
		
	}
	
	/**
	 * Leaves without setting a result and plays the slide-out animation.
	 */
	private void back(){
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		back();
	}

	@Override
	protected void onDestroy() {
		// Closes the offline database used by every query above.
		OfflineDataManager.getInstance(this).closeDataBase();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Replaces the selection with the ids returned by the picker. It then reloads with false,
		// so the intent's original empIds do not overwrite the returned picks.
		if(requestCode == REQUESTCODE){
			if(data != null) {
				String selectEmpIds = data.getStringExtra("exitingMembers");
				selectempInfos.clear();
				selectempInfos = filledData(OfflineDataManager.getInstance(this).queryEmpByIds(selectEmpIds,aclType));
				selectListAdapter.setData(selectempInfos);
				selectListAdapter.notifyDataSetChanged();
				directoryselectmultimode_ll_select.setVisibility(selectempInfos.size()>0 ? View.VISIBLE : View.GONE);
				directoryselectmultimode_btn_select.setText("确定("+selectempInfos.size()+")");
				torefreshLocalDdata(false);
			}
		} else if (requestCode == SELECT_DEPARTMENT) {
			if (resultCode == RESULT_OK) {
				if (data.getSerializableExtra("selectDepList")==null) {
					return ;
				}
				List<SimpleDepInfo> depList = (List<SimpleDepInfo>) data.getSerializableExtra("selectDepList");
				String selectDepListId = "";
				for (int i=0; i<depList.size(); i++) {
					selectDepListId += depList.get(i).getId()+",";
				}
				if (selectDepListId.endsWith(",")) {   
					selectDepListId = selectDepListId.substring(0, selectDepListId.lastIndexOf(","));   
				} 
				if (TextUtils.isEmpty(selectDepListId.trim())) {
					return ;
				}
				Intent intentdata = new Intent();
				intentdata.putExtra("selectDepIds",selectDepListId);
				setResult(RESULT_OK, intentdata);
				finish();
                return ;
			}
		} else if (requestCode == SELECT_POSITION_TYPE) {
			// This picker reports success with
			// AdvancedSearchDailyReportActivity.SELECT_POSITION_TYPE, not RESULT_OK. A non-empty
			// pick returns comma-joined ids as selectPositionIds.
			if (resultCode == AdvancedSearchDailyReportActivity.SELECT_POSITION_TYPE) {
				if (data.getSerializableExtra("data")==null) {
					return ;
				}
				List<PositionType> positionTypeList = (List<PositionType>) data.getSerializableExtra("data");
				String selectPositionListId = "";
				for (int i=0; positionTypeList != null && i<positionTypeList.size(); i++) {
					selectPositionListId += positionTypeList.get(i).positionTypeId+",";
				}
				if (selectPositionListId.endsWith(",")) {   
					selectPositionListId = selectPositionListId.substring(0, selectPositionListId.lastIndexOf(","));   
				}
				if (positionTypeList.size() > 0) {
					Intent intentdata = new Intent();
					intentdata.putExtra("selectPositionIds",selectPositionListId);
					setResult(RESULT_OK, intentdata);
					finish();
                    return ;
				}
			}
		}
	}

	/**
	 * An ArrayList passed to putExtra goes through the Serializable overload, so every EmpInfo has
	 * to be serializable for the result to be delivered.
	 */
	private void back(ArrayList<EmpInfo> selectempInfos){
		Intent intentdata = new Intent();
		intentdata.putExtra("emps", selectempInfos);
		setResult(RESULT_OK, intentdata);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
