/*
 * Shows a form for creating a new customer record and submits it to the server, then stores the
 * saved record offline and returns it to the caller. On creation it asks the server for extra
 * field definitions and adds them as views inside cm_addcustomer_ll_list. It also starts a
 * location lookup that fills the location and address fields. Network replies come back through
 * one Handler, keyed by msg.what. The contact list is shared by the add-contact screen, the
 * contact result and the submit step, which all keep the main contact first. The submit button
 * stays disabled from the tap until a validation alert is closed or the save fails.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.location.CellIDInfo;
import com.welmerex.gaea.client.util.location.CellIDInfoManager;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.welmerex.upload.UpLoadService;
import com.wellavan.lightapp.kaoqin.KaoQinMapActivity;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.event.CMReqCustomerEditEvt;
import com.wellavan.lightapp.kehu.http.event.CMReqCustomerSaveEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerEditEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspCustomerSaveEvt;
import com.wellavan.lightapp.kehu.model.CMCameraUploadInfo;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.model.CMLinkmanInfo;
import com.wellavan.lightapp.kehu.util.CMUtil;
import com.wellavan.lightapp.kehu.view.AgencyView;
import com.wellavan.lightapp.kehu.view.CMCustomView;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.kehu.view.CustomerareapickerView;
import com.wellavan.lightapp.kehu.view.SupercmpickerView;
import com.wellavan.lightapp.loc.LocationStateUtil;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.loc.WqLocationUtil;
import com.wellavan.lightapp.view.ActionSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新增客户
 */
public class CMAddCustomerActivity extends Activity implements OnClickListener{
	/**
	 * Label next to the name field; its current text is reused in the alert when the name is left
	 * blank.
	 */
	private TextView tv_label_name;
	private EditText cm_addcustomer_et_customername, cm_addcustomer_et_linkname, cm_addcustomer_et_linkphone,cm_addcustomer_et_addr;
	private TextView cm_addcustomer_et_loc;
	
	/**
	 * One Bundle reused for every launch of the contact screen, so its keys are overwritten on
	 * each tap.
	 */
	private Bundle bundle;
	/**
	 * Contacts shared by onClick, tosubmit and onActivityResult; the contact whose is_main is "1"
	 * is kept at index 0 whenever it is rebuilt from the name and mobile fields.
	 */
	private ArrayList<CMLinkmanInfo> linkmanList;
	/**
	 * Holds the extra field views built from the edit response; submit and upload both scan its
	 * children in order.
	 */
	private LinearLayout cm_addcustomer_ll_list;
	
	private LinearLayout cm_addcustomer_rl_addnewcontact;
	/**
	 * Receives CMHttpThread replies so that view updates run on the thread that created the
	 * Handler.
	 */
	private Handler handler;
	/**
	 * Alert for validation failures; closing it with button3 is what re-enables the submit button
	 * after a failed check.
	 */
	private MyAlertDialog alertDialog;
	/**
	 * Map read from the "jsonhashmap" extra; sent with the edit request and merged last into the
	 * save parameters.
	 */
	public HashMap<String, String> jsonHashmap;
	
	private TextView topBar_tv_center, topBar_tv_right;

	
	/**
	 * Last fix, map pick or null; null makes tosubmit send empty location and locInfo values.
	 */
	private WqLocation location;
	private KaoQinLocationListener locationListener;
	private WqLocationClient locationclient;
	/**
	 * Number of startGetLocation calls so far; its parity picks the provider mode for the next
	 * call.
	 */
	private int freshtimes = 0;
	private ActionSheetDialog locSheet;
	private WqLocation sourceLocation; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_addcustomer);
		
		bundle = new Bundle();
		
		initHandler();
		initView();
		
		sendRequest(); // 请求编辑视图
		LocationStateUtil.showMockLocationInfo(this);
		startGetLocation();
	}

	/**
	 * 消息initHandler
	 */
	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Case 1 carries a CMRspCustomerEditEvt and case 2 a CMRspCustomerSaveEvt, as the
				// casts show; other values are ignored.
				switch (msg.what) {
					case 1:
						CMRspCustomerEditEvt editEvtRsp = (CMRspCustomerEditEvt) msg.obj;
						
						// Builds the extra field views from the detail list and shows the
						// container; an invalid result leaves the container's visibility as it
						// was.
						if(editEvtRsp.isValidResult()){
						    CMUtil.addCustomView(CMAddCustomerActivity.this, cm_addcustomer_ll_list, editEvtRsp.getDetailList(), false,true);    
						  
						    cm_addcustomer_ll_list.setVisibility(View.VISIBLE);
						}
						break;
					case 2:
						CMRspCustomerSaveEvt cmRspCustomerSaveEvt = (CMRspCustomerSaveEvt) msg.obj;
						if(cmRspCustomerSaveEvt.isValidResult()){							
							   // Only code "1" counts as a saved record; any other code reports
							   // the server message and lets the user retry.
							   if (cmRspCustomerSaveEvt.code != null
				                && "1".equals(cmRspCustomerSaveEvt.code)) {
	
									CMCameraUploadInfo uploadinfo = cmRspCustomerSaveEvt
											.getUploadInfo();
									if (uploadinfo != null) {
										String userid = CustomLoginGlobal
												.getGlobal().getLoginUserId(
														CMAddCustomerActivity.this);
										// Upload target is "cm/" followed by the login user id, so
										// each user's photos go under their own directory.
										uploadinfo.uploadDir = "cm/" + userid; // 上传文件路径
										uploadinfo.uploadHandler = "cmpicUploadHandle"; // 上传回调
										// Every photo field gets the shared upload info, with code
										// set to that field's own code just before
										// insertUploadData is called.
										for (int i = 0; i < cm_addcustomer_ll_list
												.getChildCount(); i++) {
											if (cm_addcustomer_ll_list.getChildAt(i) instanceof CameraTextView) {
												uploadinfo.code = ((CMCustomView) cm_addcustomer_ll_list
														.getChildAt(i)).getCode();
												((CameraTextView) cm_addcustomer_ll_list
														.getChildAt(i))
														.insertUploadData(uploadinfo); // 插入上传文件缓存
											}
										}
										
										// 上传图片start
										Intent i = new Intent(
												"android.intent.action.RUN");
										// The upload service is started once, after all photo
										// fields have queued their files.
										i.setClass(CMAddCustomerActivity.this,
												UpLoadService.class);
										startService(i);
										// 上传图片end
									}
								
								// The progress dialog from tosubmit is closed before the success
								// toast.
								dismissProgressDialog();
								Toast.makeText(CMAddCustomerActivity.this, cmRspCustomerSaveEvt.message, Toast.LENGTH_SHORT).show();
								if(cmRspCustomerSaveEvt.getCUstomerInfo()!=null){
								    // For trade_type "3", the returned relation list is written
								    // for the new customer id before the customer itself is
								    // inserted offline.
								    if("3".equals(cmRspCustomerSaveEvt.getCUstomerInfo().trade_type)){
								        OfflineDataManager.getInstance(CMAddCustomerActivity.this).delinsertCMRelation(cmRspCustomerSaveEvt.getCUstomerInfo().id, cmRspCustomerSaveEvt.getCMRelationList());
								    }
								    
									// The result with the customer info is set only when the
									// offline insert succeeds; otherwise the caller gets no
									// customerInfo extra.
									boolean issuccess = OfflineDataManager.getInstance(CMAddCustomerActivity.this)
											.insertNewCustomerInfo(cmRspCustomerSaveEvt.getCUstomerInfo());
									if(issuccess){
									
									Intent data = new Intent();
									data.putExtra("customerInfo", cmRspCustomerSaveEvt.getCUstomerInfo());
									
									setResult(CMConfig.CM_RESULT_ADDCUSTOMER_INSERTDATABASE_BACK, data);
									
									
									}
								}

								// The screen closes after any code "1" reply, whether or not the
								// offline insert worked.
								finish();
							}else{
								// A rejected save shows the server message after the fail-reason
								// prefix and re-enables submit so the form can be sent again.
								dismissProgressDialog();
								Toast.makeText(CMAddCustomerActivity.this, 
										getString(R.string.cm_str_addcustomer_submit_failreason)+cmRspCustomerSaveEvt.message, Toast.LENGTH_SHORT).show();
								topBar_tv_right.setEnabled(true);
							}
						}else{
							// An invalid save reply shows a generic failure and re-enables submit.
							dismissProgressDialog();
							Toast.makeText(CMAddCustomerActivity.this, 
									getString(R.string.cm_str_addcustomer_submit_fail), Toast.LENGTH_SHORT).show();
							topBar_tv_right.setEnabled(true);
						}
						break;
				}
			}
		};
	}

	/**
	 * 初始化View
	 */
	private void initView(){
		ImageView img_back = (ImageView) findViewById(R.id.cm_topbar_img_left);
		img_back.setOnClickListener(this);
		
		topBar_tv_center = (TextView) findViewById(R.id.cm_topbar_tv_center);
		topBar_tv_right = (TextView)findViewById(R.id.cm_topbar_tv_right);
		
		// 根据客户类型设置标题
        jsonHashmap = (HashMap<String, String>) getIntent().getSerializableExtra("jsonhashmap");
        // tradeType "2" and "3" pick their own title and label resources; any other value, null
        // included, falls through to the default pair, since equalsIgnoreCase returns false for
        // null.
        String tradeType = jsonHashmap.get("tradeType");
        tv_label_name = (TextView)findViewById(R.id.cm_addcustomer_tv_customername);
        if("2".equalsIgnoreCase(tradeType)){
            topBar_tv_center.setText(R.string.cm_str_addagency);
            tv_label_name.setText(R.string.cm_str_agencyname);
        }else if("3".equalsIgnoreCase(tradeType)){
            topBar_tv_center.setText(R.string.cm_str_addstore);
            tv_label_name.setText(R.string.cm_str_storename);
        }else{
            topBar_tv_center.setText(R.string.cm_str_addcostumer);
            tv_label_name.setText(R.string.cm_str_customername);
        }
        
		topBar_tv_right.setText(R.string.cm_str_submit);
		topBar_tv_right.setOnClickListener(this);
		
		// 客户名称
		cm_addcustomer_et_customername = (EditText) findViewById(R.id.cm_addcustomer_et_customername);
		// 传入的姓名
		String customername = getIntent().getStringExtra("customer_name");
		// Name, contact name and mobile are prefilled only when the matching intent extra is
		// non-empty.
		if(customername != null && customername.length() > 0){
			cm_addcustomer_et_customername.setText(customername);					
		}
		
		// 联系人名称
		cm_addcustomer_et_linkname = (EditText) findViewById(R.id.cm_addcustomer_et_linkname);
		// 传入的联系人姓名
		String linkname = getIntent().getStringExtra("linkamn_name");
		if(linkname != null && linkname.length() > 0){
			cm_addcustomer_et_linkname.setText(linkname);				
		}
		// 联系人手机
		cm_addcustomer_et_linkphone = (EditText) findViewById(R.id.cm_addcustomer_et_linkmobile);
		// 传入的联系人手机
		String linkmobile = getIntent().getStringExtra("linkamn_mobile");
		if(linkmobile!= null && linkmobile.length() > 0){
		    cm_addcustomer_et_linkphone.setText(linkmobile);			
		}
		// 地址
		cm_addcustomer_et_addr = (EditText) findViewById(R.id.cm_addcustomer_et_address);
		// 定位
		cm_addcustomer_et_loc = (TextView) findViewById(R.id.cm_addcustomer_et_loc);		
		// Tapping the location text opens a three-button sheet: re-locate, open the map, or clear
		// the location.
		cm_addcustomer_et_loc.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				locSheet = new ActionSheetDialog(CMAddCustomerActivity.this);
				locSheet.addButton(new String[]{"重新定位", "查看地图", "删除地址"}, new ActionSheetDialog.ActionSheetBtnOnClickListener() {
					@Override
					public void thirdBtnOnClick() {
						locSheet.dismiss();
						cm_addcustomer_et_loc.setText("点击获取位置   >  ");
						location = null;
					}				
					@Override
					public void secondBtnOnClick() {
						locSheet.dismiss();
						startKaoQinMap();
					}					
					@Override
					public void firstBtnOnClick() {
						// Re-locating calls startGetLocation again, which also switches the
						// provider mode through freshtimes.
						cm_addcustomer_et_loc.setText("定位中......");
						startGetLocation();
						locSheet.dismiss();
					}
				});
				locSheet.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		});
		
		cm_addcustomer_ll_list = (LinearLayout) findViewById(R.id.cm_addcustomer_ll_list);
		
		
		// 新增联系人
		cm_addcustomer_rl_addnewcontact = (LinearLayout) findViewById(R.id.cm_addcustomer_ll_addlink);
		cm_addcustomer_rl_addnewcontact.setOnClickListener(this);
		
		
		alertDialog = new MyAlertDialog(this, getString(R.string.tips), MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
			@Override
			public void onClick(View view) {
				switch(view.getId()){
					case R.id.button3:
						alertDialog.dismiss();
						topBar_tv_right.setEnabled(true);
						break;
				}
			}
		});
	}
	
	/**查看考勤地图*/
	private void startKaoQinMap(){
		Intent it = new Intent(CMAddCustomerActivity.this, KaoQinMapActivity.class);
		if(freshtimes == 0 && sourceLocation  != null){
			location = new WqLocation(sourceLocation);
		}
		// Coordinates are passed to the map only when latitude is above 1; with a latitude of 0
		// the map opens without a starting point.
		if(location != null && location.getLatitude() > 1){
			it.putExtra("addr_lat", location.getLatitude());
			it.putExtra("addr_lgt", location.getLongitude());
			it.putExtra("addr_addr", location.getAddress());
			it.putExtra("addr_time", location.getLocTime());	
			it.putExtra("addr_type", location.getLocType());
			it.putExtra("addr_radius", location.getRadius());
		}
		// The map's reply is recognised in onActivityResult by comparing resultCode with
		// KaoQinMapActivity.RequestCode.
		CMAddCustomerActivity.this.startActivityForResult(it, KaoQinMapActivity.RequestCode);
	}

	/**发送初始化的视图请求EditEvt*/
	private void sendRequest(){
		// Token read from the "_token" preference; the edit request's reply comes back to the
		// handler as msg.what 1.
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		CMReqCustomerEditEvt editevt = new CMReqCustomerEditEvt(auth_code, "", jsonHashmap);
		new CMHttpThread(handler, editevt).start();

	}
	
	/**按钮点击事件*/
	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.cm_addcustomer_ll_addlink:
			    Intent addCustomerIntent = new Intent(this, CMContactActivity.class);
			    
			    // 进入联系人列表
			    if(linkmanList!=null&&linkmanList.size()!=0){
			        String linkname = cm_addcustomer_et_linkname.getText().toString();  // 默认联系人
                    if(linkname != null && linkname.length() > 0){   // 如果姓名有值，添加到默认联系人里，已有默认联系人则替换
                        CMLinkmanInfo linkman = new CMLinkmanInfo();
                        linkman.name = linkname;
                        linkman.is_main = "1";
                        
                        String mobile = cm_addcustomer_et_linkphone.getText().toString();
                        if(mobile !=null && mobile.length() > 0){
                            linkman.mobile = mobile;
                        }
                        
                        // Removes the entries marked is_main "1" that the loop finds, before the
                        // new main contact is inserted.
                        for(int i=0;i<linkmanList.size();i++){
                            if("1".equals(linkmanList.get(i).is_main)){
                                linkmanList.remove(i);
                            }
                        }
                        
                        // Rebuilds the list with the new main contact first; for example [A(main),
                        // B] with the name field set to C becomes [C(main), B].
                        ArrayList<CMLinkmanInfo> list = new ArrayList<CMLinkmanInfo>();
                        list.addAll(linkmanList);
                        linkmanList.clear();
                        
                        linkmanList.add(linkman);
                        linkmanList.addAll(list);
                    }
                    
			    }else{   // 首次添加默认联系人
                    // With no contacts yet, the list starts empty or with a single main contact
                    // built from the fields; mobile is set only if that field is non-empty.
                    linkmanList = new ArrayList<CMLinkmanInfo>();
                    
                    String linkname = cm_addcustomer_et_linkname.getText().toString();  // 默认联系人
                    if(linkname != null && linkname.length() > 0){   // 如果姓名有值，添加到默认联系人里
                        CMLinkmanInfo linkman = new CMLinkmanInfo();
                        linkman.name = linkname;
                        linkman.is_main = "1";
                        
                        String mobile = cm_addcustomer_et_linkphone.getText().toString();
                        if(mobile !=null && mobile.length() > 0){
                            linkman.mobile = mobile;
                        }
                        
                        linkmanList.add(linkman);
                    }
                }

                // cmId is empty and comefrom is 0 for a new customer; the contact screen answers
                // with CM_RESULT_ADDCUSTOMER_FROM_CONTACT.
                bundle.putSerializable("linkmanList", linkmanList);   // 新增联系人列表
                bundle.putString("cmId", "");   // 客户id，编辑的时候传进来
                bundle.putInt("comefrom", 0);   // 0来自新增页面
                addCustomerIntent.putExtras(bundle);
                startActivityForResult(addCustomerIntent, CMConfig.CM_ADDNEWCONTACT_CONTACT_BACK);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			    break;
			case R.id.cm_topbar_img_left:
				back();
				break;
			case R.id.cm_topbar_tv_right:
				tosubmit();
				break;
		}
	}
	
	private void tosubmit(){
	    // Disabled at once so that repeated taps can't send two saves; every path that stops
	    // without sending re-enables it, or shows the alert whose button does.
	    topBar_tv_right.setEnabled(false);
		HashMap<String, String> paramHashmap = new HashMap<String, String>(); 	
		
		String name = cm_addcustomer_et_customername.getText().toString();
		// A name that is null or only whitespace skips all field checks and goes straight to the
		// alert.
		if(name!=null && name.trim().length()!=0){ // 客户名称
		    // 1、校验自定义字段
	        for(int i=0; i<cm_addcustomer_ll_list.getChildCount(); i++){
	            if(cm_addcustomer_ll_list.getChildAt(i) instanceof CMCustomView){
	                CMCustomView customView = (CMCustomView)cm_addcustomer_ll_list.getChildAt(i);
	                // The first required field with a blank value stops the submit and names its
	                // label in the alert.
	                if(customView.getMustinput()){
	                    if(customView.getValue()==null || customView.getValue().trim().length()==0){
	                        alertDialog.setMessage(String.format(getString(R.string.cm_str_submit_hint_customvalue), customView.getLabel()));
	                        alertDialog.show();
	                        
	                        return;
	                    }
	                }
	                
	              //照片限制数量
	                if(cm_addcustomer_ll_list.getChildAt(i) instanceof CameraTextView){
	                    CameraTextView cameratext = (CameraTextView) cm_addcustomer_ll_list.getChildAt(i);
	                    int maxpic = cameratext.getMaxPic();
	                    int selectsize = cameratext.getPicSize();
	                    if(selectsize>maxpic){
	                    	alertDialog.setMessage(String.format(getString(R.string.cm_str_submit_hint_customvalue_photo), customView.getLabel()));
                            alertDialog.show();
	                        
	                        return;
	                    }
	                }
	                
	                // Each field is sent under "cm." plus its code, so a field whose code is
	                // "name" would be replaced by the basic name put later.
	                paramHashmap.put("cm."+customView.getCode(), customView.getValue());
	            }
	        }
		    
			//校验基本参数值,组装接口请求Map客户基本参数
			String linkname = cm_addcustomer_et_linkname.getText().toString();    //联系人姓名
			String linkmobile = cm_addcustomer_et_linkphone.getText().toString();    //联系人手机
			String address = cm_addcustomer_et_addr.getText().toString();    //地址


			// Applies the same main-contact merge as the add-contact tap, so text typed after
			// returning from the contact screen still reaches the contact list.
			if(linkmanList!=null && linkmanList.size()!=0){
			    if(linkname != null && linkname.length() > 0){   // 如果姓名有值，添加到默认联系人里，已有默认联系人则替换
                    CMLinkmanInfo linkman = new CMLinkmanInfo();
                    linkman.name = linkname;
                    linkman.is_main = "1";
                    
                    String mobile = cm_addcustomer_et_linkphone.getText().toString();
                    if(mobile !=null && mobile.length() > 0){
                        linkman.mobile = mobile;
                    }
                    
                    for(int i=0;i<linkmanList.size();i++){
                        if("1".equals(linkmanList.get(i).is_main)){
                            linkmanList.remove(i);
                        }
                    }
                    
                    ArrayList<CMLinkmanInfo> list = new ArrayList<CMLinkmanInfo>();
                    list.addAll(linkmanList);
                    linkmanList.clear();
                    
                    linkmanList.add(linkman);
                    linkmanList.addAll(list);
                }
			    
			}else{   // 首次添加默认联系人
                linkmanList = new ArrayList<CMLinkmanInfo>();
                
                if(linkname != null && linkname.length() > 0){   // 如果姓名有值，添加到默认联系人里
                    CMLinkmanInfo linkman = new CMLinkmanInfo();
                    linkman.name = linkname;
                    linkman.is_main = "1";
                    // Here the mobile is copied even when it is empty, unlike the add-contact
                    // path.
                    linkman.mobile = linkmobile;
                    
                    linkmanList.add(linkman);
                }
            }
			
			// 客户基本信息
			paramHashmap.put("cm.id", "");            //客户id
			paramHashmap.put("cm.name", name);          //客户名称 必填
			paramHashmap.put("cm.linkman_name", linkname);    //联系人姓名
			paramHashmap.put("cm.linkman_mobile",linkmobile);	//联系人手机 
			paramHashmap.put("cm.addr",address);	//地址
			
			if(location != null){
				// Location is sent as "latitude,longitude"; for example 30.5 and 114.3 give
				// "30.5,114.3", with location_type fixed at "1".
				paramHashmap.put("cm.location",String.format("%s,%s", location.getLatitude(),location.getLongitude()));	//定位位置
				paramHashmap.put("cm.location_type","1");	//定位类型 
				paramHashmap.put("cm.location_a",location.getAddress());	//定位地址
				
				paramHashmap.put("locInfo.province", location.province);        //省
				paramHashmap.put("locInfo.city", location.city);                //城市
				paramHashmap.put("locInfo.area", location.district);            //地区
				paramHashmap.put("locInfo.street", location.street);            //街道				
				paramHashmap.put("locInfo.cityCode", location.citycode);        //城市编码				
			}else{
				paramHashmap.put("cm.location","");	//定位位置
				paramHashmap.put("cm.location_type","");	//定位类型 
				paramHashmap.put("cm.location_a","");	//定位地址
			
				paramHashmap.put("locInfo.province", "");        //省
				paramHashmap.put("locInfo.city", "");                //城市
				paramHashmap.put("locInfo.area", "");            //地区
				paramHashmap.put("locInfo.street", "");            //街道
				paramHashmap.put("locInfo.cityCode", "");        // 城市编码
			}
			// 基站信息
			ArrayList<CellIDInfo> cellInfos = CellIDInfoManager.getCellInstance().getCellIDInfo(this);
			if(cellInfos != null && cellInfos.size() > 0){
				for(int i=0; i< cellInfos.size(); i++){
					CellIDInfo cellidInfo = cellInfos.get(i);
					if(cellidInfo.cellId >= 0){						
						paramHashmap.put("locInfo.cellid", "" + cellidInfo.cellId);        // 基站编号
						paramHashmap.put("locInfo.mcc", cellidInfo.mobileCountryCode);                // 移动国家代码，中国的为460
						paramHashmap.put("locInfo.mnc", cellidInfo.mobileNetworkCode);            // 移动网络号码
						paramHashmap.put("locInfo.lac", cellidInfo.locationAreaCode + "");    // 位置区域码
						paramHashmap.put("locInfo.radioType", cellidInfo.radioType);       // 基站无线信号类型
						break;
					}
				}
			}else{
				// With no cell info, the cell keys are sent as empty strings, so the server always
				// gets them in that case.
				paramHashmap.put("locInfo.cellid", "");        //基站编号
				paramHashmap.put("locInfo.mcc", "");                //移动国家代码，中国的为460
				paramHashmap.put("locInfo.mnc", "");            //移动网络号码
				paramHashmap.put("locInfo.lac", "");    //位置区域码
				paramHashmap.put("locInfo.radioType", "");       //基站无线信号类型
			}
			
			// 手机信息
			paramHashmap.put("locInfo.os", "Android "+Build.VERSION.RELEASE);	//操作系统
			paramHashmap.put("locInfo.phoneModel", Global.getGlobal().getPhoneModel());        // 手机型号
						
			//拼接跳转获取的信息到基本参数中
			paramHashmap.putAll(jsonHashmap);
			
			
			// Contacts are serialised in list order, so the main contact, placed first by the
			// merge above, is the first array element.
			JSONArray jsonArray = new JSONArray();
			try {
				for(int i=0;linkmanList != null && i<linkmanList.size();i++){
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("name", linkmanList.get(i).name);
					jsonObject.put("job", linkmanList.get(i).job);
					jsonObject.put("mobile", linkmanList.get(i).mobile);
					jsonObject.put("tel", linkmanList.get(i).tel);
					jsonObject.put("sex", linkmanList.get(i).sex);
					jsonObject.put("birthday", linkmanList.get(i).birthday);
					jsonObject.put("fax", linkmanList.get(i).fax);
					jsonObject.put("email", linkmanList.get(i).email);
					jsonObject.put("remarks", linkmanList.get(i).remarks);	
					jsonObject.put("is_main", linkmanList.get(i).is_main);	//是否是主联系人
					jsonArray.put(i, jsonObject);
				}
			} catch (JSONException e) {
				// On a JSONException the array built so far is still sent.
				e.printStackTrace();
			}	
			String linkmanJson = jsonArray.toString();
			paramHashmap.put("linkmanJson", linkmanJson);
			
			//发送请求
			showProgressDialog(); // 显示网络加载等待圈
			// The save request's reply comes back to the handler as msg.what 2, which closes this
			// progress dialog.
			String auth_code = ActivityUtil.getPreference(this, "_token", "");
			CMReqCustomerSaveEvt saveEvtReq = new CMReqCustomerSaveEvt(auth_code, paramHashmap);
			new CMHttpThread(handler, saveEvtReq).start();

		}else{
		    // The blank-name alert uses the label's current text, so the message matches the title
		    // chosen from tradeType.
		    alertDialog.setMessage(String.format(getString(R.string.cm_str_submit_hint_customvalue), tv_label_name.getText().toString()));
            alertDialog.show();
		}
	}
	
	/**
	 * 显示进度条
	 */
	private void showProgressDialog() {
		// A new dialog is made on each call; dismissProgressDialog clears the field, so calling it
		// twice is harmless.
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}
	/**
	 * 隐藏进度条
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * 点击左上角back按钮触发
	 */
	private void back() {
		// Closes the screen with the slide-back transition and leaves any result already set.
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
    public void onBackPressed() {
        // The default back handling runs first; back() then adds the slide transition.
        super.onBackPressed();
        back();
    }
	
	
	/**
	 * Non-null only while a save request is in flight.
	 */
	private CustomDialog progressDialog;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The contact screen's reply is recognised by its result code, not its request code.
	    switch (resultCode) {
	        case CMConfig.CM_RESULT_ADDCUSTOMER_FROM_CONTACT:  //添加联系人
	            Bundle bundle = data.getExtras();
	            linkmanList = (ArrayList<CMLinkmanInfo>)bundle.getSerializable("linkmanList");
	            
	            // An empty or missing list clears both contact fields.
	            if(linkmanList==null || linkmanList.size()<=0){   // 没有联系人，输入框置空
	                cm_addcustomer_et_linkname.setText("");
                    cm_addcustomer_et_linkphone.setText("");
                    
	            }else{  //有联系人
	                // Each non-main entry clears the fields until a main entry fills them and
	                // stops the loop; for example [B, C(main)] clears them and then shows C, and a
	                // list with no main entry leaves them empty.
	                for(int i=0;i<linkmanList.size();i++){
                        if("1".equals(linkmanList.get(i).is_main)){
                            cm_addcustomer_et_linkname.setText(linkmanList.get(i).name);
                            cm_addcustomer_et_linkphone.setText(linkmanList.get(i).mobile);
                            break;
                        }
                        
                        cm_addcustomer_et_linkname.setText("");
                        cm_addcustomer_et_linkphone.setText("");
                    }
	            }
	            
                break;
            default:
                break;
        }
		
		// -1 is Activity.RESULT_OK; the picker and camera results are handled only in that case,
		// matched by request code.
		if(resultCode == -1){
			switch(requestCode){
			    case CMConfig.CM_REQUEST_CUSTOMVIEW_SUPERCMPICKER:
			        Bundle extras = data.getExtras();
                    String code = extras.getString("code");
                    String cmid = extras.getString("cmid");
                    String name = extras.getString("name");
                    if(cmid != null && cmid.length() > 0){
                        // The target field is found by the tag equal to the code returned, and is
                        // left alone if no view carries it.
                        SupercmpickerView supercmpickerview = (SupercmpickerView) cm_addcustomer_ll_list.findViewWithTag(code);
                        if(supercmpickerview!= null){
                            supercmpickerview.setValue(cmid);
                            supercmpickerview.setDisplayValue(name);
                        }
                    }
			        break;
			    case CMConfig.CM_REQUEST_CUSTOMVIEW_AGENCYPICKER:
			        extras = data.getExtras();
			    	// The agency picker's selection list is passed to the view whatever its size.
			    	ArrayList<CMCustomerInfo> selectCustomerInfos=(ArrayList<CMCustomerInfo>)extras.getSerializable("selectCustomerInfos");
			    	code = extras.getString("code");
			    	AgencyView agencyview = (AgencyView) cm_addcustomer_ll_list.findViewWithTag(code);
			    	if(agencyview!= null){
                       agencyview.setData(selectCustomerInfos);
                    }
			        break;
			    case CMConfig.CM_REQUEST_CUSTOMVIEW_AREAPICKER:
			        extras = data.getExtras();
                    code = extras.getString("code");
                    String areaId = extras.getString("areaId");
                    name = extras.getString("name");
                    if(areaId != null && areaId.length() > 0){
                        CustomerareapickerView customerareapickerView = (CustomerareapickerView) cm_addcustomer_ll_list.findViewWithTag(code);
                        if(customerareapickerView!= null){
                            customerareapickerView.setValue(areaId);
                            customerareapickerView.setDisplayValue(name);
                        }
                    }
                    break;
			    case CMConfig.CM_REQUEST_CUSTOMVIEW_CAMERA:
			    	extras = data.getExtras();
	                String photoDir = extras.getString("dir");
	                // Photo fields are looked up by the tag Global.cameraSaveFileName, not by a
	                // field code.
	                CameraTextView cameratextView = (CameraTextView) cm_addcustomer_ll_list.findViewWithTag(Global.cameraSaveFileName);
	                if(cameratextView!=null){
	                    cameratextView.setPhotos(photoDir);	                    
	                }
	                
	               
			    	break;
			
			}
		}

		// When requestCode is 203, the returned removeList is passed to the photo field found by
		// the same tag.
		if(requestCode == 203){ // 删除照片
            ArrayList<String> removeIdList = data.getStringArrayListExtra("removeList");
            if(removeIdList != null){
                CameraTextView cameratextView = (CameraTextView) cm_addcustomer_ll_list.findViewWithTag(Global.cameraSaveFileName);
                cameratextView.removeList(removeIdList);
            }
        }
		// A map pick replaces location with a new object holding the returned coordinates,
		// address, time and type; other location details are left unset.
		if(KaoQinMapActivity.RequestCode == resultCode ){
			double lat = data.getDoubleExtra("latt", 0);
			double lnt = data.getDoubleExtra("lntt", 0);
			String address = data.getStringExtra("addr");				
			String time = data.getStringExtra("loctime");
			int loctype = data.getIntExtra("loctype", 0);
		    
			location = new WqLocation();
			
		    location.setLatitude(lat);
		    location.setLongitude(lnt);
		    location.setAddress(address); 
		    location.setLocTime(time);
		    location.setLocType(loctype);
		    
		    cm_addcustomer_et_loc.setText(address + "  >  ");
		    // The address field is filled from the map only when it is empty, so text the user
		    // typed stays.
		    if("".equalsIgnoreCase(cm_addcustomer_et_addr.getText().toString())){
		    	cm_addcustomer_et_addr.setText(address);
		    }
			
		}

		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * KaoQinLocationListener 位置监听，实时更新位置信息
	 */
	class KaoQinLocationListener  implements WqLocationListener{	
		@Override
		public void OnReceivedLocation(final WqLocation wqLocation) {
			// The client is stopped before the UI update, so each start gives at most one fix.
			stopGetLocation();
			runOnUiThread(new Runnable() { //运行在UI线程
				@Override
				public void run() {
					if(wqLocation != null){
						Log.i("获取到位置："+wqLocation.toString());
						WqLocationUtil.convertToBaidu(wqLocation.getLatitude(), wqLocation.getLongitude(), wqLocation.getLocType());
						location = new WqLocation(wqLocation);					
						String addr = wqLocation.getAddress();
						// A non-empty address from the fix fills both the location text and the
						// address field.
						if(addr != null && addr.length() > 0){
							cm_addcustomer_et_loc.setText(addr + " > ");
							cm_addcustomer_et_addr.setText(addr);
							
						}else{
							cm_addcustomer_et_loc.setText("定位中......");
							// Without an address, a lookup by coordinates is tried; if it returns
							// empty, the text falls back to "latitude,longitude", for example
							// "30.5,114.3".
							String convertAddr = WqLocationUtil.getAddrBylatlng(wqLocation.getLatitude(), wqLocation.getLongitude());
							wqLocation.setAddress(convertAddr);
							if(convertAddr.length() > 0){
								addr = wqLocation.getAddress();
							}else{
							    addr = String.format("%s,%s", wqLocation.getLatitude(), wqLocation.getLongitude());						    
							}
							
							cm_addcustomer_et_loc.setText(addr+" > ");
							cm_addcustomer_et_addr.setText(addr);
						}
					}else{
						// A null fix leaves location unchanged and asks the user to tap to retry.
						cm_addcustomer_et_loc.setText("定位失败,请点击重新定位!");
					}
				}
			});
		}
		
		@Override
		public void onTimeOut() {
			// On timeout the client is stopped and location keeps its previous value.
			stopGetLocation();
			runOnUiThread(new Runnable(){ //运行在UI线程
				@Override
				public void run() {
					cm_addcustomer_et_loc.setText("定位失败,请点击重新定位!");
				}  
    		});
		}
	}
	
	/**启动定位，百度与高德交替使用*/
	private void startGetLocation(){
		// The listener and the client are created once and reused, so each later call only changes
		// the mode and restarts.
		if(locationListener == null){
			locationListener = new KaoQinLocationListener();
		}
		
		if(locationclient == null){
			locationclient = new WqLocationClient(locationListener);
		}
		
		// Even counts call setBdOnly and odd counts setGdOnly; the call from onCreate sees 0, and
		// the next re-locate sees 1.
		if(freshtimes % 2 == 0){
			locationclient.setBdOnly();
		}else{
			locationclient.setGdOnly();
		}
		
		locationclient.setTimeout(10000);
		locationclient.init(this);
		locationclient.start();
		
		freshtimes ++;
	}
	
	@Override
	protected void onDestroy() {
		// Stops location updates and closes any progress dialog so that neither outlives the
		// screen.
		stopGetLocation();
		dismissProgressDialog();
		super.onDestroy();
	}
	
	/**停止定位服务*/
	private void stopGetLocation(){
		if(locationclient != null){
			locationclient.stop();
		}
	}
	
}
