/*
 * Lets the user pick several employees or departments from the offline directory tree and returns
 * them to the caller. onCreate reads the extras aclType, type, title and exitingMembers before
 * initHandler and initView, because getData and the top bar depend on them. A background
 * GetDataThread builds the tree, and the main-thread handler wraps it in a multi-select adapter
 * that also receives the existing member ids. The confirm button collects the adapter's selected
 * nodes into result extras. The confirm view and the list are static fields, so onDestroy clears
 * them only when they belong to this instance.
 */
package com.wellavan.lightapp.directory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.directory.model.DirectoryDepartmentSelectMultiModeListAdapter;
import com.wellavan.lightapp.kehu.share.model.DepInfo;
import com.wellavan.lightapp.kehu.share.model.SimpleDepInfo;
import com.wellavan.lightapp.kehu.share.model.SimplePersonInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class DirectoryDepartmentSelectMultiModeActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private static final int SEARCH_MESSAGE_RESULT_OK = 1;
    private static final int SEARCH_MESSAGE_RESULT_WRONG = 0;
    
	private ImageView im_topbar_iv_left;
    private TextView im_topbar_tv_center;
    /**
     * Public and static, so it is shared across instances; onDestroy clears it only if this
     * activity inflated it.
     */
    public static TextView im_topbar_tv_right;
    private String mTitle;
    private int mType = 0;//0员工  1部门
    
    private DirectoryDepartmentSelectMultiModeListAdapter adapter;
    public static ListView directoryselectbydepartmentselectmultimode_lv;
    private List<DepInfo> rootDepInfo;
    
    private CustomDialog progressDialog;
    
    private Handler handler;

    /**
     * Ids of members the caller has already chosen. They set the initial confirm label and are
     * passed to the adapter; the field is null when the extra is absent.
     */
    private ArrayList<String> exitingMembers;
    
    /**
     * Filter for every employee query. onCreate replaces it with the intent extra, which is null
     * when the caller omits it.
     */
    private String aclType = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
		setContentView(R.layout.directory_layout_directorydepartmentselectmultimodeactivity);
		
		Intent intent = getIntent();
		aclType = intent.getStringExtra("aclType");
		mType = intent.getIntExtra("type", 0);
		mTitle = intent.getStringExtra("title");
		exitingMembers = intent.getStringArrayListExtra("exitingMembers");
		initHandler();		
		initView();
		
	}
	
	private void initHandler(){
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SEARCH_MESSAGE_RESULT_OK:
					// The list field is static and may be nulled in onDestroy, so the adapter is
					// built only while a list view is present.
					if(directoryselectbydepartmentselectmultimode_lv == null){
						break;
					}
					adapter = new DirectoryDepartmentSelectMultiModeListAdapter(DirectoryDepartmentSelectMultiModeActivity.this, rootDepInfo, exitingMembers, mType);
					//可以选择组
					adapter.setCheckBox(true);
					// Passes open, closed and leaf icons, each in a plain and a selected variant.
					adapter.setExpandedCollapsedIcon(R.drawable.share_shareselectbydepartment_listview_iv_open, R.drawable.share_shareselectbydepartment_listview_iv_close 
							, R.drawable.share_shareselectbydepartment_listview_iv_open_select, R.drawable.share_shareselectbydepartment_listview_iv_close_select
							, R.drawable.directory_leaf, R.drawable.directory_leaf_select);
					adapter.setExpandLevel(1);//设置默认展开节点
					directoryselectbydepartmentselectmultimode_lv.setAdapter(adapter);
					
					dismissProgressDialog();
					break;
				}
				
			}
		};
		
	}
	
	private void initView(){
		im_topbar_iv_left = (ImageView) findViewById(R.id.im_topbar_iv_left);
        im_topbar_iv_left.setOnClickListener(this);
        im_topbar_tv_center = (TextView) findViewById(R.id.im_topbar_tv_center);
        im_topbar_tv_right = (TextView) findViewById(R.id.im_topbar_tv_right);
        
        // With no existing members the confirm button shows the plain label in grey. Otherwise it
        // shows the count in white: three ids give "确定(3)".
        if(exitingMembers == null || exitingMembers.size() == 0){
        	im_topbar_tv_right.setText("确定");
        	im_topbar_tv_right.setTextColor(Color.parseColor("#999999"));
        	im_topbar_tv_right.setBackgroundResource(R.drawable.daily_btn_no_data);
        }else{
        	im_topbar_tv_right.setText("确定(" + exitingMembers.size() + ")");
        	im_topbar_tv_right.setTextColor(Color.WHITE);
        	im_topbar_tv_right.setBackgroundResource(R.drawable.daily_btn_ok);
        }
        
        im_topbar_tv_right.setOnClickListener(this);
        
        // Falls back to the string resource when the title extra is missing or empty.
        if(TextUtils.isEmpty(mTitle)){
        	im_topbar_tv_center.setText(getResources().getString(R.string.share_str_customrshare_selectbyposition));
        }else{
        	im_topbar_tv_center.setText(mTitle);
        }
        
        directoryselectbydepartmentselectmultimode_lv = (ListView) findViewById(R.id.directoryselectbydepartmentselectmultimode_lv);
        directoryselectbydepartmentselectmultimode_lv.setOnItemClickListener(this);
        
        new GetDataThread(handler).start();
        
        showProgressDialog();
	}
	
	/**
	 * Same five-level build as the department view, but employee queries run only when mType is 0
	 * and are filtered by aclType. With mType 1 every level holds only departments. Level-five
	 * nodes get no checkbox flag and no children.
	 */
	private List<DepInfo> getData(){
		DepInfo root = new DepInfo();
		root.setId("-1");
		List<DepInfo> nodeList1 = new ArrayList<DepInfo>();
		List<DepInfo> nodeList2 = new ArrayList<DepInfo>();
		List<DepInfo> nodeList3 = new ArrayList<DepInfo>();
		List<DepInfo> nodeList4 = new ArrayList<DepInfo>();
		List<DepInfo> nodeList5 = new ArrayList<DepInfo>();
		nodeList1 = OfflineDataManager.getInstance(this).queryDepByParent(root);
		for(int i = 0 ; i < nodeList1.size() ; i++ ){
			nodeList1.get(i).setCheckBox(true);
			nodeList1.get(i).setParent(null);
			nodeList2.clear();
			if(mType == 0){
				nodeList2.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(nodeList1.get(i), aclType));
			}
			nodeList2.addAll(OfflineDataManager.getInstance(this).queryDepByParent(nodeList1.get(i)));
			for(int j = 0 ; j < nodeList2.size() ; j++ ){
				nodeList2.get(j).setCheckBox(true);
				nodeList2.get(j).setParent(nodeList1.get(i));
				nodeList1.get(i).add(nodeList2.get(j));
				nodeList3.clear();
				if(mType == 0){
					nodeList3.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(nodeList2.get(j), aclType));
				}
				nodeList3.addAll(OfflineDataManager.getInstance(this).queryDepByParent(nodeList2.get(j)));
				for(int k = 0 ; k < nodeList3.size() ; k++ ){
					nodeList3.get(k).setCheckBox(true);
					nodeList3.get(k).setParent(nodeList2.get(j));
					nodeList2.get(j).add(nodeList3.get(k));
					nodeList4.clear();
					if(mType == 0){
						nodeList4.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(nodeList3.get(k), aclType));
					}
					nodeList4.addAll(OfflineDataManager.getInstance(this).queryDepByParent(nodeList3.get(k)));
					for(int l = 0 ; l< nodeList4.size() ; l++){
						nodeList4.get(l).setCheckBox(true);
						nodeList4.get(l).setParent(nodeList3.get(k));
						nodeList3.get(k).add(nodeList4.get(l));
						nodeList5.clear();
						if(mType == 0){
							nodeList5.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(nodeList4.get(l),aclType));
						}
						nodeList5.addAll(OfflineDataManager.getInstance(this).queryDepByParent(nodeList4.get(l)));
						for(int m = 0 ; m < nodeList5.size(); m++){
							nodeList5.get(m).setParent(nodeList4.get(l));
							nodeList4.get(l).add(nodeList5.get(m));
						}
					}
				}
			}
		}
		return nodeList1;
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.im_topbar_iv_left:
			back();
			break;
		case R.id.im_topbar_tv_right:
			 intent = new Intent();
			 // Splits the adapter's selected nodes. Entries whose isMan is true become
			 // SimplePersonInfo and add their id to a comma list; all others become SimpleDepInfo.
			 List<DepInfo> selectDepInfos = ((DirectoryDepartmentSelectMultiModeListAdapter)directoryselectbydepartmentselectmultimode_lv.getAdapter()).getSeletedNodes();
			 List<SimpleDepInfo> selectDepList = new ArrayList<SimpleDepInfo>();
			 List<SimplePersonInfo> selectPersonList = new ArrayList<SimplePersonInfo>();
			 StringBuilder selectEmpIds = new StringBuilder();
			 // firstMan turns true after the first person, so a comma goes before every later id:
			 // ids 7 and 9 give "7,9".
			 boolean firstMan = false;
			 for(int i = 0 ; i < selectDepInfos.size() ; i++){
				 if(selectDepInfos.get(i).isMan()){
					 if(firstMan){
						 selectEmpIds.append(",");
					 }
					 selectEmpIds.append(selectDepInfos.get(i).getId());
					 firstMan = true;
					 SimplePersonInfo info = new SimplePersonInfo();
					 info.setId(selectDepInfos.get(i).getId());
					 info.setDept_id(selectDepInfos.get(i).getDept_id());
					 info.setName(selectDepInfos.get(i).getName());
					 selectPersonList.add(info);
				 }else{
					 SimpleDepInfo depInfo = new SimpleDepInfo();
					 depInfo.setId(selectDepInfos.get(i).getId());
					 depInfo.setName(selectDepInfos.get(i).getName());
					 selectDepList.add(depInfo);
				 }
			 }
			 // Here "exitingMembers" is a comma-joined String, unlike the ArrayList extra with the
			 // same key that onCreate reads. Both lists are passed as Serializable ArrayLists.
			 intent.putExtra("exitingMembers", selectEmpIds.toString());
			 intent.putExtra("selectDepList", (Serializable)selectDepList);
			 intent.putExtra("selectPersonList", (Serializable)selectPersonList);
			 setResult(Activity.RESULT_OK, intent);
			 finish();
			 break;
		default:
			break;
		}
	}
	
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
		// Removes pending messages first so the handler cannot act after teardown.
		handler.removeCallbacksAndMessages(null);
		dismissProgressDialog();
		super.onDestroy();
		// getContext() equals this only when the view came from this activity's layout, so views
		// held by a newer instance stay in place.
		if(im_topbar_tv_right != null && im_topbar_tv_right.getContext() == this){
			im_topbar_tv_right = null;
		}
		if(directoryselectbydepartmentselectmultimode_lv != null && directoryselectbydepartmentselectmultimode_lv.getContext() == this){
			directoryselectbydepartmentselectmultimode_lv = null;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((DirectoryDepartmentSelectMultiModeListAdapter)parent.getAdapter()).ExpandOrCollapse(position);
	}
	
	private void showProgressDialog(){
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}
	
	private void dismissProgressDialog(){
		// Dismisses and releases the dialog only while it is still showing; otherwise the
		// reference is kept.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Same loader as in the department view: it builds the tree off the main thread, stores it in
	 * rootDepInfo and posts the OK or WRONG code, and the handler acts only on OK.
	 */
	class GetDataThread extends Thread{
		private Handler handler;
		
		public GetDataThread(Handler handler){
			this.handler = handler;
		}
		@Override
		public void run() {
			rootDepInfo = getData();
			if(rootDepInfo != null){
				postOperationResult(true);
			}else{
				postOperationResult(false);
			}
		}

		private void postOperationResult(boolean succeed) {
			Message msg = new Message();
			if (succeed) {
				msg.what = SEARCH_MESSAGE_RESULT_OK;
			} else {
				msg.what = SEARCH_MESSAGE_RESULT_WRONG;
			}
			handler.sendMessage(msg);
		
		}
	}
}
