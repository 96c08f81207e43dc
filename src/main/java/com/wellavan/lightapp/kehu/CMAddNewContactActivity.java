/*
 * Runs a form for entering a new contact of a customer and returns it to the calling activity. The
 * launch intent fills the customer id, the mode flag "comefrom" and preset name and phone. Gender,
 * main-contact flag and birthday come from three dialogs that are built once and write into text
 * views. On the right top-bar button, getAndCheckData validates the form and copies it into one
 * CMLinkmanInfo. In mode 0 that object is returned straight away; in mode 1 it is sent on a
 * CMHttpThread and the reply arrives through the Handler before the result dialog returns it.
 */
package com.wellavan.lightapp.kehu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.http.CMHttpThread;
import com.wellavan.lightapp.kehu.http.event.CMReqLinkmanSaveEvt;
import com.wellavan.lightapp.kehu.http.event.CMRspLinkmanSaveEvt;
import com.wellavan.lightapp.kehu.model.CMConfig;
import com.wellavan.lightapp.kehu.model.CMLinkmanInfo;
import com.wellavan.lightapp.kehu.util.RegexpUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CMAddNewContactActivity extends Activity implements View.OnClickListener,DatePickerDialog.OnDateSetListener {
	
	private ImageView cm_topbar_img_left;
	private TextView cm_topbar_tv_center;
	private TextView cm_topbar_tv_right;
	
	
	private RelativeLayout cm_addnewcontact_rl_gender;
	private RelativeLayout cm_addnewcontact_rl_birthday;
	
	private RelativeLayout cm_addnewcontact_rl_ismain;
	
	private TextView cm_addnewcontact_tv_ismain;
	
	private TextView cm_addnewcontact_tv_birthday;
	private TextView cm_addnewcontact_tv_gender;
	private EditText cm_addnewcontact_et_name;
	private EditText cm_addnewcontact_et_job;
	private EditText cm_addnewcontact_et_phone;
	private EditText cm_addnewcontact_et_tel;
	private EditText cm_addnewcontact_et_fax;
	private EditText cm_addnewcontact_et_email;
	private EditText cm_addnewcontact_et_remarks;
	
	
	/**
	 * Single contact object, created in initData, filled by getAndCheckData and returned to the
	 * caller with the id set in addCustomerDialog.
	 */
	private CMLinkmanInfo linkman;
	/**
	 * Shared by addCustomerDialog and tipsDialog; each call replaces it, so the button listener
	 * always dismisses the dialog shown last.
	 */
	private MyAlertDialog alertDialog;
	
	private Handler handler;
	private CustomDialog progressDialog;
	private String cmRspLinkmanSaveEvtCode;
	private String cmRspLinkmanSaveEvtMessage;
	
	private String cmId;
	/**
	 * Mode read from the intent, defaulting to 0: 0 keeps the contact local, 1 submits it to the
	 * server; other values set no button label and make the right button do nothing.
	 */
	private int comefrom  ;
	
	private DatePickerDialog datePickerDialog;   //日期
	private AlertDialog genderDialog;   //性别
	private ListView genderRadioListView;  //性别
	
	
	private AlertDialog ismainDialog;   //是否主联系人
	private ListView ismainRadioListView;  //是否主联系人
	
	public String gender[]={"男","女"};
	
	public String ismains[]={"否","是"};
	
	/**
	 * Set only by IsmainRadioOnClick; getAndCheckData turns it into "1" or "0".
	 */
	private boolean ismain=false;
	
	private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    
    private String name ="";
    private String phoneNumber ="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActivityUtil.setNoTitle(this);
		setContentView(R.layout.cm_layout_addnewcontact);
		// Order matters: getData must run before initView, which reads comefrom for the button
		// label, and initView before initData, which writes into the EditTexts it finds.
		getData();
		initHandler();
		initView();
		initData();
	}
	
	/**
	 * 获得传值
	 */
	private void getData(){
		Intent intent=getIntent();
		cmId=intent.getStringExtra("cmId");
		comefrom=intent.getIntExtra("comefrom", 0);
		name=intent.getStringExtra("name");
		phoneNumber=intent.getStringExtra("phoneNumber");
	}
	
	private void initHandler(){
		handler=new Handler(){
			// Reacts only to messages with what 5, whose obj must be a CMRspLinkmanSaveEvt; other
			// what values are ignored.
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 5:
					CMRspLinkmanSaveEvt cmRspLinkmanSaveEvt=(CMRspLinkmanSaveEvt)msg.obj;
					if(cmRspLinkmanSaveEvt.isValidResult()){
						cmRspLinkmanSaveEvtCode=cmRspLinkmanSaveEvt.code;
						cmRspLinkmanSaveEvtMessage=cmRspLinkmanSaveEvt.message;
						// Code "1" gives a dialog that returns the contact with the server id; any
						// other code shows the server message with id "0" and flag false, so only
						// the dialog closes and the form stays open.
						if(cmRspLinkmanSaveEvtCode!=null&&"1".equals(cmRspLinkmanSaveEvtCode)){
						  dismissProgressDialog();
						  addCustomerDialog(cmRspLinkmanSaveEvtMessage,cmRspLinkmanSaveEvt.id,true);
						}else{
							 dismissProgressDialog();
							addCustomerDialog(cmRspLinkmanSaveEvtMessage,"0",false);
						}
					}
					// Also reached when the result is not valid; no dialog is shown then, and a
					// second dismiss does nothing because the field was already nulled.
					dismissProgressDialog();
					break;
				}
			};
		};
	}
	
	
	private void initData() {
		// Both choice dialogs start with item 0 checked; the text views stay as laid out until the
		// user picks.
		GenderRadioOnClick genderradioOnClick=new GenderRadioOnClick(0);
		genderDialog= new AlertDialog.Builder(this)    
				.setTitle("选择性别")    
				.setSingleChoiceItems(gender,genderradioOnClick.getIndex() , genderradioOnClick) .create();
		genderRadioListView = genderDialog.getListView();
		
		
		IsmainRadioOnClick ismainradioOnClick=new IsmainRadioOnClick(0);
		ismainDialog= new AlertDialog.Builder(this)    
				.setTitle("是否主联系人")    
				.setSingleChoiceItems(ismains,ismainradioOnClick.getIndex() , ismainradioOnClick) .create();
		ismainRadioListView = ismainDialog.getListView();
		
		
		
		Calendar calendar = Calendar.getInstance(Locale.CHINA);   //日历对象
        Date myDate = new Date();                                 //获取当前日期Date对象
        calendar.setTime(myDate);                                 //为日历设置当前日期
        int year = calendar.get(Calendar.YEAR);                   //获取年
        int month = calendar.get(Calendar.MONTH);                 //获取月
        int day = calendar.get(Calendar.DAY_OF_MONTH);            //获取天
        // The picker opens on today's date; its result reaches onDateSet through this activity as
        // listener.
        datePickerDialog=new DatePickerDialog(this, this, year, month, day);
		
        linkman=new CMLinkmanInfo();
        
        // Name and phone may be null if the intent lacked those extras.
        cm_addnewcontact_et_name.setText(name);
        cm_addnewcontact_et_phone.setText(phoneNumber);
        
	}


	private void initView(){
		cm_topbar_img_left=(ImageView)findViewById(R.id.cm_topbar_img_left);
		cm_topbar_img_left.setOnClickListener(this);
		cm_topbar_tv_center=(TextView)findViewById(R.id.cm_topbar_tv_center);
		cm_topbar_tv_right=(TextView)findViewById(R.id.cm_topbar_tv_right);
		cm_topbar_tv_center.setText(R.string.cm_str_addnewcontact);
		if(comefrom==0){
			cm_topbar_tv_right.setText(R.string.cm_str_save);
		}else if(comefrom==1){
			cm_topbar_tv_right.setText(R.string.cm_str_submit);
		}
		
		cm_topbar_tv_right.setOnClickListener(this);
		
		cm_addnewcontact_et_name=(EditText)findViewById(R.id.cm_addnewcontact_et_name);
		cm_addnewcontact_et_job=(EditText)findViewById(R.id.cm_addnewcontact_et_job);
		cm_addnewcontact_et_phone=(EditText)findViewById(R.id.cm_addnewcontact_et_phone);
		cm_addnewcontact_et_tel=(EditText)findViewById(R.id.cm_addnewcontact_et_tel);
		cm_addnewcontact_et_fax=(EditText)findViewById(R.id.cm_addnewcontact_et_fax);
		cm_addnewcontact_et_email=(EditText)findViewById(R.id.cm_addnewcontact_et_email);
		cm_addnewcontact_et_remarks=(EditText)findViewById(R.id.cm_addnewcontact_et_remarks);
		
		cm_addnewcontact_tv_ismain=(TextView)findViewById(R.id.cm_addnewcontact_tv_ismain);
		
		cm_addnewcontact_tv_birthday=(TextView)findViewById(R.id.cm_addnewcontact_tv_birthday);
		
		cm_addnewcontact_tv_gender=(TextView)findViewById(R.id.cm_addnewcontact_tv_gender);
		
		cm_addnewcontact_rl_gender=(RelativeLayout)findViewById(R.id.cm_addnewcontact_rl_gender);
		cm_addnewcontact_rl_gender.setOnClickListener(this);
		
		cm_addnewcontact_rl_birthday=(RelativeLayout)findViewById(R.id.cm_addnewcontact_rl_birthday);
		cm_addnewcontact_rl_birthday.setOnClickListener(this);
		
		cm_addnewcontact_rl_ismain=(RelativeLayout)findViewById(R.id.cm_addnewcontact_rl_ismain);
		cm_addnewcontact_rl_ismain.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cm_addnewcontact_rl_ismain:   //是否主联系人
			ismainDialog.show();
			break;
		case R.id.cm_addnewcontact_rl_gender:   //性别
			genderDialog.show();
			break;
		case R.id.cm_addnewcontact_rl_birthday:   //生日
			datePickerDialog.show();
			break;
		case R.id.cm_topbar_img_left:
			back();
			break;
		case R.id.cm_topbar_tv_right:
			// Mode 0 skips the network: a success dialog with an empty id returns the contact to
			// the caller.
			if(comefrom==0){
				   if(getAndCheckData()){
						//本地
						addCustomerDialog("保存成功","",true);
					}	
			   }else if(comefrom==1){
				   if(getAndCheckData()){
					    		showProgressDialog();
					    		// The request uses the token stored under the "_token" preference,
					    		// empty if absent; the progress dialog stays until the Handler
					    		// gets a reply.
					    		String auth_code = ActivityUtil.getPreference(this, "_token", "");
								CMReqLinkmanSaveEvt  cmReqLinkmanSaveEvt=new CMReqLinkmanSaveEvt(auth_code, linkman);
								CMHttpThread cthread = new CMHttpThread(handler, cmReqLinkmanSaveEvt);
								cthread.start();
					   }
			   }
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 获取控件内容,并检查数据
	 */
	private boolean getAndCheckData() {
		boolean valid = false;
		// Checks run in order and stop at the first failure, which shows a tips dialog and returns
		// false with linkman unchanged.
		if (cm_addnewcontact_et_name != null
				&& "".equals(cm_addnewcontact_et_name.getText().toString())) {
			tipsDialog("联系人姓名不能为空");
		}else if (!RegexpUtils.validateEmail(cm_addnewcontact_et_email.getText().toString())) {
			tipsDialog("邮箱格式不正确");
		}else {
			linkman.name=cm_addnewcontact_et_name.getText().toString();
			if(ismain){
				linkman.is_main="1";
			}else{
				linkman.is_main="0";
			}
			
			linkman.job=cm_addnewcontact_et_job.getText().toString();
			linkman.mobile=cm_addnewcontact_et_phone.getText().toString();
			linkman.tel=cm_addnewcontact_et_tel.getText().toString();
			// Gender and birthday are read from their text views, so they hold whatever those
			// views show if the user never chose a value.
			linkman.sex=cm_addnewcontact_tv_gender.getText().toString();
			linkman.birthday=cm_addnewcontact_tv_birthday.getText().toString();
			linkman.fax=cm_addnewcontact_et_fax.getText().toString();
			linkman.email=cm_addnewcontact_et_email.getText().toString();
			linkman.remarks=cm_addnewcontact_et_remarks.getText().toString();
			// Links the contact to the customer id passed in the intent.
			linkman.customerId=cmId;
			valid=true;
		}
		return valid;
	}
	
	/**
	 * 返回键
	 */
	private void back() {
		// overridePendingTransition is called after finish so the slide animation applies to this
		// exit.
		finish();
		overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_right_out);
	}

	/**
	 * 键盘事件
	 */
	public void onBackPressed() {
		// Replaces the default back handling without calling super, so the back key always leaves
		// through the slide animation.
		back();
	}
	
	private void showProgressDialog() {
		progressDialog = new CustomDialog(this);
		progressDialog.setMessage("");
		progressDialog.show(false);
	}
	
	private void dismissProgressDialog() {
		// Nulling the field makes repeated calls, as from the Handler and onDestroy, harmless.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog=null;
		}
	}

	@Override
	protected void onDestroy() {
		// Dismisses a still-open progress dialog so it does not outlive the activity's window.
		dismissProgressDialog();
		super.onDestroy();
	}
	//弹框
		private void addCustomerDialog(final  String message,final String id ,final boolean flag){
			alertDialog = new MyAlertDialog(this, "提示", message, MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.button3:
						if(flag){
							alertDialog.dismiss();
							Intent intent=new Intent();
							Bundle bundle=new Bundle();
							linkman.id=id;
							bundle.putSerializable("linkman", linkman);
							intent.putExtras(bundle);
							setResult(CMConfig.CM_RESULT_CONTACT_FROM_ADDNEWCONTACT, intent);
							finish();
							overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
						}else{
							alertDialog.dismiss();
						}
						break;
					default:
						break;
					}	
					
				}
			});
			alertDialog.show();
		}
		
		/**
		 * Message-only dialog used for validation errors; its button just closes it.
		 */
		private void tipsDialog(String message) {
			alertDialog = new MyAlertDialog(this, "提示", message, MyAlertDialog.TYPE_ONE, new MyAlertDialog.MyAlertDialogListener() {
				
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.button3:
						alertDialog.dismiss();
						break;
					default:
						break;
					}	
					
				}
			});
			alertDialog.show();
		}
		
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			mYear = year;
            // DatePicker months are zero-based, so monthOfYear 0 becomes 1; there is no zero
            // padding, so day 5 of that month shows as "<year>-1-5".
            mMonth = monthOfYear+1;
            mDay = dayOfMonth;
            cm_addnewcontact_tv_birthday.setText(mYear+"-"+mMonth+"-"+mDay);
		}
	
	// 性别
		class GenderRadioOnClick implements DialogInterface.OnClickListener {
			/**
			 * Last chosen row; onClick writes gender[index] into the gender text view.
			 */
			private int index;

			public GenderRadioOnClick(int index) {
				this.index = index;
			}

			public void setIndex(int index) {
				this.index = index;
			}

			public int getIndex() {
				return index;
			}

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				 setIndex(whichButton);
				 cm_addnewcontact_tv_gender.setText(gender[index]);
				dialog.dismiss();
			}
		}
		
		// 是否主联系人
		class IsmainRadioOnClick implements DialogInterface.OnClickListener {
			private int index;

			public IsmainRadioOnClick(int index) {
				this.index = index;
			}

			public void setIndex(int index) {
				this.index = index;
			}

			public int getIndex() {
				return index;
			}

			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				 setIndex(whichButton);
				 cm_addnewcontact_tv_ismain.setText(ismains[index]);
				 // Row 0 maps to not main and row 1 to main, matching the order of ismains.
				 switch (index) {
				case 0:
					ismain=false;
					break;
				case 1:
					ismain=true;
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		}



}
