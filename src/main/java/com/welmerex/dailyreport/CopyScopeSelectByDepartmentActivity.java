/*
 * Lets the user pick departments for a daily report's copy scope from a checkable tree built from
 * offline department data. onCreate reads the earlier selection from the "department" extra, and
 * initView starts GetDataThread, which builds the tree with getData and posts a result message to
 * the Handler made in initHandler, so that handler must exist before the thread starts. On success
 * the handler installs the tree adapter on the list and updates the confirm button with the count
 * of checked nodes. Tapping confirm writes the selected names back into the same EmpInfo and
 * returns it with result code 102.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.dailyreport.model.CopyScopeSelectByDepartmentListAdapter;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.share.model.DepInfo;
import com.wellavan.lightapp.kehu.share.model.EmpInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 按部门选择抄送范围
 *
 */
public class CopyScopeSelectByDepartmentActivity extends Activity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView topbar_img_left, topbar_img_right;
    /**
     * Static so the handler and onDestroy reach it through the class; onDestroy clears it only
     * while it still points at this instance's view.
     */
    public static TextView topbar_tv_right;// 完成按钮

    private TextView topbar_tv_center;

    /**
     * Static for the same reason as the confirm button; the handler skips its work when this is
     * null.
     */
    public static ListView daily_activity_copy_scope_selectbydepartment_lv;// 树形结构的listview

    private CopyScopeSelectByDepartmentListAdapter adapter; // 树形结构数据适配器
    /**
     * Filled on the worker thread by GetDataThread and read by the handler on the main thread only
     * after the OK message arrives.
     */
    private List<DepInfo> rootDepInfo = null; // 树形结构根节点

    private static final int SEARCH_MESSAGE_RESULT_WRONG = 0;
    private static final int SEARCH_MESSAGE_RESULT_OK = 1;
    private CustomDialog progressDialog;
    private Handler handler;

    private String id;

    /**
     * Trimmed department names parsed from the incoming id; getData checks each node whose name
     * equals one of them. It stays null when no earlier selection was passed in.
     */
    private String[] ids;

    /**
     * Received through the intent, changed in onClick and sent back as the result extra.
     */
    public EmpInfo department;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        setContentView(R.layout.daily_activity_copy_scope_selectbydepartment);

        department = (EmpInfo)getIntent().getSerializableExtra("department");
        if (department!= null && department.id!= null && !"".equals(department.id)) {
            id = department.id.trim();
            // For an incoming id "@Sales @HR " the trim gives "@Sales @HR", the split gives "",
            // "Sales " and "HR", and the loop below turns them into "", "Sales" and "HR".
            ids = id.split("@");
            // 选中的部门名以 "@名称 " 的形式拼接，去掉分隔用的空格
            for (int i = 0; i < ids.length; i++) {
                ids[i] = ids[i].trim();
            }
        }
        // The handler is created before initView, because initView hands it to the loading thread.
        initHandler();
        getData();
        initView();
    }
    
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SEARCH_MESSAGE_RESULT_OK:
                        // The static views are null once onDestroy has run, so a load that
                        // finishes after the screen closed is dropped here without touching the
                        // UI.
                        if (daily_activity_copy_scope_selectbydepartment_lv == null || topbar_tv_right == null) {
                            break;
                        }
                        adapter = new CopyScopeSelectByDepartmentListAdapter(
                                CopyScopeSelectByDepartmentActivity.this,
                                rootDepInfo);
                        adapter.setCheckBox(true);
                        adapter.setExpandedCollapsedIcon(
                                R.drawable.share_shareselectbydepartment_listview_iv_open,
                                R.drawable.share_shareselectbydepartment_listview_iv_close);
                        adapter.setExpandLevel(1); // 展开第一级
                        daily_activity_copy_scope_selectbydepartment_lv
                                .setAdapter(adapter); // 设置adapter
                        // The progress dialog shown in initView is closed only on this success
                        // path.
                        dismissProgressDialog();

                        // Departments from the incoming extra are already checked by getData, so
                        // the button can show a count at once; three checked nodes give the text
                        // 确定(3), and none hides the button.
                        if (((CopyScopeSelectByDepartmentListAdapter)daily_activity_copy_scope_selectbydepartment_lv
                                .getAdapter()).getSeletedNodes().size()>0) {
                            topbar_tv_right.setVisibility(View.VISIBLE);
                            topbar_tv_right.setText("确定("+((CopyScopeSelectByDepartmentListAdapter)daily_activity_copy_scope_selectbydepartment_lv
                                    .getAdapter()).getSeletedNodes().size()+")");
                        } else {
                            topbar_tv_right.setVisibility(View.GONE);
                        }
                        break;
                    case SEARCH_MESSAGE_RESULT_WRONG:
                        break;
                }
            }
        };
    }

    private void initView() {
        this.topbar_img_left = (ImageView) findViewById(R.id.topbar_img_left);
        this.topbar_img_right = (ImageView) findViewById(R.id.topbar_img_right);
        topbar_img_right.setVisibility(View.GONE);
        this.topbar_tv_right = (TextView) findViewById(R.id.topbar_tv_right);
        this.topbar_tv_center = (TextView) findViewById(R.id.topbar_tv_center);
        this.topbar_tv_center.setText("按部门选择");
        this.topbar_img_left.setOnClickListener(this);
        this.topbar_tv_right.setOnClickListener(this);

        this.daily_activity_copy_scope_selectbydepartment_lv = (ListView) findViewById(R.id.daily_activity_copy_scope_selectbydepartment_lv);
        this.daily_activity_copy_scope_selectbydepartment_lv
                .setOnItemClickListener(this);

        // 以线程加载数据，防止阻塞GUI控制界面
        GetDataThread getDateThread = new GetDataThread(handler);
        // The dialog is shown right after the thread starts and stays up until the handler gets
        // the OK message.
        getDateThread.start();
        showProgressDialog();

    }

    class GetDataThread extends Thread {
        // 以线程加载数据，防止阻塞GUI控制界面
        private Handler handler;

        public GetDataThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {

            // Runs off the main thread, so all the offline queries in getData happen here.
            rootDepInfo = getData();
            if (rootDepInfo != null) {
                postOperationResult(true);
            } else {
                postOperationResult(false);
            }
        }

        private void postOperationResult(boolean searchResult) { // 返回数据加载结果
            Message msg = new Message();
            if (searchResult) {
                msg.what = SEARCH_MESSAGE_RESULT_OK;
            } else {
                msg.what = SEARCH_MESSAGE_RESULT_WRONG;
            }
            // Sent to the handler created on the main thread, so the adapter and view updates in
            // handleMessage run there.
            handler.sendMessage(msg);
        }

    }

    // 从离线数据构造部门树形结构的数据（最多五层）
    private List<DepInfo> getData() {


        // A placeholder node with id "-1" is the parent passed to the first query; the children it
        // returns become the top level of the tree.
        DepInfo depDummy = new DepInfo();
        depDummy.setId("-1");
        depDummy.setCheckBox(true);


        List<DepInfo> depInfoList = new ArrayList<DepInfo>();
        // These lists are scratch buffers reused for every parent: each is cleared and refilled
        // per parent, and every node is added to its parent's children before the buffer is
        // cleared, so clearing never drops it from the tree.
        List<DepInfo> fiveDepInfoList = new ArrayList<DepInfo>();
        List<DepInfo> fourDepInfoList = new ArrayList<DepInfo>();
        List<DepInfo> thirdDepInfoList = new ArrayList<DepInfo>();
        List<DepInfo> secondDepInfoList = new ArrayList<DepInfo>();
        List<DepInfo> firstDepInfoList = OfflineDataManager.getInstance(CopyScopeSelectByDepartmentActivity.this)
                .queryDepByParent( depDummy);

        for (int i = 0; i < firstDepInfoList.size(); i++) {
            firstDepInfoList.get(i).setCheckBox(true);
            // Top-level nodes have no parent; the returned list itself holds the roots.
            firstDepInfoList.get(i).setParent(null);
            // A node is checked when its name exactly equals one of the parsed names; the break
            // stops at the first match.
            if (ids!=null && ids.length>0) {
                for (int j = 0; j < ids.length; j++) {
                    if (firstDepInfoList.get(i).getName().equals( ids[j])) {
                        firstDepInfoList.get(i).setChecked(true);
                        break;
                    }
                }

            }
            //第一层
            secondDepInfoList.clear();
            secondDepInfoList.addAll(OfflineDataManager.getInstance(CopyScopeSelectByDepartmentActivity.this)
                    .queryDepByParent(firstDepInfoList.get(i)));
            for (int j = 0; j < secondDepInfoList.size(); j++) {
                secondDepInfoList.get(j).setCheckBox(true);
                secondDepInfoList.get(j).setParent(firstDepInfoList.get(i));
                // A checked parent checks every child, so a chosen department carries down the
                // levels. If Sales is in ids, each child of Sales is checked even when its own
                // name was not passed in, and its children follow in turn.
                if (firstDepInfoList.get(i).isChecked()) {
                    secondDepInfoList.get(j).setChecked(true);
                }
                if (ids!=null && ids.length>0) {
                    for (int j1 = 0; j1 < ids.length; j1++) {
                        if (secondDepInfoList.get(j).getName().equals(ids[j1])) {
                            secondDepInfoList.get(j).setChecked(true);
                            break;
                        }
                    }
                }
                // The child is linked before its own children are queried, so the tree keeps it
                // while the next level's buffer is refilled.
                firstDepInfoList.get(i).add(secondDepInfoList.get(j));

                //第2层
                thirdDepInfoList.clear();
                thirdDepInfoList.addAll(OfflineDataManager.getInstance(CopyScopeSelectByDepartmentActivity.this)
                        .queryDepByParent(secondDepInfoList.get(j)));
                for (int k = 0; k < thirdDepInfoList.size(); k++) {
                    thirdDepInfoList.get(k).setCheckBox(true);
                    thirdDepInfoList.get(k).setParent(secondDepInfoList.get(j));
                    if (secondDepInfoList.get(j).isChecked()) {
                        thirdDepInfoList.get(k).setChecked(true);
                    }
                    if (ids!=null && ids.length>0) {
                        for (int j2 = 0; j2 < ids.length; j2++) {
                            if (thirdDepInfoList.get(k).getName().equals(ids[j2])) {
                                thirdDepInfoList.get(k).setChecked(true);
                                break;
                            }
                        }
                    }
                    secondDepInfoList.get(j).add(thirdDepInfoList.get(k));

                    //第3层
                    fourDepInfoList.clear();
                    fourDepInfoList.addAll(OfflineDataManager.getInstance(CopyScopeSelectByDepartmentActivity.this)
                            .queryDepByParent(thirdDepInfoList.get(k)));
                    for (int l = 0; l < fourDepInfoList.size(); l++) {
                        fourDepInfoList.get(l).setCheckBox(true);
                        fourDepInfoList.get(l).setParent(thirdDepInfoList.get(k));
                        if (thirdDepInfoList.get(k).isChecked()) {
                            fourDepInfoList.get(l).setChecked(true);
                        }
                        if (ids!=null && ids.length>0) {
                            for (int j3 = 0; j3 < ids.length; j3++) {
                                if (fourDepInfoList.get(l).getName().equals(ids[j3])) {
                                    fourDepInfoList.get(l).setChecked(true);
                                    break;
                                }
                            }
                        }
                        thirdDepInfoList.get(k).add(fourDepInfoList.get(l));

                        //第四层
                        fiveDepInfoList.clear();
                        // The fifth level is the deepest built; its nodes are linked and checked
                        // but never queried for further children.
                        fiveDepInfoList
                                .addAll(OfflineDataManager.getInstance(CopyScopeSelectByDepartmentActivity.this)
                                        .queryDepByParent(fourDepInfoList.get(l)));
                        for (int m = 0; m < fiveDepInfoList.size(); m++) {
                            fiveDepInfoList.get(m).setParent(fourDepInfoList.get(l));
                            if (fourDepInfoList.get(l).isChecked()) {
                                fiveDepInfoList.get(m).setChecked(true);
                            }
                            if (ids!=null && ids.length>0) {
                                for (int j4 = 0; j4 < ids.length; j4++) {
                                    if (fiveDepInfoList.get(m).getName().equals(ids[j4])) {
                                        fiveDepInfoList.get(m).setChecked(true);
                                        break;
                                    }
                                }
                            }
                            fourDepInfoList.get(l).add(fiveDepInfoList.get(m));
                        }
                    }
                }
            }
        }


        // Returns only the roots; the rest of the tree is reached through each node's children.
        return firstDepInfoList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.topbar_img_left:
                back();
                break;
            case R.id.topbar_tv_right:
                List<DepInfo> selectDepInfos = ((CopyScopeSelectByDepartmentListAdapter) daily_activity_copy_scope_selectbydepartment_lv
                        .getAdapter()).getSeletedNodes();
                // With nothing selected, department goes back as it came in.
                if (selectDepInfos.size()>0) {
                    String names = "";
                    for (int i = 0; i < selectDepInfos.size(); i++) {
                        // Builds the same "@name " format onCreate parses; selecting Sales and HR
                        // gives "@Sales @HR " and the name "2个部门".
                        names = names +"@"+selectDepInfos.get(i).getName()+" ";
                    }
                    department.id = names;
                    department.name = selectDepInfos.size()+"个部门" ;
                }
                Intent intent = new Intent();
                intent.putExtra("department", department);
                // The caller receives result code 102 rather than RESULT_OK.
                setResult(102, intent);
                back();
                break;
            default:
                break;
        }
    }

    private void back() {
        finish();
        // The slide animation is set right after finish so it replaces the default exit
        // transition.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        back();
    }

    /**
     * Tapping a row only expands or collapses the node at that position in the adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        ((CopyScopeSelectByDepartmentListAdapter) parent.getAdapter())
                .ExpandOrCollapse(position);

    }


    private void showProgressDialog() {
        this.progressDialog = new CustomDialog(this);
        this.progressDialog.setMessage("");
        this.progressDialog.show(false);
    }

    private void dismissProgressDialog() {
        if (this.progressDialog != null) {
            if (this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
                // The reference is cleared only if the dialog was still showing.
                this.progressDialog = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The views are static and may already belong to a newer instance of this screen, so they
        // are cleared only while they still refer to this instance's views.
        if (topbar_tv_right == findViewById(R.id.topbar_tv_right)) {
            topbar_tv_right = null;
        }
        if (daily_activity_copy_scope_selectbydepartment_lv == findViewById(R.id.daily_activity_copy_scope_selectbydepartment_lv)) {
            daily_activity_copy_scope_selectbydepartment_lv = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 106 is handled: the result code is passed on
        // without data and this screen closes as well.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                case 106:
                    setResult(resultCode);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
