/*
 * Shows the offline organisation directory as an expandable department tree. onCreate sets the
 * layout, creates the main-thread handler, and then initView wires the views, starts GetDataThread
 * and shows a progress dialog. The handler has to exist before the thread starts, because the
 * thread posts its result to it. The thread builds the tree with getData from OfflineDataManager,
 * stores it in rootDepInfo and sends a result code. On success the handler wraps the tree in a
 * list adapter expanded one level and dismisses the dialog, and item clicks then toggle expansion
 * of the tapped node.
 */
package com.wellavan.lightapp.directory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.directory.model.DirectoryDepartmentListAdapter;
import com.wellavan.lightapp.kehu.share.model.DepInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class DirectoryDepartmentActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	private static final int SEARCH_MESSAGE_RESULT_OK = 1;
    private static final int SEARCH_MESSAGE_RESULT_WRONG = 0;
    
	private ImageView directory_topbar_iv_left;
    private TextView directory_topbar_tv_center, directory_topbar_tv_right;
    
    private DirectoryDepartmentListAdapter adapter;
    public ListView directory_directoryselectbudepartment_lv;
    /**
     * Top-level departments of the tree. GetDataThread writes this field before it sends the
     * success message, so the handler reads a finished tree.
     */
    private List<DepInfo> rootDepInfo;
    
    private CustomDialog progressDialog;
    
    private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
		setContentView(R.layout.directory_layout_directoryselectbydepartment);
		
		initHandler();		
		initView();
		
	}
	
	private void initHandler(){
		// The Handler is created on the main thread, so handleMessage runs there and may touch
		// views; only the success code leads to any action.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case SEARCH_MESSAGE_RESULT_OK:
					adapter = new DirectoryDepartmentListAdapter(DirectoryDepartmentActivity.this, rootDepInfo);
					adapter.setExpandedCollapsedIcon(R.drawable.share_shareselectbydepartment_listview_iv_open, R.drawable.share_shareselectbydepartment_listview_iv_close);
					adapter.setExpandLevel(1);//设置默认展开节点
					directory_directoryselectbudepartment_lv.setAdapter(adapter);
					dismissProgressDialog();
					break;
				}
				
			}
		};
		
	}
	
	private void initView(){
		directory_topbar_iv_left = (ImageView) findViewById(R.id.directory_topbar_iv_left);
        directory_topbar_iv_left.setOnClickListener(this);
        directory_topbar_tv_center = (TextView) findViewById(R.id.directory_topbar_tv_center);
        directory_topbar_tv_right = (TextView) findViewById(R.id.directory_topbar_tv_right);
        // The right-hand top bar text is hidden, and onClick has no case for its id.
        directory_topbar_tv_right.setVisibility(View.GONE);
        directory_topbar_tv_right.setOnClickListener(this);
        
        directory_topbar_tv_center.setText(getResources().getString(R.string.share_str_customrshare_selectbyposition));
        
        directory_directoryselectbudepartment_lv = (ListView) findViewById(R.id.directory_directoryselectbudepartment_lv);
        directory_directoryselectbudepartment_lv.setOnItemClickListener(this);
        
        new GetDataThread(handler).start();
        
        showProgressDialog();
	}
	
	/**
	 * Builds up to five levels below a virtual root with id "-1". Level one holds only
	 * departments, and each deeper level holds a node's employees followed by its subdepartments.
	 * nodeList2 to nodeList5 are reused buffers cleared for each parent; the children survive
	 * because each one is added to its parent node. Example: a top department with 2 employees and
	 * 3 subdepartments gets 5 children, with the employees first.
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
		for(int i = 0 ; i < nodeList1.size() ; i++){
			nodeList1.get(i).setCheckBox(true);
			// Top-level nodes get a null parent, which makes them the roots of the shown tree.
			nodeList1.get(i).setParent(null);
			nodeList2.clear();
			nodeList2.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(nodeList1.get(i)));
			nodeList2.addAll(OfflineDataManager.getInstance(this).queryDepByParent(nodeList1.get(i)));
			for(int j = 0 ; j < nodeList2.size() ; j++ ){
				nodeList2.get(j).setCheckBox(true);
				nodeList2.get(j).setParent(nodeList1.get(i));
				nodeList1.get(i).add(nodeList2.get(j));
				nodeList3.clear();
				nodeList3.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(nodeList2.get(j)));
				nodeList3.addAll(OfflineDataManager.getInstance(this).queryDepByParent(nodeList2.get(j)));
				for(int k = 0 ; k < nodeList3.size() ; k++ ){
					nodeList3.get(k).setCheckBox(true);
					nodeList3.get(k).setParent(nodeList2.get(j));
					nodeList2.get(j).add(nodeList3.get(k));
					nodeList4.clear();
					nodeList4.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(nodeList3.get(k)));
					nodeList4.addAll(OfflineDataManager.getInstance(this).queryDepByParent(nodeList3.get(k)));
					for(int l = 0 ; l< nodeList4.size() ; l++){
						nodeList4.get(l).setCheckBox(true);
						nodeList4.get(l).setParent(nodeList3.get(k));
						nodeList3.get(k).add(nodeList4.get(l));
						nodeList5.clear();
						nodeList5.addAll(OfflineDataManager.getInstance(this).queryEmpByParent(nodeList4.get(l)));
						nodeList5.addAll(OfflineDataManager.getInstance(this).queryDepByParent(nodeList4.get(l)));
						// Fifth-level nodes are attached without setCheckBox, and their own
						// children are never queried, so the tree ends here.
						for(int m = 0 ; m<nodeList5.size(); m++){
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
		switch (v.getId()) {
		case R.id.directory_topbar_iv_left:
			back();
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
		if (handler != null) {
			// Drops any pending result message so the handler does not build an adapter after
			// teardown.
			handler.removeCallbacksAndMessages(null);
		}
		dismissProgressDialog();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		((DirectoryDepartmentListAdapter)parent.getAdapter()).ExpandOrCollapse(position);
	}
	
	private void showProgressDialog(){
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}
	
	private void dismissProgressDialog(){
		if(progressDialog != null ){
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
	/**
	 * Inner, non-static thread, so it can call getData and assign rootDepInfo on the activity; it
	 * reports only through the handler it is given.
	 */
	class GetDataThread extends Thread{
		private Handler handler;
		
		public GetDataThread(Handler handler){
			this.handler = handler;
		}
		@Override
		public void run() {
			rootDepInfo = getData();
			// A null tree is sent as the failure code, which handleMessage does not act on.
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
