/*
 * Shows a customer's detail fields, built into a LinearLayout by CMUtil.addCustomView from the
 * "cmdetails" extra. When a "cmId" extra is present, an edit button opens
 * CMCustomerBasicInfoEditActivity with the id, the "jsonhashmap" extra and the current details.
 * Results from the edit screen or from a share-manager screen update the details and set isModify.
 * back() then hands the modified list to the caller with CM_RESULT_CUSTOMEREDIT_BACK before
 * finishing.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMDetail;
import com.wellavan.lightapp.kehu.util.CMUtil;
import com.wellavan.lightapp.kehu.view.CustomerShareView;

import java.util.ArrayList;
import java.util.HashMap;

public class CMCustomerBasicInfoActivity extends Activity implements View.OnClickListener{
    //页面控件
    private TextView topBar_tv_left;
    private TextView topBar_tv_center;
    private TextView topBar_tv_right;
    private LinearLayout ll_customView_list;
    
    /**
     * Read from the Intent only when cmId is present, and only passed on to the edit screen.
     */
    private HashMap<String, String> jsonHashmap;
    private ArrayList<CMDetail> cmdetails;
    
    private String cmId;
    
    //是否修改
    private boolean isModify = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
        setContentView(R.layout.cm_layout_basicinfo);
        initView();
        initData();
    }
    
    private void initData(){
    
    }
    
    private void initView(){
        //back
        topBar_tv_left = (TextView)findViewById(R.id.customer_topbar_tv_left);
        topBar_tv_left.setOnClickListener(this);
        
        //title
        topBar_tv_center = (TextView)findViewById(R.id.customer_topbar_tv_center);
        topBar_tv_center.setText(R.string.cm_str_basicinfo);
        
        //edit按钮
        topBar_tv_right = (TextView)findViewById(R.id.customer_topbar_tv_right);
        
        Intent intent = getIntent();
        cmId = intent.getStringExtra("cmId");
        // Without a customer id the edit button stays hidden, so onClick never starts the edit
        // screen for such a record.
        if(cmId!=null){
            jsonHashmap = (HashMap<String, String>)intent.getSerializableExtra("jsonhashmap");
            topBar_tv_right.setText(R.string.cm_str_edit);
            topBar_tv_right.setCompoundDrawables(null,null,null,null);
            topBar_tv_right.setOnClickListener(this);
            topBar_tv_right.setVisibility(View.VISIBLE);
        }else{
            topBar_tv_right.setVisibility(View.GONE);
        }
        
        ll_customView_list = (LinearLayout)findViewById(R.id.cm_id_basicinfo_list);
        cmdetails = (ArrayList<CMDetail>)getIntent().getSerializableExtra("cmdetails");
        CMUtil.addCustomView(this, ll_customView_list, cmdetails, true, false);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode; the edit screen is started with request code 0, which is not
        // checked here.
        switch(resultCode){
        case CMConfig.CM_RESULT_CUSTOMEREDIT_BACK:
            // The edit screen's list replaces the current one whole, and the layout is cleared
            // first so the rebuilt field views are not added after the old ones.
            cmdetails = (ArrayList<CMDetail>)data.getExtras().getSerializable("modifycmdetails");
            ll_customView_list.removeAllViews();
            CMUtil.addCustomView(this, ll_customView_list, cmdetails, true, false);
            isModify = true;
            break;
        case CMConfig.CM_RESULT_SHAREMANAGER_BACK:
            String ShareIds = data.getStringExtra("SharedIds");
            String SharedNames = data.getStringExtra("SharedNames");
            String code = data.getStringExtra("code");
            // The share view is found by a tag equal to the returned code, so it must carry its
            // detail's code as tag; if no view matches, nothing changes and isModify keeps its
            // value.
            CustomerShareView customerShareView = (CustomerShareView)ll_customView_list.findViewWithTag(code);
            if(customerShareView!=null){
                customerShareView.setValue(SharedNames);
                customerShareView.setSharedIds(ShareIds);
                // Only the first detail whose code matches is updated: its shown value takes the
                // returned names and its stored value the returned ids.
                for(int i=0;i<cmdetails.size();i++){
                    if(code!=null&&code.equals(cmdetails.get(i).code)){
                        cmdetails.get(i).displayvalue = SharedNames;
                        cmdetails.get(i).value = ShareIds;
                        isModify = true;
                        break;
                    }
                }
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.customer_topbar_tv_left:
            back();
            break;
        case R.id.customer_topbar_tv_right:
            Intent customerBasicInfoEditIntent = new Intent(CMCustomerBasicInfoActivity.this,CMCustomerBasicInfoEditActivity.class);
            customerBasicInfoEditIntent.putExtra("cmId", cmId);
            customerBasicInfoEditIntent.putExtra("jsonhashmap", jsonHashmap);
            customerBasicInfoEditIntent.putExtra("cmdetails", cmdetails);
            startActivityForResult(customerBasicInfoEditIntent, 0);
            overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            break;
        }
    }
    
    private void back(){
        // After any change the caller receives the whole updated list under "modifycmdetails",
        // with the same result code the edit screen uses.
        if(isModify){
            Intent it = new Intent();
            it.putExtra("modifycmdetails", cmdetails);
            setResult(CMConfig.CM_RESULT_CUSTOMEREDIT_BACK,it);
        }
        finish();
        overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
    }
    
    @Override
    public void onBackPressed() {
        back();
        super.onBackPressed();
    }
}
