/*
 * Second level of the area picker, opened with a "childdata" list of CMFilterItem and a "title"
 * extra. The left list shows those items and the right expandable list shows the childList of the
 * selected one. Tapping a right-pane group that has no children returns its areaId and name with
 * result code 102 and closes the screen. A worker thread also hands the received list to
 * CMUtil.parseAreaTwoStep.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMFilterItem;
import com.wellavan.lightapp.kehu.model.CMLeftChildDataAdapter;
import com.wellavan.lightapp.kehu.model.CMRightChildDataAdapter;
import com.wellavan.lightapp.kehu.util.CMUtil;

import java.util.ArrayList;

public class CMCustViewAreaChildActivity extends Activity implements View.OnClickListener{
    //客户 区域 子
    //listview
    private ListView leftListView;
    private ExpandableListView rightListView;
    //数据
    private ArrayList<CMFilterItem> rightDataList;          //一级子数据
    private ArrayList<CMFilterItem> intentDataList;
    private String intentFilter;
    //适配器
    private CMLeftChildDataAdapter leftDataAdapter;
    private CMRightChildDataAdapter rightDataAdapter;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        setContentView(R.layout.customer_screening);
        
        initView();
    }
    
    private void initView(){
        //back
        TextView tv_back = (TextView)findViewById(R.id.customer_topbar_tv_left);
        tv_back.setOnClickListener(this);
        
        //title
        TextView tv_title = (TextView)findViewById(R.id.customer_topbar_tv_center);
        String title = getIntent().getStringExtra("title");
        tv_title.setText(title);
        
        TextView tv_right = (TextView)findViewById(R.id.customer_topbar_tv_right);
        tv_right.setVisibility(View.GONE);
        
        Intent intent = getIntent();
        intentDataList = (ArrayList<CMFilterItem>)intent.getSerializableExtra("childdata");
        intentFilter = intent.getStringExtra("filter");
        
        leftListView = (ListView)findViewById(R.id.customer_id_screening_list);
        
        // Left rows are the items from "childdata"; a tapped row's position indexes straight into
        // intentDataList to pick the children shown on the right.
        leftDataAdapter = new CMLeftChildDataAdapter(this, intentDataList);
        leftListView.setAdapter(leftDataAdapter);
        leftListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listview, View view, int position, long id) {
                leftDataAdapter.selctIndex = position;
                leftDataAdapter.notifyDataSetChanged();
                rightDataList = intentDataList.get(position).childList;
                if(rightDataList != null){
                    rightDataAdapter.setData(rightDataList);
                    rightDataAdapter.notifyDataSetChanged();
                }
            }
        });
        
        rightListView = (ExpandableListView)findViewById(R.id.customer_id_screening_exlist);
        rightListView.setGroupIndicator(null);
        
        // The right pane starts with the first item's children, so "childdata" must hold at least
        // one item; CMCustViewAreaActivity only opens this screen when that list is non-empty.
        rightDataList = intentDataList.get(0).childList;
        rightDataAdapter = new CMRightChildDataAdapter(this, rightDataList);
        rightListView.setAdapter(rightDataAdapter);
        
        rightListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView listview, View view, int groupposition, long id) {
                // Only groups without children produce a result; a group that has children falls
                // through to the ExpandableListView's default handling because the listener
                // returns false.
                int childSize = rightDataList.get(groupposition).childList.size();
                if(childSize==0){
                    Intent intentdata = new Intent();
                    intentdata.putExtra("areaId", rightDataList.get(groupposition).id);
                    intentdata.putExtra("name", rightDataList.get(groupposition).name);
                    // Result code 102 is the one CMCustViewAreaActivity.onActivityResult looks
                    // for; it adds its own code extra before passing the choice on.
                    CMCustViewAreaChildActivity.this.setResult(102,intentdata);
                    back();
                }
                return false;
            }
        });
        
        // Runs on a background thread with a prepared but never looped Looper; this screen does
        // not read any outcome from the call.
        new Thread() {
            public void run() {
                Looper.prepare();
                CMUtil.parseAreaTwoStep(CMCustViewAreaChildActivity.this,intentDataList);
                return;
            }
        }.start();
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
        super.onDestroy();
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
