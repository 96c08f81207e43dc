/*
 * Lets the user pick a customer area in two panes: a left list of top-level names and a right
 * expandable list of the areas under the selected name. onCreate builds the handler before the
 * views because initView starts a worker thread that loads local area data through
 * CMUtil.parseAreaOneStep. That thread posts a success or failure message to the handler, which
 * fills both adapters on the UI thread and closes the progress dialog. Picking an area without
 * children returns it at once with RESULT_OK, while one with children opens
 * CMCustViewAreaChildActivity, whose result code 102 is relayed back with the code extra added.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMFilterData;
import com.wellavan.lightapp.kehu.model.CMFilterItem;
import com.wellavan.lightapp.kehu.model.CMLeftDataAdapter;
import com.wellavan.lightapp.kehu.model.CMRightDataAdapter;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.util.ArrayList;

public class CMCustViewAreaActivity extends Activity implements View.OnClickListener{
    //客户区域
    //listview
    private ListView leftListView;
    private ExpandableListView rightListView;
    //数据
    private ArrayList<String> leftDataList;                 //左边一级名称数据
    /**
     * Items of the currently selected top-level entry, swapped by reference from filterdataList
     * whenever the left selection changes; right-pane group positions index into this list.
     */
    private ArrayList<CMFilterItem> rightDataList;          //一级子数据
    /**
     * Parallel to leftDataList by position: entry i holds the items and filter for left row i.
     */
    private ArrayList<CMFilterData> filterdataList;         //地区数据
    //适配器
    private CMLeftDataAdapter leftDataAdapter;
    private CMRightDataAdapter rightDataAdapter;
    //id
    private String code;
    
    //-------------------------------------------------
    //消息
    private static final int LOCALDATA_GET_SUCC = 10;
    private static final int LOCALDATA_GET_FAIL = 11;
    private Handler handler;
    
    private CustomDialog progressDialog;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        setContentView(R.layout.customer_screening);
        
        Intent intent = getIntent();
        code = intent.getStringExtra("code");
        
        initHandler();
        initView();
    }
    
    private void initHandler(){
        // A no-argument Handler binds to the Looper of the thread that creates it; since this runs
        // from onCreate on the UI thread, handleMessage can update adapters and views even though
        // the messages come from the worker thread.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what){
                case LOCALDATA_GET_SUCC:
                    //左边listview
                    if(leftDataList != null){
                        leftDataAdapter.setData(leftDataList);
                        leftDataAdapter.notifyDataSetChanged();
                    }
                    // With at least one top-level entry the right pane starts out showing entry
                    // 0's items; with none it keeps its empty placeholder list.
                    if(filterdataList.size() > 0){
                        rightDataList = filterdataList.get(0).filterItemList;
                        if(rightDataList != null){
                            rightDataAdapter.setData(rightDataList);
                            rightDataAdapter.notifyDataSetChanged();
                        }
                    }
                    dismissProgressDialog();
                    break;
                case LOCALDATA_GET_FAIL:
                    dismissProgressDialog();
                    Toast.makeText(CMCustViewAreaActivity.this, "离线数据加载失败", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        };
    }
    
    private void initView(){
        //back
        TextView tv_back = (TextView)findViewById(R.id.customer_topbar_tv_left);
        tv_back.setOnClickListener(this);
        
        //title
        TextView tv_title = (TextView)findViewById(R.id.customer_topbar_tv_center);
        tv_title.setText(R.string.cm_str_addcustomer_cmareaselect);
        
        TextView tv_right = (TextView)findViewById(R.id.customer_topbar_tv_right);
        tv_right.setVisibility(View.GONE);
        
        leftListView = (ListView)findViewById(R.id.customer_id_screening_list);
        
        // Empty placeholder so the adapter can be attached before data arrives; the handler later
        // hands over the loaded list through setData.
        leftDataList = new ArrayList<String>(1);
        leftDataAdapter = new CMLeftDataAdapter(this, leftDataList);
        leftListView.setAdapter(leftDataAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
                // The selection is stored in the adapter for highlighting and is read again as the
                // index into filterdataList when a right-pane group opens the child screen.
                leftDataAdapter.selctIndex = position;
                leftDataAdapter.notifyDataSetChanged();
                rightDataList = filterdataList.get(position).filterItemList;
                if(rightDataList != null){
                    rightDataAdapter.setData(rightDataList);
                    rightDataAdapter.notifyDataSetChanged();
                }
            }
        });
        
        rightListView = (ExpandableListView)findViewById(R.id.customer_id_screening_exlist);
        rightListView.setGroupIndicator(null);
        
        rightDataList = new ArrayList<CMFilterItem>(1);
        rightDataAdapter = new CMRightDataAdapter(this, rightDataList);
        rightListView.setAdapter(rightDataAdapter);
        
        rightListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView listview, View view, int groupposition, long id) {
                int childsize = rightDataList.get(groupposition).childList.size();
                if(childsize>0){
                    Intent intent = new Intent(CMCustViewAreaActivity.this, CMCustViewAreaChildActivity.class);
                    intent.putExtra("title", rightDataList.get(groupposition).name);
                    intent.putExtra("childdata", rightDataList.get(groupposition).childList);
                    // The filter sent along belongs to the currently highlighted left entry, found
                    // through the adapter's selctIndex.
                    intent.putExtra("filter", filterdataList.get(leftDataAdapter.selctIndex).filter);
                    startActivityForResult(intent,0);
                    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }else{
                    Intent intentdata = new Intent();
                    intentdata.putExtra("name", rightDataList.get(groupposition).name);
                    intentdata.putExtra("areaId", rightDataList.get(groupposition).id);
                    intentdata.putExtra("code", code);
                    setResult(Activity.RESULT_OK,intentdata);
                    back();
                }
                // Returning false leaves the ExpandableListView's default group-click handling in
                // place.
                return false;
            }
        });
        
        showProgressDialog();
        
        // Parsing runs off the UI thread; Looper.prepare only creates a Looper for this thread,
        // and since loop is never called no messages are processed on it.
        new Thread() {
            public void run() {
                Looper.prepare();
                toGetLocaldata();
                return;
            }
        }.start();
    }
    
    //获取离线数据
    private void toGetLocaldata(){
        // Fresh lists are created here and the fields switched to them before parsing; the handler
        // reads these same fields once the success message arrives.
        leftDataList = new ArrayList<String>(1);
        filterdataList = new ArrayList<CMFilterData>(1);
        
        // The boolean from CMUtil.parseAreaOneStep picks the message; on failure the handler only
        // closes the dialog and shows a toast, leaving both panes empty.
        if(CMUtil.parseAreaOneStep(this,leftDataList,filterdataList)){
            Message msg = new Message();
            msg.what = LOCALDATA_GET_SUCC;
            handler.sendMessage(msg);
        }else{
            Message msg = new Message();
            msg.what = LOCALDATA_GET_FAIL;
            handler.sendMessage(msg);
        }
    }
    
    private void showProgressDialog() {
        progressDialog = new CustomDialog(this);
        progressDialog.setMessage("");
        progressDialog.show(false);
    }
    
    private void dismissProgressDialog() {
        // The null check and reset make a second call do nothing, as when onDestroy runs after the
        // handler has already closed the dialog.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
        case KeyEvent.KEYCODE_BACK:
            back();
            break;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 102, which CMCustViewAreaChildActivity sets when an area without
        // children is chosen, is handled: its areaId and name extras go on with the code extra
        // added as RESULT_OK, and this screen closes too. Other codes leave it open.
        switch(resultCode){
            case 102:
                data.putExtra("code", code);
                setResult(Activity.RESULT_OK,data);
                back();
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.customer_topbar_tv_left:
            back();
            break;
        }
    }
    
    private void back(){
        finish();
        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
    }
}
