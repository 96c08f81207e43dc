/*
 * Lets the user pick employees from a locally cached directory, either to start a chat or to add
 * people to an existing group named by the "groupId" extra. In create mode, one pick opens a
 * single chat; any other count asks for a group name and creates a private group. onCreate reads
 * the intent and builds the views, then isGetOffline either downloads offline data or loads the
 * cached employees; the handler receives cache-check and download replies and reloads the list.
 * filterFunction re-derives each row's check and checkable flags from selectempInfos and
 * exitingMembers whenever the list is rebuilt, and chat usernames are formed as tenant ID,
 * underscore, employee id.
 */
package com.wellavan.lightapp.im.contactlist;

import android.app.Activity;
import android.content.Context;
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

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.http.event.RspCacheCheckEvt;
import com.welmerex.custom.login.http.event.RspCacheGetdataEvt;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.view.CustomListview;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.im.activity.AlertDialog;
import com.wellavan.lightapp.im.activity.ChatActivity;
import com.wellavan.lightapp.im.activity.GroupsActivity;
import com.wellavan.lightapp.im.contactlist.model.GroupPickContactListAdapter;
import com.wellavan.lightapp.im.contactlist.model.GroupPickContactListSelectListAdapter;
import com.wellavan.lightapp.im.domain.IMConfig;
import com.wellavan.lightapp.im.utils.IMIdToRealInfo;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;
import com.wellavan.lightapp.kehu.share.model.PinyinComparator;
import com.wellavan.lightapp.kehu.share.view.HorizontalListView;
import com.wellavan.lightapp.kehu.share.view.SideBar;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class GroupPickContactsListActivity  extends Activity implements View.OnClickListener{
	private ImageView im_contactlist_topbar_iv_left;
	private LinearLayout im_contactlist_grouppickcontactslist_ll_nodata;
	private TextView im_contactlist_grouppickcontactslist_tv_nodata;
	private RelativeLayout im_contactlist_grouppickcontactslist_rl_havedata;
	private CustomListview im_contactlist_grouppickcontactslist_lv;
	private HorizontalListView im_contactlist_grouppickcontactslist_lv_select;
	private RelativeLayout im_contactlist_grouppickcontactslist_rl_position;
	private RelativeLayout im_contactlist_grouppickcontactslist_rl_group;
	private LinearLayout im_contactlist_grouppickcontactslist_ll_select;
	private ImageButton clearSearch;
	private TextView im_contactlist_topbar_tv_center;
	private TextView im_contactlist_grouppickcontactslist_dialog;
	private TextView im_contactlist_topbar_tv_right;
	private Button im_contactlist_grouppickcontactslist_btn_select;
	
	/**
	 * Employees shown in the main list; torefreshLocalDdata clears and refills this same list in
	 * place, then notifies the adapter.
	 */
	private ArrayList<EmpInfo> empInfos;
	/**
	 * Employees picked so far, in pick order; backs the horizontal select strip and feeds the
	 * confirm-button count, getToBeAddMembers and the invitation text.
	 */
	private ArrayList<EmpInfo> selectempInfos;
	
	private GroupPickContactListAdapter adapter;
	private GroupPickContactListSelectListAdapter selectListAdapter;

	private CustomDialog progressDialog;
	private PinyinComparator pinyinComparator;
	private SideBar sideBar;
	private Handler handler;
	
	/**
	 * Request code for the group-name prompt; onActivityResult passes the typed name to
	 * creatNewGroup.
	 */
	private static final int REQUEST_CODE_CREATEGROUP = 0;
	/**
	 * Set to true only when the intent carries no "groupId" extra.
	 */
	protected boolean isCreatingNewGroup;
	private EMGroup group;
	private String groupId;
	/**
	 * Chat usernames already in the group, each shaped like tenant_id; filterFunction locks rows
	 * whose id equals the part after the underscore, and getToBeAddMembers skips them. Stays empty
	 * in create mode.
	 */
	private ArrayList<String> exitingMembers;
	/**
	 * Caller tag from the intent; only the value "newgroup" reveals the group-entry row.
	 */
	private String comeFlag;
	/**
	 * Rebuilt from the picked names before each invitation message, restarting at index 0 and
	 * joining later names with a separator.
	 */
	private String groupMembersName = "";//所有被邀请加入群聊的员工的名字
	
	private EditText query;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.im_contactlist_layout_grouppickcontactslist);
		
		pinyinComparator = new PinyinComparator();
		empInfos = new ArrayList<EmpInfo>();
		selectempInfos = new ArrayList<EmpInfo>();
		
		// The handler must exist before initView, because initView ends in isGetOffline, which may
		// hand it to a download.
		initHandler();
		// Runs before initView because initView reads comeFlag and, through torefreshLocalDdata
		// and filterFunction, reads exitingMembers.
		getData();
		initView();
	}
	
	private void initHandler() {
		// Created on the main thread during onCreate, so the replies posted by the CMUtil calls
		// are handled on this thread and may update views.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				// Cache check reply: when it is valid and the server reports an update, the
				// blocking dialog is shown and a full offline download starts, whose reply returns
				// in the cache-getdata case. The pull-to-refresh state ends in every case.
				case ReqCustomLoginEvent.GET_CUSTOM_CACHECHECK_EVENT://缓存 检查
					RspCacheCheckEvt rspCacheCheckEvt = (RspCacheCheckEvt) msg.obj;
					if (rspCacheCheckEvt.isValidResult()) {
						if (rspCacheCheckEvt.isHaveUpdate()) {
							showGetOfflineDialog();
							CMUtil.getOfflineData(GroupPickContactsListActivity.this,handler);
						}
					}
					im_contactlist_grouppickcontactslist_lv.onRefreshComplete("");
					break;
				case ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT://缓存获取
					RspCacheGetdataEvt rspCacheGetdataEvt = (RspCacheGetdataEvt) msg.obj;
					if (rspCacheGetdataEvt.isValidResult()) {
						// After a successful download the "dept", "emp" and "cm" preferences are
						// reset to false, then the dialog closes and the list is rebuilt from the
						// newly stored data.
						ActivityUtil.savePreference(GroupPickContactsListActivity.this, "dept",false);
						ActivityUtil.savePreference(GroupPickContactsListActivity.this, "emp",false);
						ActivityUtil.savePreference(GroupPickContactsListActivity.this, "cm", false);
						dismissProgressDialog();
						torefreshLocalDdata();
					}else{
						String error_message = rspCacheGetdataEvt.message;
						// A null or empty server message is replaced by a fixed network-failure
						// text before the toast is built.
						if (error_message == null || error_message.length() == 0) {
							error_message = "网络连接失败,请重试!";
						}
						dismissProgressDialog();
						Toast.makeText(GroupPickContactsListActivity.this,"数据更新失败，原因：" + error_message, Toast.LENGTH_LONG).show();
						// Switches to the no-data panel only when the list was not already
						// showing, so a failed refresh keeps an existing list on screen.
						if (im_contactlist_grouppickcontactslist_rl_havedata.getVisibility() != View.VISIBLE) {
							im_contactlist_grouppickcontactslist_ll_nodata.setVisibility(View.VISIBLE);
							im_contactlist_grouppickcontactslist_rl_havedata.setVisibility(View.GONE);
						}
					}
					break;
				}
			}
		};
	}
	
	private void getData() {
		Intent intent = getIntent();
		comeFlag = intent.getStringExtra("comeFlag");
		groupId = intent.getStringExtra("groupId");
		exitingMembers = new ArrayList<String>();
		// Without a groupId the screen is in create mode; otherwise the group's current members
		// are copied from the local group manager into exitingMembers.
		if (groupId == null) {
			isCreatingNewGroup = true;
		} else {
			group = EMGroupManager.getInstance().getGroup(groupId);
			List<String> list = group.getMembers();
			exitingMembers.addAll(list);
		}
	}
	
	private void initView(){
		im_contactlist_topbar_iv_left = (ImageView)findViewById(R.id.im_topbar_iv_left);
		im_contactlist_topbar_iv_left.setOnClickListener(this);
		im_contactlist_topbar_tv_center = (TextView)findViewById(R.id.im_topbar_tv_center);
		im_contactlist_grouppickcontactslist_dialog = (TextView)findViewById(R.id.im_contactlist_grouppickcontactslist_dialog);
		im_contactlist_topbar_tv_center.setText(getResources().getString(R.string.share_str_customrshare_choose));
		im_contactlist_topbar_tv_right = (TextView)findViewById(R.id.im_topbar_tv_right);
		im_contactlist_topbar_tv_right.setVisibility(View.GONE);
		im_contactlist_grouppickcontactslist_ll_nodata = (LinearLayout) findViewById(R.id.im_contactlist_grouppickcontactslist_ll_nodata);
		im_contactlist_grouppickcontactslist_rl_havedata = (RelativeLayout) findViewById(R.id.im_contactlist_grouppickcontactslist_rl_havedata);
		im_contactlist_grouppickcontactslist_lv = (CustomListview) findViewById(R.id.im_contactlist_grouppickcontactslist_lv);
		im_contactlist_grouppickcontactslist_tv_nodata = (TextView) findViewById(R.id.im_contactlist_grouppickcontactslist_tv_nodata);
		im_contactlist_grouppickcontactslist_lv_select = (HorizontalListView) findViewById(R.id.im_contactlist_grouppickcontactslist_lv_select);
		im_contactlist_grouppickcontactslist_rl_position = (RelativeLayout) findViewById(R.id.im_contactlist_grouppickcontactslist_rl_position);
		im_contactlist_grouppickcontactslist_rl_position.setOnClickListener(this);
		im_contactlist_grouppickcontactslist_rl_group = (RelativeLayout) findViewById(R.id.im_contactlist_grouppickcontactslist_rl_group);
		im_contactlist_grouppickcontactslist_rl_group.setOnClickListener(this);
		// Reveals the group-entry row only for callers that pass "newgroup"; otherwise the
		// layout's own visibility is left as it is.
		if(comeFlag != null && comeFlag.equals("newgroup")){
			im_contactlist_grouppickcontactslist_rl_group.setVisibility(View.VISIBLE);
		}
		im_contactlist_grouppickcontactslist_ll_select = (LinearLayout) findViewById(R.id.im_contactlist_grouppickcontactslist_ll_select);
		im_contactlist_grouppickcontactslist_btn_select = (Button) findViewById(R.id.im_contactlist_grouppickcontactslist_btn_select);
		// The confirm label shows the pick count in parentheses, 0 at start.
		im_contactlist_grouppickcontactslist_btn_select.setText("确定(" + selectempInfos.size() + ")");
		im_contactlist_grouppickcontactslist_btn_select.setOnClickListener(this);
		clearSearch = (ImageButton)findViewById(R.id.search_clear);
		clearSearch.setOnClickListener(this);

		sideBar = (SideBar)findViewById(R.id.im_contactlist_grouppickcontactslist_sidebar);
		sideBar.setTextView(im_contactlist_grouppickcontactslist_dialog);
		// Jumping by sidebar letter: the adapter returns the row of the first entry in that
		// section, or -1 when there is none; +1 skips the list's header row.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener(){
			@Override
			public void onTouchingLetterChanged(String s) {
				int position = adapter.getPositionForSection(s.charAt(0));
				if(position != -1) {
					im_contactlist_grouppickcontactslist_lv.setSelection(position+1);
				}
			}
		});
		
		query = (EditText)findViewById(R.id.query);
		query.addTextChangedListener(new TextWatcher() {
        	@Override
        	public void onTextChanged(CharSequence s, int start, int before, int count) {
        		// The query is lowercased before filtering, and each text change reloads every
        		// employee from the offline database inside filterData.
        		String searchString = s.toString().toLowerCase();
        		filterData(searchString);
				if(s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
	    	}
        	@Override
        	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        	@Override
        	public void afterTextChanged(Editable s) {}
        });
		
		// Built over empInfos; filterData later hands the adapter other lists through setData,
		// which is why both click handlers read rows back through adapter.getList instead of
		// empInfos.
		adapter = new GroupPickContactListAdapter(this, empInfos);
		im_contactlist_grouppickcontactslist_lv.setAdapter(adapter);
		im_contactlist_grouppickcontactslist_lv.hiddenMore();
		
		selectListAdapter = new GroupPickContactListSelectListAdapter(this, selectempInfos);
		im_contactlist_grouppickcontactslist_lv_select.setAdapter(selectListAdapter);
		
		// Pull-to-refresh asks the server whether cached data changed; the reply arrives in the
		// handler's cache-check case.
		im_contactlist_grouppickcontactslist_lv.setonRefreshListener(new CustomListview.OnRefreshListener() {
			@Override
			public void onRefresh() {
				sendCacheCheck();
			}
        });

		im_contactlist_grouppickcontactslist_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Hides the soft keyboard if it is active before a row is toggled.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE );
				if (imm.isActive()){
					imm.hideSoftInputFromWindow(query.getWindowToken() , 0);
				}
				// the list has a header row
				position -= 1;
				EmpInfo empInfo = new EmpInfo();
				ArrayList<EmpInfo> list = adapter.getList();
				empInfo = list.get(position);
				// Only rows whose checkable is "1" respond; filterFunction sets "0" for employees
				// already in the group, so taps on them do nothing.
				if (null != empInfo.checkable
						&& "1".equals(empInfo.checkable)) {
					// imuser_flag "1" allows picking, "3" opens the low-version notice, and any
					// other value opens the no-chat-account notice.
					if ("1".equals(empInfo.imuser_flag)) {
						// The logged-in user cannot be picked: an alert activity opens and the tap
						// ends without changing any state.
						if (CustomLoginGlobal.getGlobal().getLoginUserId(GroupPickContactsListActivity.this).equals(empInfo.id)) {
							Intent intent = new Intent(GroupPickContactsListActivity.this, AlertDialog.class);
							intent.putExtra("title", "提示");
							intent.putExtra("msg", "不能添加自己 !");
							startActivity(intent);
							return;
						}
						// Toggle: a check that is non-null and not "0" means the row is picked, so
						// it is cleared and the matching id is removed from selectempInfos;
						// otherwise the row is marked "1" and appended. Example: tap A then B
						// gives [A, B]; tapping A again leaves [B] and the label shows 1.
						if (null != empInfo.check && !"0".equals(empInfo.check)) {
							empInfo.check = "0";
							list.set(position, empInfo);
							adapter.notifyDataSetChanged();
							// Removes by comparing ids rather than object identity, since the
							// picked entry may come from an earlier list load.
							for (int i = 0; i < selectempInfos.size(); i++) {
								if (selectempInfos.get(i).id.equals(empInfo.id)) {
									selectempInfos.remove(i);
								}
							}
							selectListAdapter.notifyDataSetChanged();
							// The select strip is visible only while at least one pick exists; the
							// label is rewritten only in that branch, so it keeps its old number
							// while hidden.
							if (selectempInfos.size() > 0) {
								im_contactlist_grouppickcontactslist_ll_select.setVisibility(View.VISIBLE);
								im_contactlist_grouppickcontactslist_btn_select.setText("确定(" + selectempInfos.size() + ")");
							}else{
								im_contactlist_grouppickcontactslist_ll_select.setVisibility(View.GONE);
							}
						}else{
							empInfo.check = "1";
							list.set(position, empInfo);
							adapter.notifyDataSetChanged();
							selectempInfos.add(empInfo);
							selectListAdapter.notifyDataSetChanged();
							if (selectempInfos.size() > 0) {
								im_contactlist_grouppickcontactslist_ll_select.setVisibility(View.VISIBLE);
								im_contactlist_grouppickcontactslist_btn_select.setText("确定(" + selectempInfos.size() + ")");
							}else{
								im_contactlist_grouppickcontactslist_ll_select.setVisibility(View.GONE);
							}
						}
					} else if("3".equals(empInfo.imuser_flag)){
						Intent intent = new Intent(GroupPickContactsListActivity.this, AlertDialog.class);
						intent.putExtra("title", "提示");
						intent.putExtra("msg", getResources().getString(R.string.im_low_version));
						startActivity(intent);
					}else{
						Intent intent = new Intent(GroupPickContactsListActivity.this, AlertDialog.class);
						intent.putExtra("title", "提示");
						intent.putExtra("msg", getResources().getString(R.string.im_noim_tip));
						startActivity(intent);
					}
				}
			}
		});
		
		// Tapping a chip in the strip unpicks that employee: check becomes "0", the same object is
		// written back over the row with the same id in the shown list, and it is removed from
		// selectempInfos before both adapters refresh.
		im_contactlist_grouppickcontactslist_lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				EmpInfo empInfo = new EmpInfo();
				ArrayList<EmpInfo> list = adapter.getList();
				empInfo = selectempInfos.get(position);
				empInfo.check = "0";
				for (int i = 0; i < list.size(); i++) {
					if (empInfo != null) {
						if (empInfo.id.equals(list.get(i).id)) {
							list.set(i, empInfo);
							break;
						}
					}
				}
				selectempInfos.remove(empInfo);
				adapter.notifyDataSetChanged();
				selectListAdapter.notifyDataSetChanged();
				if (selectempInfos.size() > 0) {
					im_contactlist_grouppickcontactslist_ll_select.setVisibility(View.VISIBLE);
					im_contactlist_grouppickcontactslist_btn_select.setText("确定(" + selectempInfos.size() + ")");
				}else{
					im_contactlist_grouppickcontactslist_ll_select.setVisibility(View.GONE);
				}
			}
		});

		// Called last, once both adapters and all views exist, because it may fill the list at
		// once or start a download that later updates these views.
		isGetOffline();
	}
	
	private void isGetOffline() {
		// An empty timestamp map means no offline data is stored yet, so a full download starts
		// and both panels stay hidden until the handler reports back.
		HashMap<String, String> timestamphashmap = OfflineDataManager.getInstance(this).queryTimeStamp();
		if(timestamphashmap.isEmpty()) {
			showGetOfflineDialog();
			CMUtil.getOfflineData(this,handler);
			im_contactlist_grouppickcontactslist_ll_nodata.setVisibility(View.GONE);
			im_contactlist_grouppickcontactslist_rl_havedata.setVisibility(View.GONE);
		}else{
			torefreshLocalDdata();
			// With stored data the cached list shows at once; if the last cache check time in
			// CMConfig.TIME_SENDCACHEREQ is over 600000 ms old, showRefresh is called. Example: a
			// check 12 minutes ago is 720000 ms, which exceeds the limit.
			if((System.currentTimeMillis()- CMConfig.TIME_SENDCACHEREQ) > 10 * 60 * 1000) {//如果上次发送缓存检查大于10分钟，则自动刷新
				im_contactlist_grouppickcontactslist_lv.showRefresh();
			}
		}
	}
	
	/**
	 * Rebuilds empInfos in place from the offline database: sort letters, then picked and locked
	 * flags, then pinyin order, then the data panel is shown.
	 */
	private void torefreshLocalDdata(){
		empInfos.clear();
		ArrayList<EmpInfo> tmpempInfos = filledData(OfflineDataManager.getInstance(this).queryEmpAll());
		tmpempInfos = filterFunction(tmpempInfos);
		empInfos.addAll(tmpempInfos);
		Collections.sort(empInfos, pinyinComparator);
		adapter.notifyDataSetChanged();
		im_contactlist_grouppickcontactslist_ll_nodata.setVisibility(View.GONE);
		im_contactlist_grouppickcontactslist_rl_havedata.setVisibility(View.VISIBLE);
	}
	
	private void sendCacheCheck() {
		CMUtil.sendCacheCheck(this,handler);
	}
	
	/**
	 * Sets each employee's sortLetters from the first character of code, uppercased: code "zhang
	 * san" gives "Z", code "3ab" gives "#". The list is changed in place and returned.
	 */
	private ArrayList<EmpInfo> filledData(ArrayList<EmpInfo> empInfos_empinfo) {
		for (int i = 0; i < empInfos_empinfo.size(); i++) {
			String pinyin = empInfos_empinfo.get(i).code.substring(0, 1).toUpperCase();
			if (pinyin.matches("[A-Z]")) {
				empInfos_empinfo.get(i).sortLetters = pinyin.toUpperCase();
			} else {
				empInfos_empinfo.get(i).sortLetters = "#";
			}
		}
		return empInfos_empinfo;
	}

	/**
	 * An empty query restores the full list. Otherwise an employee matches when name contains the
	 * lowercased query, or code or code's second space-separated word starts with it; for code
	 * "zhang san", "zh" matches through code and "san" through the second word.
	 */
	private void filterData(String filterStr) {
		ArrayList<EmpInfo> filterDateList = new ArrayList<EmpInfo>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList.clear();
			ArrayList<EmpInfo> tempempInfos = filledData(OfflineDataManager.getInstance(this).queryEmpAll());
			tempempInfos = filterFunction(tempempInfos);
			filterDateList.addAll(tempempInfos);
			im_contactlist_grouppickcontactslist_lv.setVisibility(View.VISIBLE);
			im_contactlist_grouppickcontactslist_tv_nodata.setVisibility(View.GONE);
			Collections.sort(filterDateList, pinyinComparator);
			adapter.setData(filterDateList);
			adapter.notifyDataSetChanged();
		}else {
			filterDateList.clear();
			ArrayList<EmpInfo> tempempInfos = filledData(OfflineDataManager.getInstance(this).queryEmpAll());
			for (EmpInfo sortModel : tempempInfos) {
				String name = sortModel.name;
				String code = sortModel.code;
				String code2 = "";
				if (code.split(" ").length > 1) {
					code2 = code.split(" ")[1];
				}
				// Only the query is lowercased, so name and code are matched as stored.
				if(name.indexOf(filterStr.toString().toLowerCase()) != -1 || code.startsWith(filterStr.toString().toLowerCase()) || code2.startsWith(filterStr.toString().toLowerCase())) {
					filterDateList.add(sortModel);
				}
			}
			// Flags are applied after matching so picked and locked states still show in search
			// results.
			filterDateList = filterFunction(filterDateList);
			if(filterDateList.size() > 0){
				im_contactlist_grouppickcontactslist_lv.setVisibility(View.VISIBLE);
				im_contactlist_grouppickcontactslist_tv_nodata.setVisibility(View.GONE);
				Collections.sort(filterDateList, pinyinComparator);
				adapter.setData(filterDateList);
				adapter.notifyDataSetChanged();
			}else{
				im_contactlist_grouppickcontactslist_lv.setVisibility(View.GONE);
				im_contactlist_grouppickcontactslist_tv_nodata.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Turns picks into chat usernames of the form tenant_id and drops any already in the group.
	 * Example: tenant "t1", picks with ids 5 and 7, existing ["t1_5"] gives ["t1_7"].
	 */
	private List<String> getToBeAddMembers() {
		List<String> members = new ArrayList<String>();
		String tenantid = CustomLoginGlobal.getGlobal().getLoginTenantId(this);
		int len = selectempInfos.size();
		for(int i=0;i<len;++i) {
			String username = tenantid + "_"+ selectempInfos.get(i).id;
			if(!exitingMembers.contains(username)) {
				members.add(username);
			}
		}
		return members;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.im_topbar_iv_left:
			back();
			break;
		// The department picker gets the same group context; when it returns OK, its data is
		// passed unchanged to this screen's caller in onActivityResult.
		case R.id.im_contactlist_grouppickcontactslist_rl_position:
			Intent intentselectbydepartment = new Intent(this, GroupPickContactsListSelectByDepartmentActivity.class);
			intentselectbydepartment.putExtra("exitingMembers",exitingMembers);
			intentselectbydepartment.putExtra("isCreatingNewGroup", isCreatingNewGroup);
			intentselectbydepartment.putExtra("groupId", groupId);
			startActivityForResult(intentselectbydepartment, IMConfig.IM_REQUEST_GROUPPICKCONTACTSLISTACTIVITY_GROUPPICKCONTACTSLISTSELECTBYDEPARTMENT);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.im_contactlist_grouppickcontactslist_rl_group:
			Intent groupChatintent = new Intent(this, GroupsActivity.class);
			startActivityForResult(groupChatintent, IMConfig.IM_REQUEST_GROUPPICKCONTACTSLISTACTIVITY_GROUPACTIVITY);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			break;
		case R.id.im_contactlist_grouppickcontactslist_btn_select:
			// In create mode exactly one pick opens a single chat with tenant_id as the username
			// and closes this screen; any other count opens the name prompt, whose result reaches
			// creatNewGroup.
			if(isCreatingNewGroup) {
				if(selectempInfos.size() == 1) {
					Intent intent = new Intent(this, ChatActivity.class);
					String tenantId = CustomLoginGlobal.getGlobal().getLoginTenantId(this);
					String userId = selectempInfos.get(0).id;
					String userName = selectempInfos.get(0).name;
					String pic_url = selectempInfos.get(0).pic_url;
					intent.putExtra("toChatUsername", tenantId + "_" + userId);
					intent.putExtra("userId", userId);
					intent.putExtra("userName", userName);
					intent.putExtra("pic_url", pic_url);
					// it is single chat
					startActivityForResult(intent, IMConfig.IM_REQUEST_GROUPPICKCONTACTSLISTACTIVITY_CHATACTIVITY);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					finish();
				}else{
					Intent intent = new Intent(this, AlertDialog.class);
		    		intent.putExtra("cancel", true);
		    		intent.putExtra("title", getResources().getString(R.string.im_group_name));
		    		intent.putExtra("editTextShow", true);
			        startActivityForResult(intent, REQUEST_CODE_CREATEGROUP);
				}
			}else{
				// Add mode: when the group was found, a group text message flagged
				// "is_notification" names the inviter and invitees; a send error is only printed.
				if(group != null) {
					String me = CustomLoginGlobal.getGlobal().getLoginTenantId(this) + "_"+ CustomLoginGlobal.getGlobal().getLoginUserId(this);
	    			String groupname = group.getGroupName();
	    			String groupid = group.getGroupId();
	    			for (int i = 0; i < selectempInfos.size(); i++) {
						if ( i == 0 ) {
							groupMembersName = selectempInfos.get(i).name;
						}else{
							groupMembersName += "、" + selectempInfos.get(i).name;
						}
					}
	    			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
	    			message.setChatType(EMMessage.ChatType.GroupChat);
	    			String message_content_str = IMIdToRealInfo.imIdToRealName(me,this) + "邀请" + groupMembersName + "加入了" + groupname;
	    			TextMessageBody messageBody = new TextMessageBody(message_content_str);
	    			message.setMsgTime(new Date().getTime());
					message.setFrom(me);
	    			message.setReceipt(groupid);
	    			message.setAttribute("is_notification", true);
	    			message.addBody(messageBody);
	    			try {
						EMChatManager.getInstance().sendMessage(message);
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
				}
				// The new usernames are returned to the caller as the "newmembers" string array,
				// whether or not the message was sent.
				setResult(RESULT_OK,new Intent().putExtra("newmembers", getToBeAddMembers().toArray(new String[0])));
				finish();
			}
			break;
		// Clearing the text fires onTextChanged with an empty query, which restores the full list
		// and hides this button.
		case R.id.search_clear:
			query.getText().clear();
			break;
		default:
			break;
		}
	} 
	
	/**
	 * Reuses one dialog and shows it only when it is not already showing, so repeated download
	 * starts do not stack dialogs.
	 */
	private void showGetOfflineDialog() {
		if(progressDialog == null){
			progressDialog = new CustomDialog(this);
		}
		progressDialog.setMessage(getString(R.string.cm_str_offlinedown_hint));
		if (!progressDialog.isShowing()){
			progressDialog.show(false);
		}
	}
	
	/**
	 * The field is set to null after dismissing, so the next showGetOfflineDialog builds a new
	 * dialog.
	 */
	private void dismissProgressDialog(){
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Sets check to "1" for ids found in selectempInfos and to "0" otherwise, then checkable to
	 * "0" for ids matching an existing member's part after the underscore and to "1" otherwise.
	 * Each inner loop writes the default on every miss and breaks on a match, so the final value
	 * tells whether any match occurred. Example: existing ["t1_5"] and row id "5" gives checkable
	 * "0".
	 */
	private ArrayList<EmpInfo> filterFunction(ArrayList<EmpInfo> empInfos_empinfo) {
		if(selectempInfos != null && selectempInfos.size() > 0){
			for (int i = 0; i < empInfos_empinfo.size(); i++) {
				for (int j = 0; j < selectempInfos.size(); j++) {
					if (empInfos_empinfo.get(i).id != null && empInfos_empinfo.get(i).id.equals(selectempInfos.get(j).id)) {
						empInfos_empinfo.get(i).check = "1";
						break;
					}else{
						empInfos_empinfo.get(i).check = "0";
					}
				}
			}
		}else{
			for (int i = 0; i < empInfos_empinfo.size(); i++) {
				empInfos_empinfo.get(i).check = "0";
			}
		}
		if(exitingMembers != null && exitingMembers.size() > 0){
			for (int j = 0; j < empInfos_empinfo.size(); j++) {
				for (int i = 0; i < exitingMembers.size(); i++) {
					if (empInfos_empinfo.get(j).id != null && empInfos_empinfo.get(j).id.equals(exitingMembers.get(i).split("_")[1])) {
						empInfos_empinfo.get(j).checkable = "0";
						break;
					}else{
						empInfos_empinfo.get(j).checkable = "1";
					}
				}
			}
		}else{
			for (int i = 0; i < empInfos_empinfo.size(); i++) {
				empInfos_empinfo.get(i).checkable = "1";
			}
		}
		return empInfos_empinfo;
	}
	
	/**
	 * Group creation and the invitation message run on a background thread; dialog and navigation
	 * changes go back through runOnUiThread.
	 */
	private void creatNewGroup(final String name) {
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("正在创建群聊...");
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				String setGroupName = name;
				String desc = "";
				String[] members = getToBeAddMembers().toArray(new String[0]);
				try {
					System.out.println("新建组---->" + System.currentTimeMillis());
					EMGroup emGroup = EMGroupManager.getInstance().createPrivateGroup(setGroupName, desc, members, true);
					System.out.println("新建组完成---->" + System.currentTimeMillis());
					System.out.println("发消息---->" + System.currentTimeMillis());
					// The invitation names the group owner as inviter and the typed name as the
					// group, then the group chat opens with chatType 2 and this screen closes.
					for (int i = 0; i < selectempInfos.size(); i++) {
						if ( i == 0 ) {
							groupMembersName = selectempInfos.get(i).name;
						}else{
							groupMembersName += "、" + selectempInfos.get(i).name;
						}
					}
					String groupid = emGroup.getGroupId();
					String owner = emGroup.getOwner();
	    			EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
	    			message.setChatType(EMMessage.ChatType.GroupChat);
	    			String message_content_str = IMIdToRealInfo.imIdToRealName(owner,GroupPickContactsListActivity.this) + "邀请" + groupMembersName + "加入了" + setGroupName;
	    			TextMessageBody messageBody = new TextMessageBody(message_content_str);
	    			message.setMsgTime(new Date().getTime());
	    			message.setReceipt(groupid);
	    			message.setAttribute("is_notification", true);
	    			message.addBody(messageBody);
	    			// A failed send is only printed; the group still counts as created and the
	    			// chat still opens.
	    			try {
						EMChatManager.getInstance().sendMessage(message);
					} catch (EaseMobException e) {
						e.printStackTrace();
					}
					System.out.println("发消息完成---->" + System.currentTimeMillis());
					final String groupId = emGroup.getGroupId();
					GroupPickContactsListActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Intent intent = new Intent(GroupPickContactsListActivity.this, ChatActivity.class);
							intent.putExtra("chatType", 2);
							intent.putExtra("groupId", groupId);
							startActivityForResult(intent,IMConfig.IM_REQUEST_GROUPPICKCONTACTSLISTACTIVITY_CHATACTIVITY);
							finish();
						}
					});
				} catch (final Exception e) {
					GroupPickContactsListActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(GroupPickContactsListActivity.this,"创建群组失败,请检查网络", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Closes the screen with the reverse slide animation.
	 */
	private void back() {
		this.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onBackPressed() {
		// The default back handling runs first, then back applies the slide-out animation.
		super.onBackPressed();
		back();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Non-OK results are ignored, so cancelling the name prompt keeps the current picks.
	    if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_CREATEGROUP:
				creatNewGroup(data.getStringExtra("edittext"));
				break;
			// An OK result from the chat or the group list closes this screen as well.
			case IMConfig.IM_REQUEST_GROUPPICKCONTACTSLISTACTIVITY_CHATACTIVITY:
				finish();
				break;
			case IMConfig.IM_REQUEST_GROUPPICKCONTACTSLISTACTIVITY_GROUPACTIVITY:
				finish();
				break;
			case IMConfig.IM_REQUEST_GROUPPICKCONTACTSLISTACTIVITY_GROUPPICKCONTACTSLISTSELECTBYDEPARTMENT:
				setResult(RESULT_OK, data);
				finish();
				break;
			default:
				break;
			}
		}
	}
	
}
