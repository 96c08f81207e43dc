/*
 * Records one customer visit in one of two modes, chosen by the "from" intent extra. With
 * "visitmanager", a planned visit and its upload parameters come from the intent. With any other
 * value, the user picks a customer and the upload parameters are fetched over HTTP. Each request
 * runs on a VisitHttpThread and reports back through the main-thread handler by message code: 2
 * for save, 3 for the visit-status check, 4 for photo parameters. Submitting validates the photo
 * count and the remarks, fills the shared VisitInfo with cell, device and location data, and posts
 * a save. A location client runs alongside and writes its fix into the location field, which the
 * map screen can also replace through onActivityResult.
 */
package com.wellavan.lightapp.visit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.gaea.client.base.ExmobiApp;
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
import com.wellavan.lightapp.kehu.OfflineCmSelectActivity;
import com.wellavan.lightapp.kehu.model.CMCameraUploadInfo;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.loc.LocationStateUtil;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.loc.WqLocationUtil;
import com.wellavan.lightapp.view.ActionSheetDialog;
import com.wellavan.lightapp.visit.http.VisitHttpThread;
import com.wellavan.lightapp.visit.http.event.VisitReqCheckVisitStatusEvt;
import com.wellavan.lightapp.visit.http.event.VisitReqGetPhotoParameterEvt;
import com.wellavan.lightapp.visit.http.event.VisitReqSaveEvt;
import com.wellavan.lightapp.visit.http.event.VisitRspCheckVisitStatusEvt;
import com.wellavan.lightapp.visit.http.event.VisitRspGetPhotoParameterEvt;
import com.wellavan.lightapp.visit.http.event.VisitRspSaveEvt;
import com.wellavan.lightapp.visit.model.VisitInfo;
import com.wellavan.lightapp.visit.model.VisitPlanInfo;

import java.util.ArrayList;

/**
 * Acts as the click listener for the back and submit buttons, the customer row and the clear icon;
 * onClick tells them apart by view id.
 */
public class VisitPlanActivity extends Activity implements OnClickListener {
	
	/**********控件定义start**********/
	private LinearLayout visit_plan_ll_visitcontent; // 整个计划拜访内容父布局
	/**
	 * Its title text is set by initData according to the mode.
	 */
	private TextView visit_topbar_tv_center; // topBar标题
	private TextView visit_topbar_tv_right; // 完成按钮
	private ImageView visit_topbar_img_left; // topBar返回按钮
	private TextView visit_plan_tv_visitcustomer; // 拜访计划客户名称
	private TextView visit_plan_tv_visitcontent; // 拜访计划内容
	private TextView visit_plan_tv_location; // 定位地址
	/**
	 * Its text colour is chosen in initView by mode: black for planned visits, orange for
	 * temporary ones.
	 */
	private TextView visit_plan_tv_visitcustomers; // 临时拜访客户
	/**
	 * In temporary mode this icon toggles between a select image and a delete image; it is
	 * clickable only while a customer is chosen.
	 */
	private ImageView visit_plan_iv_visitcustomer; // 清空已选定的客户
	private EditText cm_contactdetails_tv_remarks; // 备注信息
	private RelativeLayout visit_plan_rl_location; // 拜访计划客户定位
	private LinearLayout visit_plan_rl_visitcustomers; // 临时选择拜访客户
	private View visit_plan_ll_visitcontent_line; // 整个计划拜访内容父布局下面的线
	/**
	 * Recreated on every showProgressDialog call and set to null once dismissed.
	 */
	private CustomDialog progressDialog;  //交易请求进度条
	/**
	 * Holds whichever alert was built last, so the alert listeners dismiss the current one through
	 * this field.
	 */
	private MyAlertDialog alertDialog;    //弹出框
	private CameraTextView visit_plan_ctv;
	private TextView cm_addcustomer_et_loc;
	/**********控件定义end**********/
	
	/**********数据定义start**********/
	private VisitPlanInfo visitPlanInfo;  //  界面传过来的visitPlanInfo
	/**
	 * One instance reused for every submit; checkAndSetData overwrites its fields before each save
	 * request.
	 */
	private VisitInfo visitInfo;         //提交保存实体类定义
	/**
	 * The fields from here to is_can_select_photo are filled only in "visitmanager" mode, from the
	 * intent bundle in getData.
	 */
	private String uploadDir;             //上传参数
	private String uploadHandler;         //上传参数
	private String tenantId;              //上传参数
	private String url;                   //上传参数
	/**
	 * Maximum photo count; it is re-parsed from max_photo or check_max_photo before each use and
	 * falls back to 5 when parsing fails.
	 */
	private int defaultphoto = 5;
	private String max_photo;             //上传参数
	private String is_can_select_photo;   //上传参数
	/**
	 * Token read from preferences in onCreate; it is sent with the photo-parameter and
	 * visit-status requests.
	 */
	private String auth_code;             //请求参数
	private String check_visit_status;
	/**
	 * Customer picked in temporary mode; an empty string means none is chosen, and a non-empty
	 * value is required to submit.
	 */
	private String cmid;                  //临时客户cmid
	/**
	 * The check_ fields are the temporary-mode counterparts, filled from the photo-parameter reply
	 * (message 4).
	 */
	private String check_uploadDir;             //上传参数
	private String check_uploadHandler;         //上传参数
	private String check_tenantId;              //上传参数
	private String check_url;                   //上传参数
	private String check_max_photo;             //上传参数
	private String check_is_can_select_photo;   //上传参数
	private String check_max_width;             //上传参数
	private String userid;
	/**
	 * Mode selector read from the intent; every branch compares it with "visitmanager", so it must
	 * not be null.
	 */
	private String from;
	private String visitRspSaveEvtcode;
	private String visitRspSaveEvtmessage;
	private String photoDir;
	/**********数据定义end**********/
	
	private Handler handler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order below matters. The handler exists before getData may start a request, getData
		// sets "from" before initView and initData read it, and initView finds the views before
		// initData writes to them.
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.visit_layout_visitplan);
		auth_code = ActivityUtil.getPreference(this,"_token","");
		userid = CustomLoginGlobal.getGlobal().getLoginUserId(ExmobiApp.getInstance().getApplicationContext());
		visitInfo = new VisitInfo();
		visitPlanInfo = new VisitPlanInfo();
		initHandler();
		getData();
		initView();
		initData();
		initLocView();
		// Location fetching starts at once, so an address may already be shown by the time the
		// user submits.
		LocationStateUtil.showMockLocationInfo(this);
		startGetLocation();
	}

	/**
	 * Tapping the address row opens a two-button sheet: the first button restarts location, the
	 * second opens the map screen.
	 */
	private void initLocView() {
		// 定位点
		cm_addcustomer_et_loc = (TextView) findViewById(R.id.visit_plan_tv_location);
		cm_addcustomer_et_loc.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// A new sheet is built on each tap, and the field keeps it so the button callbacks
				// can dismiss it.
				locSheet = new ActionSheetDialog(
						VisitPlanActivity.this);
					locSheet.addButton(
									new String[] {
										getResources().getString( R.string.visit_str_reposition),
										getResources().getString( R.string.visit_str_map)},
									new ActionSheetDialog.ActionSheetBtnOnClickListener() {

										@Override
										public void thirdBtnOnClick() {
											
										}

										@Override
										public void secondBtnOnClick() {//查看直接跳转到地图
											locSheet.dismiss();
											startKaoQinMap();
										}

										@Override
										public void firstBtnOnClick() {
											// 重新定位
											cm_addcustomer_et_loc.setText( getResources().getString( R.string.visit_str_positioning));
											// Does nothing if a location request is still running,
											// because startGetLocation checks isrunning.
											startGetLocation();
							
											locSheet.dismiss();
										}
									});
							locSheet.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}});
	}

	/**
	 * Handles replies by msg.what. 2 is the save result, 3 is the visit-status check for a chosen
	 * customer, and 4 is the photo parameters for temporary mode.
	 */
	private void initHandler() {
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
					case 2://保存
						VisitRspSaveEvt visitRspSaveEvt = (VisitRspSaveEvt)msg.obj;
						visitRspSaveEvtcode = visitRspSaveEvt.code;
						visitRspSaveEvtmessage = visitRspSaveEvt.message;
						// Only the code "1" counts as a saved visit; any other value, including
						// null, shows the server message as a failure.
						if(visitRspSaveEvtcode != null && "1".equals(visitRspSaveEvtcode)){
							// dismissProgressDialog may be called more than once here; repeat
							// calls do nothing because the field is set to null after the first
							// dismissal.
							dismissProgressDialog();
							CMCameraUploadInfo uploadinfo = new CMCameraUploadInfo();
							// Upload parameters must come from the same mode that filled them: the
							// intent values for planned visits, the fetched check_ values
							// otherwise.
							if(from.equals("visitmanager")){
								uploadinfo.cmid = visitPlanInfo.customer;
								uploadinfo.tenantid = tenantId;
								uploadinfo.uploadDir = uploadDir;
								uploadinfo.uploadHandler = uploadHandler;
								uploadinfo.url = url;
							}else{
								uploadinfo.cmid = cmid;
								uploadinfo.tenantid = check_tenantId;
								uploadinfo.uploadDir = check_uploadDir;
								uploadinfo.uploadHandler = check_uploadHandler;
								uploadinfo.url = check_url;
							}
							// The photo widget gets the customer id and upload target for this
							// visit; on confirmation, submitVisitDialog(true) starts
							// UpLoadService.
							visit_plan_ctv.insertUploadData(uploadinfo);
							
							//提示拜访成功
							submitVisitDialog(visitRspSaveEvtmessage,true);
						}else{
							dismissProgressDialog();
							//提示拜访失败
							submitVisitDialog(visitRspSaveEvtmessage,false);
						}
						dismissProgressDialog();
						break;
					case 3://检查是否已经拜访
						VisitRspCheckVisitStatusEvt visitRspCheckVisitStatusEvt = (VisitRspCheckVisitStatusEvt)msg.obj;
						String code = visitRspCheckVisitStatusEvt.code;
						// Only a non-null empty code takes the success branch; any other code
						// shows msg and leaves the screen once the alert is confirmed.
						if(code != null && "".equals(code)){
							check_visit_status = visitRspCheckVisitStatusEvt.visit_status;
							// A status of "1" shows a two-button alert whose second button clears
							// the chosen customer.
							if(check_visit_status != null && "1".equals(check_visit_status)){
								//已经拜访给提示，并且清空拜访客户
								visitTipsDialog(getResources().getString( R.string.visit_str_havevisit));
							}else{
								dismissProgressDialog();
							}
							dismissProgressDialog();
						}else{
							//获取参数失败提示
							dismissProgressDialog();
							String message = visitRspCheckVisitStatusEvt.msg;
							wrongDialog(message);
						}
						break;
					case 4://获取参数
						VisitRspGetPhotoParameterEvt visitRspGetPhotoParameterEvt = (VisitRspGetPhotoParameterEvt)msg.obj;
						String pcode = visitRspGetPhotoParameterEvt.code;
						// As in case 3, the success branch needs a non-null empty code; otherwise
						// wrongDialog closes the screen after the user confirms.
						if(pcode != null && "".equals(pcode)){
							check_url = visitRspGetPhotoParameterEvt.url;
							check_tenantId = visitRspGetPhotoParameterEvt.tenantId;
							check_uploadHandler = visitRspGetPhotoParameterEvt.uploadHandler;
							check_uploadDir = visitRspGetPhotoParameterEvt.uploadDir;
							check_max_photo = visitRspGetPhotoParameterEvt.max_photo;
							check_is_can_select_photo = visitRspGetPhotoParameterEvt.is_can_select_photo;
							check_max_width = visitRspGetPhotoParameterEvt.max_width;
							// For example, "3" limits the photos to 3, "abc" falls back to 5, and
							// null keeps the current value.
							if (check_max_photo != null) {
								try {
									defaultphoto = Integer.parseInt(check_max_photo);
								} catch (Exception e) {
									defaultphoto = 5;
								}
							}
							visit_plan_ctv.setMaxPic(defaultphoto);
							// Selecting existing photos is enabled only when the value is exactly
							// "1".
							if(check_is_can_select_photo != null && "1".equals(check_is_can_select_photo)){
								visit_plan_ctv.setAllowSelect(true);
							}else{
								visit_plan_ctv.setAllowSelect(false);
							}
							dismissProgressDialog();
						}else{
							//获取参数失败提示
							dismissProgressDialog();
							String message = visitRspGetPhotoParameterEvt.msg;
							wrongDialog(message);
						}
						break;
				}
			}
		};
		
	}

	/**
	 * Called before initView, so in temporary mode the progress dialog is shown before any view is
	 * bound.
	 */
	private void getData() {
		Intent intent = this.getIntent();
		from = intent.getStringExtra("from");
		// Throws if the intent has no "from" extra, since equals is called on the result.
		if(from.equals("visitmanager")){//接受计划拜访传过来的数据
			Bundle bundle = intent.getExtras();
			visitPlanInfo = (VisitPlanInfo)bundle.getSerializable("visitPlanInfo");
			uploadDir = bundle.getString("uploadDir");
			tenantId = bundle.getString("tenantId");
			uploadHandler = bundle.getString("uploadHandler");
			url = bundle.getString("url");
			max_photo = bundle.getString("max_photo");
			is_can_select_photo = bundle.getString("is_can_select_photo");
		}else{
			//请求参数
			showProgressDialog();
			// The reply arrives as message 4 and fills the check_ upload parameters.
			VisitReqGetPhotoParameterEvt visitReqGetPhotoParameterEvt = new VisitReqGetPhotoParameterEvt(auth_code);
			new VisitHttpThread(handler,visitReqGetPhotoParameterEvt).start();
		}
	}

	/**
	 * Planned mode shows the plan's customer and content, makes the customer row inert and hides
	 * the clear icon. Temporary mode hides the content block and lets the row open customer
	 * selection.
	 */
	private void initData() {
		if(from.equals("visitmanager")){//接受计划拜访传过来的数据
			visit_plan_tv_visitcustomer.setText(visitPlanInfo.customer_name);
			visit_plan_tv_visitcontent.setText(visitPlanInfo.content);
			visit_topbar_tv_center.setText(R.string.visit_str_visitplan);
			visit_plan_rl_visitcustomers.setClickable(false);
			visit_plan_ll_visitcontent.setVisibility(View.VISIBLE);
			visit_plan_ll_visitcontent_line.setVisibility(View.VISIBLE);
			visit_plan_iv_visitcustomer.setVisibility(View.GONE);
			// Same parsing as message 4: a number sets the limit, a parse error gives 5, and null
			// leaves 5 in place.
			if (max_photo != null) {
				try {
					defaultphoto = Integer.parseInt(max_photo);
				} catch (Exception e) {
					defaultphoto = 5;
				}
			}
			visit_plan_ctv.setMaxPic(defaultphoto);
			if(is_can_select_photo != null && "1".equals(is_can_select_photo)){
				visit_plan_ctv.setAllowSelect(true);
			}else{
				visit_plan_ctv.setAllowSelect(false);
			}
		}else{
			visit_topbar_tv_center.setText(R.string.visit_str_visittemporary); //临时拜访
			visit_plan_tv_visitcustomer.setHint(getResources().getString( R.string.visit_str_choosecustomer));
			visit_plan_rl_visitcustomers.setClickable(true);
			visit_plan_ll_visitcontent.setVisibility(View.GONE);
			visit_plan_ll_visitcontent_line.setVisibility(View.GONE);
			visit_plan_iv_visitcustomer.setVisibility(View.VISIBLE);
		}
	}

	private void initView() {
		//topBar控件
		visit_topbar_img_left = (ImageView)findViewById(R.id.visit_topbar_img_left);
		visit_topbar_img_left.setOnClickListener(this);
		visit_topbar_tv_center = (TextView)findViewById(R.id.visit_topbar_tv_center);
		visit_topbar_tv_right = (TextView)findViewById(R.id.visit_topbar_tv_right);
		visit_topbar_tv_right.setText(R.string.visit_str_submit);
		visit_topbar_tv_right.setOnClickListener(this);
		//主控件
		visit_plan_tv_visitcustomer = (TextView)findViewById(R.id.visit_plan_tv_visitcustomer);// 拜访计划客户名称
		visit_plan_tv_visitcontent = (TextView)findViewById(R.id.visit_plan_tv_visitcontent); // 拜访计划内容
		visit_plan_ll_visitcontent_line = findViewById(R.id.visit_plan_ll_visitcontent_line);
		visit_plan_tv_location = (TextView)findViewById(R.id.visit_plan_tv_location); // 定位地址
		visit_plan_tv_visitcustomers = (TextView)findViewById(R.id.visit_plan_tv_visitcustomers);// 临时拜访客户
		// Reads "from", so getData must already have run.
		if(from.equals("visitmanager")){//接受计划拜访传过来的数据
			visit_plan_tv_visitcustomers.setTextColor(android.graphics.Color.BLACK);
		}else{
			visit_plan_tv_visitcustomers.setTextColor(android.graphics.Color.rgb(253, 177, 77));
		}
		cm_contactdetails_tv_remarks = (EditText)findViewById(R.id.cm_contactdetails_tv_remarks);
		visit_plan_ll_visitcontent = (LinearLayout)findViewById(R.id.visit_plan_ll_visitcontent); // 整个拜访计划内容的父布局
		visit_plan_rl_visitcustomers = (LinearLayout)findViewById(R.id.visit_plan_ll_visitcustomers); // 临时客户拜访父布局
		visit_plan_rl_visitcustomers.setOnClickListener(this);
		visit_plan_iv_visitcustomer = (ImageView)findViewById(R.id.visit_plan_iv_visitcustomer); // 删除临时拜访客户
		visit_plan_iv_visitcustomer.setOnClickListener(this);
		visit_plan_rl_location = (RelativeLayout)findViewById(R.id.visit_plan_rl_location);
		visit_plan_ctv = (CameraTextView)findViewById(R.id.visit_plan_ctv);
		visit_plan_ctv.setLabel(getResources().getString(R.string.visit_str_takephoto));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.visit_topbar_img_left: // 返回按钮
				back();
				break;
			case R.id.visit_topbar_tv_right: // 完成按钮
				// The save request goes out only when validation passes and visitInfo is filled;
				// the reply arrives as message 2.
				if(checkAndSetData()){
					showProgressDialog();
					// Reads the token again instead of using the auth_code field, which holds the
					// same preference value.
					String auth_code = ActivityUtil.getPreference(this,"_token","");
					VisitReqSaveEvt visitReqSaveEvt = new VisitReqSaveEvt(auth_code,visitInfo);
					new VisitHttpThread(handler,visitReqSaveEvt).start();
				}
				break;
			case R.id.visit_plan_ll_visitcustomers: // 临时客户选择
				Intent intent = new Intent();
				intent.setClass(this,OfflineCmSelectActivity.class);
				// Request code 101 is matched in onActivityResult to read the chosen cmid and
				// name.
				this.startActivityForResult(intent, 101);
				this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case R.id.visit_plan_iv_visitcustomer: //  正选择的临时客户，删除清空客户
				// Clearing makes the icon unclickable and resets cmid to empty, so submit is
				// blocked until a new customer is picked.
				visit_plan_iv_visitcustomer.setClickable(false);
				visit_plan_iv_visitcustomer.setImageResource(R.drawable.cm_customview_right_select); // 未选择
				cmid = "";
				visit_plan_tv_visitcustomer.setText("");
				break;
		}
	}

	/**
	 * 保存之前检查数据
	 * @return
	 */
	private boolean checkAndSetData() {
		// Stays false unless every check passes. A failed check shows a tip instead, and the
		// caller then sends nothing.
		boolean b=false;
		if(from.equals("visitmanager")){//接受计划拜访传过来的数据
			if (max_photo != null) {
				try {
					defaultphoto = Integer.parseInt(max_photo);
				} catch (Exception e) {
					defaultphoto = 5;
				}
			}
			// The limit is inclusive. With max_photo "3", 3 photos pass and 4 show the
			// too-many-photos tip.
			if(visit_plan_ctv.getPicSize() > defaultphoto){ //照片一张都不能多
				tipsDialog(getResources().getString( R.string.visit_str_visitpic));
			}else if(cm_contactdetails_tv_remarks != null && "".equals(cm_contactdetails_tv_remarks.getText().toString())){
				tipsDialog(getResources().getString( R.string.visit_str_visitremarksnotnull));
			}else{
				// Visit type "1" marks a planned visit, with id, content and customer taken from
				// the plan passed in the intent.
				visitInfo.visit_type = "1";
				visitInfo.id = visitPlanInfo.id;
				visitInfo.content = visitPlanInfo.content;
				visitInfo.customer = visitPlanInfo.customer;
				visitInfo.tenantId = tenantId;
				visitInfo.uploadHandler = uploadHandler;
				visitInfo.uploadDir = uploadDir;
				visitInfo.visit_log = cm_contactdetails_tv_remarks.getText().toString();
				visitInfo.visitor = userid;
				ArrayList<CellIDInfo> cellInfos = CellIDInfoManager.getCellInstance().getCellIDInfo(this);
				if (cellInfos != null && cellInfos.size() > 0) {
					// Takes the first cell with a non-negative id and stops. If no cell qualifies,
					// the cell fields keep the values already in visitInfo.
					for (int i = 0; i < cellInfos.size(); i++) {
						CellIDInfo aCell = cellInfos.get(i);
						if (aCell.cellId >= 0) {
							visitInfo.cellid = ""+aCell.cellId;
							visitInfo.mcc = aCell.mobileCountryCode;
							visitInfo.mnc = aCell.mobileNetworkCode;
							visitInfo.lac = ""+aCell.locationAreaCode;
							visitInfo.radioType = aCell.radioType;
							break;
						}
					}
				}else{
					visitInfo.cellid = "";
					visitInfo.mcc = "";
					visitInfo.mnc = "";
					visitInfo.lac = "";
					visitInfo.radioType = "";
				}
				visitInfo.os = "Android "+Build.VERSION.RELEASE;
				visitInfo.phoneModel = Global.getGlobal().getPhoneModel();
				// Photo names come from the photo widget at submit time.
				visitInfo.visit_pics = visit_plan_ctv.getPicName();
				// location is the latest fix from the listener or the map screen. Without one,
				// lc_type and both location strings are sent empty.
				if(location != null) {
					visitInfo.lc_type = "1";
					// Sent as "latitude,longitude", for example "31.2,121.5".
					visitInfo.visit_llc = location.getLatitude()+ ","
							+ location.getLongitude();
					visitInfo.visit_lla = location.getAddress() ;//地址
				}else{
					visitInfo.lc_type = "";
					visitInfo.visit_llc = "";
					visitInfo.visit_lla = "";
				}
				b=true;
			}
		}else{
			// Temporary mode checks the customer first; without a selected cmid, neither the photo
			// count nor the remarks are checked.
			if(cmid != null && !"".equals(cmid)){
				if (check_max_photo != null) {
					try {
						defaultphoto = Integer.parseInt(check_max_photo);
					} catch (Exception e) {
						defaultphoto = 5;
					}
				}
				if(visit_plan_ctv.getPicSize() > defaultphoto){ //照片一张都不能多
					tipsDialog(getResources().getString( R.string.visit_str_visitpic));
				}else if(cm_contactdetails_tv_remarks != null && "".equals(cm_contactdetails_tv_remarks.getText().toString())){
					tipsDialog(getResources().getString( R.string.visit_str_visitremarksnotnull));
				}else{
					// Type "2" marks a temporary visit; id and content are empty because there is
					// no plan.
					visitInfo.visit_type = "2";
					visitInfo.id = "";
					visitInfo.content = "";
					visitInfo.tenantId = check_tenantId;
					visitInfo.uploadHandler = check_uploadHandler;
					visitInfo.uploadDir = check_uploadDir;
					visitInfo.visit_log = cm_contactdetails_tv_remarks.getText().toString();
					visitInfo.customer = cmid;
					visitInfo.visitor = userid;
					ArrayList<CellIDInfo> cellInfos = CellIDInfoManager.getCellInstance().getCellIDInfo(this);
					if (cellInfos != null && cellInfos.size() > 0) {
						for (int i = 0; i < cellInfos.size(); i++) {
							CellIDInfo aCell = cellInfos.get(i);
							if (aCell.cellId >= 0) {
								visitInfo.cellid = ""+aCell.cellId;
								visitInfo.mcc = aCell.mobileCountryCode;
								visitInfo.mnc = aCell.mobileNetworkCode;
								visitInfo.lac = ""+aCell.locationAreaCode;
								visitInfo.radioType = aCell.radioType;
								break;
							}
						}
					}else{
						visitInfo.cellid = "";
						visitInfo.mcc = "";
						visitInfo.mnc = "";
						visitInfo.lac = "";
						visitInfo.radioType = "";
					}
					visitInfo.os = "Android "+Build.VERSION.RELEASE;
					visitInfo.phoneModel = Global.getGlobal().getPhoneModel();
					visitInfo.visit_pics = visit_plan_ctv.getPicName();
					if(location != null) {
						visitInfo.lc_type = "1";
						visitInfo.visit_llc = location.getLatitude()+ ","
								+ location.getLongitude();
						visitInfo.visit_lla = location.getAddress() ;//地址
					}else{
						visitInfo.lc_type = "";
						visitInfo.visit_llc = "";
						visitInfo.visit_lla = "";
					}
					b=true;
				}
			}else{
				tipsDialog(getResources().getString( R.string.visit_str_choosecustomer));
			}
		}
		return b;
	}
	
	/**
	 * Always creates a new dialog, so the field refers only to the latest one.
	 */
	private void showProgressDialog() {
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}
	
	private void dismissProgressDialog(){
		// The null check keeps this harmless when no dialog is showing.
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog=null;
		}
	}
	
	/**
	 * flag is true only after a successful save; then confirming also starts UpLoadService before
	 * the screen closes.
	 */
	private void submitVisitDialog(String message,final boolean flag){
		alertDialog = null;
		alertDialog = new MyAlertDialog(this, getResources().getString( R.string.visit_str_tip), message, MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
			@Override
			public void onClick(View view) {
				switch(view.getId()){
					case R.id.button3:
						alertDialog.dismiss();
						if(flag){
							Intent i = new Intent("android.intent.action.RUN");			
							i.setClass(VisitPlanActivity.this, UpLoadService.class);
							VisitPlanActivity.this.startService(i);
						}
						Intent intent = new Intent();
						// back() calls setResult again, so the result finally returned is 103 in
						// planned mode and RESULT_OK otherwise.
						VisitPlanActivity.this.setResult(103, intent);
						back();
						break;
				}
			}
		});
		alertDialog.show();
	}
	
	//提示信息弹出框
	private void tipsDialog(String message) {
		alertDialog = null;
		alertDialog = new MyAlertDialog(this, getResources().getString( R.string.visit_str_tip), message, MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
			@Override
			public void onClick(View view) {
				switch(view.getId()){
					case R.id.button3:
						alertDialog.dismiss();
						break;
				}
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Used for failed parameter or status requests; confirming closes the screen.
	 */
	private void wrongDialog(String message){
		alertDialog = null;
		alertDialog = new MyAlertDialog(this, getResources().getString( R.string.visit_str_tip), message, MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
			@Override
			public void onClick(View view) {
				switch(view.getId()){
					case R.id.button3:
						alertDialog.dismiss();
						back();
						break;
				}
			}
		});
		alertDialog.show();
	}
	
	//提示已经添加拜访
	private void visitTipsDialog(String message) {
		alertDialog = null;
		alertDialog = new MyAlertDialog(this, getResources().getString( R.string.visit_str_tip), message, MyAlertDialog.TYPE_TWO, new MyAlertDialog.MyAlertDialogListener() {
			@Override
			public void onClick(View view) {
				switch(view.getId()){
					case R.id.button2:
						alertDialog.dismiss();
						visit_plan_tv_visitcustomer.setText("");
						cmid = "";
						visit_plan_iv_visitcustomer.setImageResource(R.drawable.cm_customview_right_select); // 未选择
						visit_plan_iv_visitcustomer.setClickable(false);
						break;
					case R.id.button1:
						alertDialog.dismiss();
						break;
				}
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Every exit path goes through here, so the result code depends only on the mode: 103 for
	 * planned visits, RESULT_OK for temporary ones.
	 */
	private void back(){
		if(from.equals("visitmanager")){
			setResult(103);
		}else{
			setResult(RESULT_OK);
		}
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	@Override
	public void onBackPressed() {
		back();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The selection (101) and camera results are read only when resultCode is RESULT_OK.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if(requestCode == 101){
				// An empty or missing cmid leaves the screen unchanged. A valid one shows the
				// name, switches the icon to delete and starts the visit-status check (message 3).
				cmid = data.getStringExtra("cmid");
				if(cmid != null && !"".equals(cmid)){
					String name = data.getStringExtra("name");
					visit_plan_tv_visitcustomer.setText(name);
					visit_plan_iv_visitcustomer.setImageResource(R.drawable.cm_customview_right_delete); // 选择
					visit_plan_iv_visitcustomer.setClickable(true);
					// 请求是否拜访
					VisitReqCheckVisitStatusEvt visitReqCheckVisitStatusEvt = new VisitReqCheckVisitStatusEvt(auth_code,cmid);
					new VisitHttpThread(handler,visitReqCheckVisitStatusEvt).start();
				}
			}else if(requestCode==CMConfig.CM_REQUEST_CUSTOMVIEW_CAMERA) {
				// Reads the "dir" extra from the camera screen and passes it to the photo widget.
				photoDir = data.getExtras().getString("dir");
				if (visit_plan_ctv != null )
					visit_plan_ctv.setPhotos(photoDir);
			}
			break;
		default:
			break;
		}
		// Checked for any result code; a "removeList" of photo ids is removed from the widget.
		if(requestCode==203){
			ArrayList<String> removeIdList = data.getStringArrayListExtra("removeList");
			if(null != removeIdList)
					visit_plan_ctv.removeList(removeIdList);
		}
		// Matches the result code, not the request code, against the map screen's constant, then
		// rebuilds location from the returned extras.
		if (KaoQinMapActivity.RequestCode == resultCode) {
			// Missing coordinates default to 0 and a missing location type defaults to 0.
			double lat  = data.getDoubleExtra("latt", 0);
			double lnt  = data.getDoubleExtra("lntt", 0);
			String address= data.getStringExtra("addr");
			String  time= data.getStringExtra("loctime") ;
			int   loctype = data.getIntExtra("loctype", 0) ;
			location = new WqLocation();
			location.setLatitude(lat);
			location.setLongitude(lnt);
			location.setAddress(address);
			location.setLocTime(time);
			location.setLocType(loctype);
			
			cm_addcustomer_et_loc.setText(address
					+ "  >  ");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The fields below belong to location handling: isrunning stops overlapping requests, and
	 * freshtimes counts the starts so that successive requests alternate their mode.
	 */
	private WqLocationClient locationclient;
	private boolean isrunning = false;
	private int freshtimes = 0;
	private WqLocation location;

	private KaoQinLocationListener locationListener;
	
	/**
	 * A call made while a request is running is ignored. The listener clears isrunning on a result
	 * or a timeout.
	 */
	private void startGetLocation(){
		if(!isrunning){
			if(locationListener == null){
				locationListener = new KaoQinLocationListener();
			}
			if(locationclient == null){				
			
				locationclient = new WqLocationClient(locationListener);
			}
			// 交替使用两种定位方式
			if(freshtimes%2==0){
				locationclient.setBdOnly();
			}else{
				locationclient.setGdOnly();
			}
			locationclient.setTimeout(10000);
			// Both init and start run on every request, even when the client object is reused.
			locationclient.init(this);
			locationclient.start();
			freshtimes++;
			isrunning = true;
		}
		
	}
	private void stopGetLocation(){
		if(locationclient != null){
			locationclient.stop();
		}
		
		isrunning = false;
	}
	
	@Override
	protected void onDestroy() {
		// Releases the location client if one was created.
		if(locationclient != null){
			locationclient.destroy();
		}
		super.onDestroy();
	}
	
	private WqLocation sourceLocation;
	
	private ActionSheetDialog locSheet;
	
	/**
	 * Opens the map screen for result. Its reply is recognised in onActivityResult by the result
	 * code KaoQinMapActivity.RequestCode.
	 */
	private void startKaoQinMap() {
		Intent it = new Intent(this, KaoQinMapActivity.class);
		
		if(freshtimes ==0 &&sourceLocation != null){
		    location = new WqLocation(sourceLocation);
		}
		
		// Extras are sent only when latitude is above 1, so a fix at 0,0 or no fix at all opens
		// the map without a starting point.
		if(location != null && location.getLatitude() > 1){
			it.putExtra("addr_lat", location.getLatitude());
			it.putExtra("addr_lgt", location.getLongitude());
			it.putExtra("addr_addr", location.getAddress());
			it.putExtra("addr_time", location.getLocTime());
			it.putExtra("addr_type", location.getLocType());
			it.putExtra("addr_radius", location.getRadius());
		}
		
		this.startActivityForResult(it, KaoQinMapActivity.RequestCode);
		
	}
	
	/**
	 * Receives location callbacks. Each callback stops the client first, then updates the address
	 * view and the isrunning flag on the UI thread.
	 */
	class KaoQinLocationListener implements WqLocationListener{

		@Override
		public void OnReceivedLocation(final WqLocation wqLocation) {
			// Stopping here sets isrunning to false at once; the runnable sets it again after
			// updating the view.
			stopGetLocation();
			VisitPlanActivity.this.runOnUiThread(new Runnable(){

				@Override
				public void run() {
                  if(wqLocation != null){
                  	Log.i("获取到位置："+wqLocation.toString());
                  	// Copies the fix into the location field, so later address changes to
                  	// wqLocation do not reach the saved copy.
                  	location = new WqLocation(wqLocation);
                  	String addr = wqLocation.getAddress();
                  	if(addr != null && addr.length()>0){
                  		cm_addcustomer_et_loc.setText(addr +" > ");
                  	}else{
                  		cm_addcustomer_et_loc.setText("定位中......");
                  		// With no address in the fix, one is looked up from the coordinates. If
                  		// the lookup returns an empty string, "latitude,longitude" is shown
                  		// instead.
                  		String convertAddr = WqLocationUtil.getAddrBylatlng(wqLocation.getLatitude(), wqLocation.getLongitude());
                  		wqLocation.setAddress(convertAddr);
                  		
                  		String addr1;
                  		if (convertAddr.length() > 0) {
                  			addr1 = wqLocation.getAddress();
                  		} else {
                  			addr1 = String.format("%s,%s", wqLocation.getLatitude(), wqLocation.getLongitude());
                  		}
                  		
                  		cm_addcustomer_et_loc.setText(addr1 +" > ");
                  	}
                  }else{
                	  cm_addcustomer_et_loc.setText( getResources().getString( R.string.visit_str_positionfail));
                  }
                  isrunning = false;
				}
			});
			
		}

		@Override
		public void onTimeOut() {
			stopGetLocation();
			VisitPlanActivity.this.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					cm_addcustomer_et_loc.setText( getResources().getString( R.string.visit_str_positionfail));
					isrunning = false;
				}
			});
		}
		
	}

}
