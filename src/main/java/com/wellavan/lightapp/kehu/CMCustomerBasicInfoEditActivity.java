/*
 * Shows an editable form of customer fields built from the CMDetail list passed in the intent,
 * checks the input, and sends a save request on a background CMHttpThread. The reply comes back to
 * the main-thread handler. On success, the handler queues photo uploads for camera fields and
 * starts UpLoadService. It then stores the returned customer offline, copies the submitted values
 * into cmdetails and returns them as the activity result. Picker and camera results arrive in
 * onActivityResult and are routed to the child view whose tag matches. paramHashmap and
 * displayHashmap are filled by tosubmit and read by the handler, so they always belong to the
 * latest submit.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.welmerex.upload.UpLoadService;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.event.CMReqCustomerSaveEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerSaveEvt;
import com.wellavan.lightapp.kehu.model.CMCameraUploadInfo;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.model.CMDetail;
import com.wellavan.lightapp.kehu.util.CMUtil;
import com.wellavan.lightapp.kehu.view.AgencyView;
import com.wellavan.lightapp.kehu.view.CMCustomView;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.kehu.view.CustomerareapickerView;
import com.wellavan.lightapp.kehu.view.SupercmpickerView;

import java.util.ArrayList;
import java.util.HashMap;

public class CMCustomerBasicInfoEditActivity extends Activity implements View.OnClickListener{

	private TextView topBar_tv_left;
	private TextView topBar_tv_center;
	private TextView topBar_tv_right;
	
	/**
	 * Customer id from the "cmId" extra; it is sent as "cm.id" and written onto the returned
	 * customer info before that is stored offline.
	 */
	private String cmId;
	/**
	 * Extra request parameters from the "jsonhashmap" extra, merged into every save request after
	 * the field values.
	 */
	public HashMap<String,String> jsonHashmap;
	/**
	 * Field definitions used to build the form; after a successful save they are updated in place
	 * and sent back to the caller.
	 */
	private ArrayList<CMDetail> cmdetails;
	
	/**
	 * The handler acts only on messages with this what value; any other value is ignored.
	 */
	private static final int REQ_QUERY_EVT_SUBMIT = 2;
	private Handler handler;
	private CustomDialog progressDialog;
	
	private MyAlertDialog alertDialog;
	private LinearLayout ll_customView_list;
	/**
	 * Submitted values keyed "cm." plus the field code, rebuilt on each submit; the handler reads
	 * them only after a successful reply.
	 */
	private HashMap<String,String> paramHashmap;
	private HashMap<String,String> displayHashmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_basicinfo);
		initHandler();
		initView();
	}
	
	private void initHandler(){
	    // Created in onCreate on the main thread, so handleMessage runs on the UI thread and can
	    // touch views and dialogs.
	    handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case REQ_QUERY_EVT_SUBMIT:
					CMRspCustomerSaveEvt cmRspCustomerSaveEvt = (CMRspCustomerSaveEvt)msg.obj;
					// An invalid result gives a generic failure toast; a valid result with code
					// "1" is success; any other code shows the server message as the failure
					// reason.
					if (cmRspCustomerSaveEvt.isValidResult()) {
						if (cmRspCustomerSaveEvt.code != null && "1".equals(cmRspCustomerSaveEvt.code)) {
							CMCameraUploadInfo uploadinfo = cmRspCustomerSaveEvt.getUploadInfo();
							if(uploadinfo != null){
								String userid = CustomLoginGlobal.getGlobal().getLoginUserId(CMCustomerBasicInfoEditActivity.this);
								// Uploads are grouped in a directory per logged-in user.
								uploadinfo.uploadDir = "cm/"+ userid;
								uploadinfo.uploadHandler = "cmpicUploadHandle";
								// Every CameraTextView child gets the same uploadinfo, with its
								// code set to that view's field code just before the insert call.
								for (int i = 0; i < ll_customView_list.getChildCount(); i++) {					
									if (ll_customView_list.getChildAt(i) instanceof CameraTextView) {
										uploadinfo.code = ((CMCustomView)ll_customView_list.getChildAt(i)).getCode();
										((CameraTextView)ll_customView_list.getChildAt(i)).insertUploadDataAndCopy(uploadinfo);
									}		        
								}
						      // The upload service is started once, after all camera views have
						      // queued their data.
						      Intent i = new Intent("android.intent.action.RUN");
						      i.setClass(CMCustomerBasicInfoEditActivity.this, UpLoadService.class);
						      startService(i);
							}
							
							dismissProgressDialog();
							Toast.makeText(CMCustomerBasicInfoEditActivity.this, cmRspCustomerSaveEvt.message, Toast.LENGTH_SHORT).show();
							if (cmRspCustomerSaveEvt.getCUstomerInfo() != null) {
								// The stored record takes the id this screen was opened with, not
								// one taken from the reply.
								cmRspCustomerSaveEvt.getCUstomerInfo().id = cmId;
								// Only trade_type "3" also replaces the stored sales relation list
								// for this customer.
								if ("3".equals(cmRspCustomerSaveEvt.getCUstomerInfo().trade_type)) {
									//销售订货关系列表
									OfflineDataManager.getInstance(CMCustomerBasicInfoEditActivity.this).delinsertCMRelation(cmRspCustomerSaveEvt.getCUstomerInfo().id, cmRspCustomerSaveEvt.getCMRelationList());
								}
								OfflineDataManager.getInstance(CMCustomerBasicInfoEditActivity.this).insertNewCustomerInfo(cmRspCustomerSaveEvt.getCUstomerInfo());
							}
							
							// Example: a detail with code "name" takes its new value and display
							// value from key "cm.name". Details whose views were read-only were
							// never put in paramHashmap, so they keep their old values.
							for(int i = 0; i< cmdetails.size();i++){
								String code = "cm." + cmdetails.get(i).code;
								if(paramHashmap.containsKey(code)){
									cmdetails.get(i).value = paramHashmap.get(code);
									cmdetails.get(i).displayvalue = displayHashmap.get(code);
								}
							}
							Intent it = new Intent();
							it.putExtra("modifycmdetails", cmdetails);
							// The caller finds the changed details under the "modifycmdetails"
							// extra.
							setResult(CMConfig.CM_RESULT_CUSTOMEREDIT_BACK, it);
							finish();

						} else {
							dismissProgressDialog();
							Toast.makeText(CMCustomerBasicInfoEditActivity.this, getString(R.string.cm_str_customeredit_submit_failreason) + cmRspCustomerSaveEvt.message, Toast.LENGTH_SHORT).show();
							// Re-enabled so the user can retry after a failed save.
							topBar_tv_right.setEnabled(true);
						}

					} else {
						dismissProgressDialog();
						Toast.makeText(CMCustomerBasicInfoEditActivity.this, getString(R.string.cm_str_customeredit_submit_fail), Toast.LENGTH_SHORT).show();
						topBar_tv_right.setEnabled(true);
					}
					break;
				default:
					break;
				}

			}
		};
	}

	private void initView(){
		topBar_tv_left = (TextView)findViewById(R.id.customer_topbar_tv_left);
		topBar_tv_left.setOnClickListener(this);
		topBar_tv_center = (TextView)findViewById(R.id.customer_topbar_tv_center);
		topBar_tv_center.setText(R.string.cm_str_basicinfoedit);
		topBar_tv_right = (TextView)findViewById(R.id.customer_topbar_tv_right);
		topBar_tv_right.setText(R.string.cm_str_submit);
		topBar_tv_right.setCompoundDrawables(null, null, null, null);
		topBar_tv_right.setOnClickListener(this);
		ll_customView_list = (LinearLayout) findViewById(R.id.cm_id_basicinfo_list);
		
		cmId = getIntent().getStringExtra("cmId");
		jsonHashmap = (HashMap<String,String>)getIntent().getSerializableExtra("jsonhashmap");
		cmdetails = (ArrayList<CMDetail>)getIntent().getSerializableExtra("cmdetails");
		// Fills ll_customView_list with one view per detail; the later loops in this class find
		// these views by type or tag.
		CMUtil.addCustomView(this, ll_customView_list, cmdetails,false,true);
		
		// One dialog shows every validation message. Its button re-enables submit, because
		// tosubmit disabled it before validating.
		alertDialog = new MyAlertDialog(this, getString(R.string.tips),MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.button3:
					alertDialog.dismiss();
					topBar_tv_right.setEnabled(true);
					break;
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.customer_topbar_tv_left:
			back();
			break;
			
		case R.id.customer_topbar_tv_right:
			tosubmit();
			break;
		}
	}
	
	private void tosubmit(){
		// Disabled at once to block a second submit. It comes back on only through the alert
		// button or a failed reply.
		topBar_tv_right.setEnabled(false);
		paramHashmap = new HashMap<String,String>();
		displayHashmap = new HashMap<String,String>();

		boolean validate = true;
		for (int i=0; i<ll_customView_list.getChildCount(); i++) {
			if ( ll_customView_list.getChildAt(i) instanceof CMCustomView) {
				CMCustomView cmCustomView = ((CMCustomView)ll_customView_list.getChildAt(i));
				// Read-only fields are neither checked nor sent.
				if(!cmCustomView.getEdit()){
					continue;
				}
				if (cmCustomView.getMustinput()) {
					// A null or whitespace-only value counts as empty; the first failing field
					// stops the loop and only its message is shown.
					if (cmCustomView.getValue()==null||cmCustomView.getValue().trim().length()==0) {			
						alertDialog.setMessage(String.format(getString(R.string.cm_str_submit_hint_customvalue), cmCustomView.getLabel()));
						alertDialog.show();
						validate =false;
						break;
					}
				}
				if (ll_customView_list.getChildAt(i) instanceof CameraTextView) {
					CameraTextView cameratext = ((CameraTextView)ll_customView_list.getChildAt(i));
					int maxpic = cameratext.getMaxPic();
					int selectsize = cameratext.getPicSize();
					// A camera field with more photos than its limit stops the submit.
					if(selectsize > maxpic){
						alertDialog.setMessage(String.format(getString(R.string.cm_str_submit_hint_customvalue_photo), cmCustomView.getLabel()));
						alertDialog.show();
						validate =false;
						break;
					}
				}
				paramHashmap.put("cm."+cmCustomView.getCode(), cmCustomView.getValue());
				displayHashmap.put("cm."+cmCustomView.getCode(), cmCustomView.getDisplayValue());
			}		
		}
		// If a check failed, nothing is sent, and the button stays off until the alert is
		// dismissed.
		if (validate) {
			paramHashmap.put("cm.id", cmId);
			// putAll runs after "cm.id", so any entry in jsonHashmap with the same key replaces
			// the field value.
			paramHashmap.putAll(jsonHashmap);
			showProgressDialog();
			// The auth token comes from the "_token" preference, with "" when it is absent.
			String auth_code = ActivityUtil.getPreference(CMCustomerBasicInfoEditActivity.this, "_token", ""); 
			CMReqCustomerSaveEvt saveEvtReq = new CMReqCustomerSaveEvt(auth_code, paramHashmap);
			// The network call runs off the UI thread; its reply comes back through handler.
			new CMHttpThread(handler, saveEvtReq).start();
		}
	}

	
	private void showProgressDialog() {
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}

	/**
	 * Clearing the field means a second call, for example from onDestroy after a reply, does
	 * nothing.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissed so a pending progress dialog is not left attached to the destroyed activity.
		dismissProgressDialog();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are routed. Each picker returns the code of the field that opened
		// it, and that code is the view's tag.
		switch(resultCode){
		case RESULT_OK:
			if(requestCode==CMConfig.CM_REQUEST_CUSTOMVIEW_SUPERCMPICKER) {
				Bundle extras = data.getExtras();			
				String code = extras.getString("code");
				String cmid = extras.getString("cmid");
				String name = extras.getString("name");
				// An empty or missing id is ignored, so the field keeps its earlier selection.
				if (cmid != null && cmid.length() > 0) {
					SupercmpickerView supercmpickerview = 
							(SupercmpickerView)this.ll_customView_list.findViewWithTag(code);
					if(supercmpickerview!=null){
						supercmpickerview.setValue(cmid);
						supercmpickerview.setDisplayValue(name);
					}
			
				}

			}  else if(requestCode==CMConfig.CM_REQUEST_CUSTOMVIEW_AGENCYPICKER) {
				
				Bundle extras = data.getExtras();
				ArrayList<CMCustomerInfo> selectCustomerInfos = (ArrayList<CMCustomerInfo>)extras.getSerializable("selectCustomerInfos");
				String code = extras.getString("code");	
				AgencyView agencyview = 
						(AgencyView)this.ll_customView_list.findViewWithTag(code);
				if(agencyview!=null){	
					agencyview.setData(selectCustomerInfos);
				}
			} else if(requestCode==CMConfig.CM_REQUEST_CUSTOMVIEW_AREAPICKER) {
				Bundle extras = data.getExtras();			
				String code = extras.getString("code");
				String areaId = extras.getString("areaId");
				String name = extras.getString("name");
				if (areaId != null && areaId.length() > 0) {
					CustomerareapickerView customerareapickerView = 
							(CustomerareapickerView)this.ll_customView_list.findViewWithTag(code);
					if(customerareapickerView!=null){
						customerareapickerView.setValue(areaId);
						customerareapickerView.setDisplayValue(name);
					}
			
				}
								
			} else if(requestCode==CMConfig.CM_REQUEST_CUSTOMVIEW_CAMERA) {
				String photoDir = data.getExtras().getString("dir");
				CameraTextView cameratextView = 
						(CameraTextView)this.ll_customView_list.findViewWithTag(Global.cameraSaveFileName);
				if(cameratextView!=null){
					cameratextView.setPhotos(photoDir);
				}
				
			} 
			break;
		}
		// Checked outside the switch, so this request code is handled for any result code; the
		// returned ids are removed from the camera view's photo list.
		if(requestCode == 203 ){

			ArrayList<String> removeIdList = data.getStringArrayListExtra("removeList");
			if(removeIdList != null){
				CameraTextView cameratextView = 
						(CameraTextView)this.ll_customView_list.findViewWithTag(Global.cameraSaveFileName);
				cameratextView.removeList(removeIdList);
			}
			
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void back(){
		finish();
		// Called after finish so the closing uses the slide animation.
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// super.onBackPressed already finishes the activity; back() adds the slide transition.
		back();
	}


}
