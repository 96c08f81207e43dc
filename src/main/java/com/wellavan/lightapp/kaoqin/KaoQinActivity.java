/*
 * Shows up to three attendance slots, each with a check-in and a check-out row, and records a
 * check-in or check-out for whichever row the user taps. onCreate sends a settings request through
 * KQHttpThread. The handler then passes the reply to handlerKqParam, which lays out the rows from
 * the returned KqParam and KqResult and stores the slot times in TiXingSettingInfo. A tap sets
 * locrequest and rg_type and starts a location fix, alternating setBdOnly and setGdOnly for two
 * tries. jumpToNextStep then judges the fix through KaoQinUtil and either submits with
 * kutil.tosubmit or opens KaoQinPhotoActivity. A successful save, or result code 2000 from the
 * photo page, makes handlerUIAfterSave mark the row selected by locrequest as done.
 */
package com.wellavan.lightapp.kaoqin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kaoqin.http.KQHttpThread;
import com.wellavan.lightapp.kaoqin.http.KQReqEvent;
import com.wellavan.lightapp.kaoqin.http.KQReqParamEvt;
import com.wellavan.lightapp.kaoqin.http.KQRspParamEvt;
import com.wellavan.lightapp.kaoqin.http.KQRspResultSaveEvt;
import com.wellavan.lightapp.kaoqin.http.KqParam;
import com.wellavan.lightapp.kaoqin.http.KqPoint;
import com.wellavan.lightapp.kaoqin.http.KqResult;
import com.wellavan.lightapp.loc.LocationStateUtil;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.view.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Implements OnClickListener so that handlerKqParam can register the activity itself on every row
 * that is not yet done; onClick tells the rows apart by view id.
 */
public class KaoQinActivity extends Activity implements OnClickListener {
	
	/**
	 * Record types handed to kutil.tosubmit and KaoQinPhotoActivity, one per row, set in onClick:
	 * checkin1=1, checkout1=2, checkin2=3, checkout2=4, checkin3=5, checkout3=6.
	 */
	protected static final int RG_TYPE_ONE=1;
	protected static final int RG_TYPE_TWO=2;
	protected static final int RG_TYPE_THREE=3;
	protected static final int RG_TYPE_FOUR=4;
	protected static final int RG_TYPE_FIVE=5;
	protected static final int RG_TYPE_SIX=6;
	
	/**
	 * Tappable rows; handlerKqParam makes them clickable only while their record is missing, and
	 * handlerUIAfterSave disables them after a save.
	 */
	private RelativeLayout kaoqin_checkin1;
	private RelativeLayout kaoqin_checkout1;
	private RelativeLayout kaoqin_checkin2;
	private RelativeLayout kaoqin_checkout2;
	
	private RelativeLayout kaoqin_checkin3;
	private RelativeLayout kaoqin_checkout3;
	
	/**
	 * Containers for the three slots, each hidden by handlerKqParam when its on or off time is
	 * missing or too short.
	 */
	private LinearLayout kqLay1;
	private LinearLayout kqLay2;
	private LinearLayout kqLay3;
	
	
	
	/**
	 * Status icons, switched between check_ok and check_cancel.
	 */
	private ImageView checkin1;
	private ImageView checkout1;
	private ImageView checkin2;
	private ImageView checkout2;
	private ImageView checkin3;
	private ImageView checkout3;
	
	
	//上午签到是否成功
	private boolean isCheckIn1=false;
	//下午签到是否成功
	private boolean isCheckIn2=false;
	
	//第三次签到是否成功
	private boolean isCheckIn3=false;
	
	/**
	 * Judges a location against the slot time and submits the record; its results come back to
	 * this activity through handler.
	 */
	private KaoQinUtil kutil;
	
	/**
	 * Receives KQ_REQ_PARAM and KQ_REQ_SAVE replies; it must exist before getKaParam starts its
	 * thread.
	 */
	private Handler handler;
	/**
	 * Kept only while showing, so showProgressDialog never stacks a second spinner.
	 */
	private CustomDialog progressDialog;
	/**
	 * Last fix used for the current tap; onClick sets it to null, and the location listener or
	 * onActivityResult fills it in. handlerUIAfterSave reads its time text, so it must be set
	 * before a save completes.
	 */
	private WqLocation location;
	/**
	 * Record type of the row currently being processed, read by every submit and by the photo
	 * page.
	 */
	private int rg_type;
	/**
	 * rg_id returned by the last successful save, from either the save reply or the photo page.
	 */
	private String save_rg_id="";
	/**
	 * Attendance settings from the server; it is null until the KQ_REQ_PARAM reply arrives, and
	 * jumpToNextStep and the listener dereference it.
	 */
	private KqParam kp;
	/**
	 * Today's existing records, whose rg_id is filled from save_rg_id when it is empty.
	 */
	private KqResult kr;
	/**
	 * One shared field for every confirm dialog. The location listener checks whether it is
	 * showing, so that it does not open a second prompt on top of it.
	 */
	private ConfirmDialog dialog;
	private AlertDialog ad;
	/**
	 * Attendance point matched by jumpToNextStep, or null when the returned index is negative; the
	 * save-failure retry resubmits with it.
	 */
	private KqPoint point;
	/**
	 * 当前打卡请求对应的控件id
	 */
	private long locrequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The calls must run in this order: views are looked up before handlerKqParam uses them,
		// and handler is built before getKaParam starts the thread that posts to it.
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.wq_kaoqin_main);
		initTopBarView();
		initKqView();
		kutil=new KaoQinUtil();
		initKqHandler();
		getKaParam();
		
		//显示模拟位置提示
		LocationStateUtil.showMockLocationInfo(KaoQinActivity.this);
	}
	
	/**
	 * 初始化顶端布局组件
	 */
	private void initTopBarView()
	{
		TextView back=(TextView)findViewById(R.id.wq_kaoqin_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Shares onBack with the system back key, so both paths refresh the check
				// notifications before finishing.
				onBack();
			}
		});
		TextView tv=(TextView)findViewById(R.id.wq_kaoqin_info);
		tv.setText(R.string.wq_kaoqin_daka);
		TextView kq_right= (TextView)findViewById(R.id.wq_kaoqin_right);
		kq_right.setText(R.string.wq_kaoqin_tixing);
		kq_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the reminder screen, which works from the TiXingSettingInfo that
				// handlerKqParam writes.
				Intent it=new Intent(KaoQinActivity.this,TiXingActivity.class);
				startActivity(it);
			}
		});
	}
	
	/**
	 * 初始化签到考勤相关的view
	 */
	private void initKqView()
	{
		// Only caches the views; visibility, clickability and listeners are set later by
		// handlerKqParam, once the settings arrive.
		kqLay1=(LinearLayout)findViewById(R.id.kaoqin_lay1);
		kqLay2=(LinearLayout)findViewById(R.id.kaoqin_lay2);
		kqLay3=(LinearLayout)findViewById(R.id.kaoqin_lay3);
		
		kaoqin_checkin1=(RelativeLayout)findViewById(R.id.wq_kaoqin_checkin1);
		kaoqin_checkout1=(RelativeLayout)findViewById(R.id.wq_kaoqin_checkout1);
		kaoqin_checkin2=(RelativeLayout)findViewById(R.id.wq_kaoqin_checkin2);
		kaoqin_checkout2=(RelativeLayout)findViewById(R.id.wq_kaoqin_checkout2);
		
		kaoqin_checkin3=(RelativeLayout)findViewById(R.id.wq_kaoqin_checkin3);
		kaoqin_checkout3=(RelativeLayout)findViewById(R.id.wq_kaoqin_checkout3);

		
		checkin1=(ImageView)findViewById(R.id.wq_kaoqin_checkin1_img);
		checkout1=(ImageView)findViewById(R.id.wq_kaoqin_checkout1_img);
		checkin2=(ImageView)findViewById(R.id.wq_kaoqin_checkin2_img);
		checkout2=(ImageView)findViewById(R.id.wq_kaoqin_checkout2_img);
		
		checkin3=(ImageView)findViewById(R.id.wq_kaoqin_checkin3_img);
		checkout3=(ImageView)findViewById(R.id.wq_kaoqin_checkout3_img);
		
	}
	
	private void initKqHandler()
	{
		handler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				// Both request kinds are dismissed as soon as a reply comes in, whatever its
				// outcome.
				switch (msg.what) {
				case KQReqEvent.KQ_REQ_PARAM:
				{
					dismissProgressDialog();
					// An invalid or unparsed reply shows the retry toast and leaves every row
					// hidden or unbound, because handlerKqParam never runs.
					KQRspParamEvt getParamEvt=(KQRspParamEvt)msg.obj;
					if(getParamEvt.isValidResult())
					{
						KQRspParamEvt param=(KQRspParamEvt) msg.obj;
						// A code of "0" means the server refused the settings; its message is
						// shown, or a default text if the message is empty. Any other code,
						// including null, goes on to handlerKqParam.
						if(param.code!=null&&"0".equalsIgnoreCase(param.code))
						{
							String message="";
							if(param.message!=null&&param.message.length()>0)
							{
								message=param.message;
							}else{
								message="获取考勤设置失败,请联系管理员!";
							}
							Toast.makeText(KaoQinActivity.this, message, Toast.LENGTH_SHORT).show();
						}else{
							handlerKqParam(param);
						}
					}else{
						Toast.makeText(KaoQinActivity.this, "获取考勤设置失败,请关闭当前页面并重试!", Toast.LENGTH_SHORT).show();
					}
				}
					break;
				case KQReqEvent.KQ_REQ_SAVE:
				{
					dismissProgressDialog();
					KQRspResultSaveEvt saveRspEvt=(KQRspResultSaveEvt)msg.obj;
					// Counts as success only when the reply is valid and status equals "1";
					// everything else opens the failure dialog.
					if(saveRspEvt.isValidResult()&&"1".equals(saveRspEvt.status))
					{
						Toast.makeText(KaoQinActivity.this, "提交考勤数据成功!", Toast.LENGTH_SHORT).show();
						
						// Marks the row given by locrequest as done, which uses the location field
						// that was current when the submit was made.
						handlerUIAfterSave();
						
						save_rg_id=saveRspEvt.getRgId();
						// Copies the new id into kr only when kr.rg_id is an empty string; a null
						// or non-empty rg_id is left alone.
						if(kr!=null&&kr.rg_id!=null&&kr.rg_id.length()==0)
						{
							kr.rg_id=save_rg_id;
						}
					}else{
						
						dialog=new ConfirmDialog(KaoQinActivity.this,R.style.ConfirmDialogStyle,R.layout.wq_confirm_dialog);
						dialog.setTitle("提示");
						if(saveRspEvt.msg!=null&&saveRspEvt.msg.length()>0)
						{
							dialog.setMessage("提交考勤数据失败，原因:"+saveRspEvt.msg);
						}else{
							dialog.setMessage("提交考勤数据失败，请确定网络正常");
						}
						// The cancel-side button carries the resubmit action. It reuses the
						// current point, rg_type, kp, location and kr fields, so changing them
						// between the failure and the retry changes what is sent.
						dialog.setCancelTextAndOnClickListener("再次提交", new OnClickListener() {

							@Override
							public void onClick(View view) {
								dialog.dismiss();
								showProgressDialog();
								// The retry submits with the point matched in jumpToNextStep.
								kutil.tosubmit(KaoQinActivity.this, point, rg_type, kp, location, handler,kr);
							}
						});
						dialog.setConfirmTextAndOnClickListener("取消提交", new OnClickListener() {
							
							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
						});
						dialog.show();
					}
					
				}
					break;
				// Message code 3 only closes the progress dialog.
				case 3:
					dismissProgressDialog();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * 考勤保存成功后，处理当前界面 某些UI的更新操作
	 * 
	 */
	private void handlerUIAfterSave()
	{
		// Reached after a save, either from the server reply or from the photo page's result. The
		// branch is chosen by locrequest; each one hides the arrow, shows the time, sets check_ok,
		// disables the row and records the full time string in TiXingSettingInfo. Check-in
		// branches also set their isCheckIn flag, which turns off the check-out confirmation
		// prompt.
		if(locrequest==R.id.wq_kaoqin_checkin1)
		{
			//上午签到时间
			isCheckIn1=true;
			ImageView ca=(ImageView)findViewById(R.id.wq_kaoqin_checkin1_arrowimg);
			ca.setVisibility(View.GONE);
			
			TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkin1_timeinfo);
			tv.setVisibility(View.VISIBLE);
			// The time shown is the last 8 characters cut to the first 5; for example "...
			// 08:31:45" gives "08:31:45", then "08:31". The string must be at least 8 characters
			// long.
			String tt=location.getLocTime();
			tt=tt.substring(location.getLocTime().length()-8);
			tt=tt.substring(0, 5);
			tv.setText(tt);
			
			checkin1.setImageResource(R.drawable.check_ok);
			kaoqin_checkin1.setClickable(false);
			
			// Read fresh, changed and written back, so the reminder settings record today's
			// check-in time.
			TiXingSettingInfo sinfo=TiXingSettingInfo.readFromPerference(KaoQinActivity.this);
			sinfo.checkedin1=location.getLocTime();
			sinfo.writeToPerference(KaoQinActivity.this);
		}
		else if(locrequest==R.id.wq_kaoqin_checkout1)
		{
			//上午签退时间
			checkout1.setImageResource(R.drawable.check_ok);
			
			ImageView ca=(ImageView)findViewById(R.id.wq_kaoqin_checkout1_arrowimg);
			ca.setVisibility(View.GONE);
			
			TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkout1_timeinfo);
			tv.setVisibility(View.VISIBLE);
			String ot=location.getLocTime();
			ot=ot.substring(location.getLocTime().length()-8);
			ot=ot.substring(0, 5);
			tv.setText(ot);
			
			kaoqin_checkout1.setClickable(false);
			
			TiXingSettingInfo sinfo=TiXingSettingInfo.readFromPerference(KaoQinActivity.this);
			sinfo.checkedout1=location.getLocTime();
			sinfo.writeToPerference(KaoQinActivity.this);
		}
		else if(locrequest==R.id.wq_kaoqin_checkin2)
		{
			//下午签到时间
			String status=location.getLocTime().substring(location.getLocTime().length()-8);
			
			checkin2.setImageResource(R.drawable.check_ok);
			
			isCheckIn2=true;
			
			ImageView ca=(ImageView)findViewById(R.id.wq_kaoqin_checkin2_arrowimg);
			ca.setVisibility(View.GONE);
			
			TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkin2_timeinfo);
			tv.setVisibility(View.VISIBLE);
			String t2=location.getLocTime();
			t2=t2.substring(location.getLocTime().length()-8);
			t2=t2.substring(0, 5);
			tv.setText(t2);
			
			kaoqin_checkin2.setClickable(false);
			
			
			TiXingSettingInfo sinfo=TiXingSettingInfo.readFromPerference(KaoQinActivity.this);
			sinfo.checkedin2=location.getLocTime();
			sinfo.writeToPerference(KaoQinActivity.this);
		}else if(locrequest==R.id.wq_kaoqin_checkout2)
		{
			//下午签退时间
			String status=location.getLocTime().substring(location.getLocTime().length()-8);
			
			checkout2.setImageResource(R.drawable.check_ok);			
			
			ImageView ca=(ImageView)findViewById(R.id.wq_kaoqin_checkout2_arrowimg);
			ca.setVisibility(View.GONE);
			
			TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkout2_timeinfo);
			tv.setVisibility(View.VISIBLE);
			String o2=location.getLocTime();
			o2=o2.substring(location.getLocTime().length()-8);
			o2=o2.substring(0, 5);
			tv.setText(o2);
			
			kaoqin_checkout2.setClickable(false);
			
			TiXingSettingInfo sinfo=TiXingSettingInfo.readFromPerference(KaoQinActivity.this);
			sinfo.checkedout2=location.getLocTime();
			sinfo.writeToPerference(KaoQinActivity.this);
		}
		else if(locrequest==R.id.wq_kaoqin_checkin3)
		{
			//第三时段签到时间
			String status=location.getLocTime().substring(location.getLocTime().length()-8);
			
			checkin3.setImageResource(R.drawable.check_ok);
			
			isCheckIn3=true;
			
			
			ImageView ca=(ImageView)findViewById(R.id.wq_kaoqin_checkin3_arrowimg);
			ca.setVisibility(View.GONE);
			
			TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkin3_timeinfo);
			tv.setVisibility(View.VISIBLE);
			String t3=location.getLocTime();
			t3=t3.substring(location.getLocTime().length()-8);
			t3=t3.substring(0, 5);
			tv.setText(t3);
			
			kaoqin_checkin3.setClickable(false);
			
			
			TiXingSettingInfo sinfo=TiXingSettingInfo.readFromPerference(KaoQinActivity.this);
			sinfo.checkedin3=location.getLocTime();
			sinfo.writeToPerference(KaoQinActivity.this);
		}else if(locrequest==R.id.wq_kaoqin_checkout3)
		{
			//第三时段签退时间
			String status=location.getLocTime().substring(location.getLocTime().length()-8);
			
			checkout3.setImageResource(R.drawable.check_ok);			
			
			ImageView ca=(ImageView)findViewById(R.id.wq_kaoqin_checkout3_arrowimg);
			ca.setVisibility(View.GONE);
			
			TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkout3_timeinfo);
			tv.setVisibility(View.VISIBLE);
			String o3=location.getLocTime();
			o3=o3.substring(location.getLocTime().length()-8);
			o3=o3.substring(0, 5);
			tv.setText(o3);
			
			kaoqin_checkout3.setClickable(false);
			
			TiXingSettingInfo sinfo=TiXingSettingInfo.readFromPerference(KaoQinActivity.this);
			sinfo.checkedout3=location.getLocTime();
			sinfo.writeToPerference(KaoQinActivity.this);
		}
	}
	
	/**
	 * 获取获勤设置参数
	 */
	private void getKaParam()
	{
		// Sends the stored "_token" preference, with an empty default, as the auth code. The
		// spinner stays up until the handler gets KQ_REQ_PARAM.
		String auth_code = ActivityUtil.getPreference(KaoQinActivity.this, "_token", "");
		showProgressDialog();
		KQReqParamEvt kqevent = new KQReqParamEvt(auth_code, null);
		KQHttpThread th = new KQHttpThread(handler, kqevent);
		th.start();
	}
	
	/**
	 * 考勤参数返回参数后的处理
	 * @param param
	 */
	private void handlerKqParam(KQRspParamEvt param)
	{
		// Stores the slot times and today's records in kp and kr, then rebuilds the row UI and the
		// reminder settings from them.
		kp=param.getKqParam();
		//保存签到设置
		TiXingSettingInfo setinfo=TiXingSettingInfo.readFromPerference(KaoQinActivity.this);
		setinfo.checkin1=kp.first_on_time;
		setinfo.checkout1=kp.first_off_time;
		setinfo.checkin2=kp.second_on_time;
		setinfo.checkout2=kp.second_off_time;
		setinfo.checkin3=kp.third_on_time;
		setinfo.checkout3=kp.third_off_time;
		//set today not checked in or checkout by default
		setinfo.checkedin1="";
		setinfo.checkedout1="";
		setinfo.checkedin2="";
		setinfo.checkedout2="";
		setinfo.checkedin3 = "";
		setinfo.checkedout3 = "";
		//当天日期
		Date dt = Calendar.getInstance().getTime();
		// Today's date as yyyy-MM-dd is added in front of the server's time-only records, so they
		// match the full date-time strings that handlerUIAfterSave saves.
		SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd");
		String dyear = formater.format(dt);
		
		
		kr=param.getKqResult();
		// A slot is shown only when both times are longer than 3 characters. Cutting the last 3
		// characters trims seconds, so "08:30:00" shows as "08:30". Slots 2 and 3 below follow the
		// same rules.
		if(kp.first_on_time!=null&&kp.first_on_time.length()>3&&kp.first_off_time!=null&&kp.first_off_time.length()>3){
			kqLay1.setVisibility(View.VISIBLE);
			
			TextView checktime = (TextView) findViewById(R.id.wq_laoqin_check1_checktime);
			String ontime = kp.first_on_time.substring(0, kp.first_on_time.length()-3);
			String offtime = kp.first_off_time.substring(0, kp.first_off_time.length()-3);
			checktime.setText(ontime+" - "+offtime);
			// A record longer than 1 character counts as done; its first 5 characters are shown,
			// for example "08:31:05" becomes "08:31".
			if(kr.f_on_rg!=null&&kr.f_on_rg.length()>1)
			{
				checkin1.setImageResource(R.drawable.check_ok);
				isCheckIn1=true;
				((ImageView)findViewById(R.id.wq_kaoqin_checkin1_arrowimg)).setVisibility(View.GONE);
				
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkin1_timeinfo);
				tv.setVisibility(View.VISIBLE);
				tv.setText(kr.f_on_rg.substring(0, 5));
				
				kaoqin_checkin1.setClickable(false);
				setinfo.checkedin1 = dyear+" "+kr.f_on_rg;
			}else{
				checkin1.setImageResource(R.drawable.check_cancel);	
				isCheckIn1=false;
				((ImageView)findViewById(R.id.wq_kaoqin_checkin1_arrowimg)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.wq_kaoqin_checkin1_timeinfo)).setVisibility(View.GONE);
				kaoqin_checkin1.setClickable(true);
				// Only rows without a record get this activity as click listener; done rows are
				// also set non-clickable.
				kaoqin_checkin1.setOnClickListener(this);
			}
			
			if(kr.f_off_rg!=null&&kr.f_off_rg.length()>1)
			{
				checkout1.setImageResource(R.drawable.check_ok);
				((ImageView)findViewById(R.id.wq_kaoqin_checkout1_arrowimg)).setVisibility(View.GONE);
				
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkout1_timeinfo);
				tv.setVisibility(View.VISIBLE);
				tv.setText(kr.f_off_rg.substring(0, 5));
				
				kaoqin_checkout1.setClickable(false);
				setinfo.checkedout1 = dyear+" "+kr.f_off_rg;
			}else{
				checkout1.setImageResource(R.drawable.check_cancel);
				((ImageView)findViewById(R.id.wq_kaoqin_checkout1_arrowimg)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.wq_kaoqin_checkout1_timeinfo)).setVisibility(View.GONE);
				kaoqin_checkout1.setClickable(true);
				kaoqin_checkout1.setOnClickListener(this);
			}
		}else{
			kqLay1.setVisibility(View.GONE);
		}
		
		if(kp.second_on_time!=null&&kp.second_on_time.length()>3&&kp.second_off_time!=null&&kp.second_off_time.length()>3){
			kqLay2.setVisibility(View.VISIBLE);
			
			TextView checktime = (TextView) findViewById(R.id.wq_laoqin_check2_checktime);
			String ontime = kp.second_on_time.substring(0, kp.second_on_time.length()-3);
			String offtime = kp.second_off_time.substring(0, kp.second_off_time.length()-3);
			checktime.setText(ontime+" - "+offtime);
			if(kr.s_on_rg!=null&&kr.s_on_rg.length()>1)
			{
				checkin2.setImageResource(R.drawable.check_ok);
				
				isCheckIn2=true;
				
				((ImageView)findViewById(R.id.wq_kaoqin_checkin2_arrowimg)).setVisibility(View.GONE);
				
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkin2_timeinfo);
				tv.setVisibility(View.VISIBLE);
				tv.setText(kr.s_on_rg.substring(0, 5));
				
				kaoqin_checkin2.setClickable(false);
				setinfo.checkedin2 = dyear+" "+kr.s_on_rg;
			}else{
				checkin2.setImageResource(R.drawable.check_cancel);
				isCheckIn2=false;
				((ImageView)findViewById(R.id.wq_kaoqin_checkin2_arrowimg)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.wq_kaoqin_checkin2_timeinfo)).setVisibility(View.GONE);
				kaoqin_checkin2.setClickable(true);
				kaoqin_checkin2.setOnClickListener(this);
			}
			
			if(kr.s_off_rg!=null&&kr.s_off_rg.length()>1)
			{
				checkout2.setImageResource(R.drawable.check_ok);
				
				((ImageView)findViewById(R.id.wq_kaoqin_checkout2_arrowimg)).setVisibility(View.GONE);
				
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkout2_timeinfo);
				tv.setVisibility(View.VISIBLE);
				tv.setText(kr.s_off_rg.substring(0, 5));
				
				kaoqin_checkout2.setClickable(false);
				setinfo.checkedout2 = dyear+" "+kr.s_off_rg;
			}else{
				checkout2.setImageResource(R.drawable.check_cancel);
				((ImageView)findViewById(R.id.wq_kaoqin_checkout2_arrowimg)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.wq_kaoqin_checkout2_timeinfo)).setVisibility(View.GONE);
				kaoqin_checkout2.setClickable(true);
				kaoqin_checkout2.setOnClickListener(this);
			}
		}else{
			kqLay2.setVisibility(View.GONE);
		}
		
		
		if(kp.third_on_time!=null&&kp.third_on_time.length()>3&&kp.third_off_time!=null&&kp.third_off_time.length()>3){
			kqLay3.setVisibility(View.VISIBLE);
			
			TextView checktime = (TextView) findViewById(R.id.wq_laoqin_check3_checktime);
			String ontime = kp.third_on_time.substring(0, kp.third_on_time.length()-3);
			String offtime = kp.third_off_time.substring(0, kp.third_off_time.length()-3);
			checktime.setText(ontime+" - "+offtime);
			if(kr.t_on_rg!=null&&kr.t_on_rg.length()>1)
			{
				checkin3.setImageResource(R.drawable.check_ok);
				
				isCheckIn3=true;
				
				((ImageView)findViewById(R.id.wq_kaoqin_checkin3_arrowimg)).setVisibility(View.GONE);
				
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkin3_timeinfo);
				tv.setVisibility(View.VISIBLE);
				tv.setText(kr.t_on_rg.substring(0, 5));
				
				kaoqin_checkin3.setClickable(false);
				setinfo.checkedin3 = dyear+" "+kr.t_on_rg;
			}else{
				checkin3.setImageResource(R.drawable.check_cancel);
				isCheckIn3=false;
				((ImageView)findViewById(R.id.wq_kaoqin_checkin3_arrowimg)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.wq_kaoqin_checkin3_timeinfo)).setVisibility(View.GONE);
				kaoqin_checkin3.setClickable(true);
				kaoqin_checkin3.setOnClickListener(this);
			}
			
			if(kr.t_off_rg!=null&&kr.t_off_rg.length()>1)
			{
				checkout3.setImageResource(R.drawable.check_ok);
				
				((ImageView)findViewById(R.id.wq_kaoqin_checkout3_arrowimg)).setVisibility(View.GONE);
				
				TextView tv=(TextView)findViewById(R.id.wq_kaoqin_checkout3_timeinfo);
				tv.setVisibility(View.VISIBLE);
				tv.setText(kr.t_off_rg.substring(0, 5));
				
				kaoqin_checkout3.setClickable(false);
				setinfo.checkedout3 = dyear+" "+kr.t_off_rg;
			}else{
				checkout3.setImageResource(R.drawable.check_cancel);
				((ImageView)findViewById(R.id.wq_kaoqin_checkout3_arrowimg)).setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.wq_kaoqin_checkout3_timeinfo)).setVisibility(View.GONE);
				kaoqin_checkout3.setClickable(true);
				kaoqin_checkout3.setOnClickListener(this);
			}
		}else{
			kqLay3.setVisibility(View.GONE);
		}
		/**
		 * save the user setting into preference
		 */
		setinfo.writeToPerference(KaoQinActivity.this);

		// Written before notifications are rescheduled, so NotificationReceiver reads the new
		// times.
		NotificationReceiver nutil=new NotificationReceiver();
		nutil.setCheckNotication(KaoQinActivity.this);
	}
	
	private void showProgressDialog() {
		// A new dialog is made only when none is showing, so nested calls, such as a retry after
		// the first dialog, do not open a second spinner.
		if(progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new CustomDialog(KaoQinActivity.this);
			progressDialog.setMessage("");
			progressDialog.show(false);
		}
	}
	
	private void dismissProgressDialog() {
		Log.debugLocMessage("进度条取消!");
		if(progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Cleared, so the next showProgressDialog call builds a new instance.
			progressDialog=null;
		}
		Log.debugLocMessage("取消成功!");
	}

	@Override
	public void onClick(View view) {

		// Taps are ignored while a location client is running, which keeps a second tap from
		// replacing locrequest during an active fix.
		if(locationclient==null||locationclient.isStop())
		{
			boolean iscCheckOutHint=false;
			switch (view.getId()) {
			case R.id.wq_kaoqin_checkin1:
				locrequest=R.id.wq_kaoqin_checkin1;
				rg_type=RG_TYPE_ONE;
				break;
			case R.id.wq_kaoqin_checkout1:
				locrequest=R.id.wq_kaoqin_checkout1;
				rg_type=RG_TYPE_TWO;
				// Checking out before the matching check-in is allowed, but only after an extra
				// confirmation.
				if(!isCheckIn1)
				{
					iscCheckOutHint=true;
				}
				break;
			case R.id.wq_kaoqin_checkin2:
				locrequest=R.id.wq_kaoqin_checkin2;
				rg_type=RG_TYPE_THREE;
				break;
			case R.id.wq_kaoqin_checkout2:
				locrequest=R.id.wq_kaoqin_checkout2;
				rg_type=RG_TYPE_FOUR;
				
				if(!isCheckIn2)
				{
					iscCheckOutHint=true;
				}
				
				break;
			case R.id.wq_kaoqin_checkin3:
				locrequest=R.id.wq_kaoqin_checkin3;
				rg_type=RG_TYPE_FIVE;
				break;
			case R.id.wq_kaoqin_checkout3:
				locrequest=R.id.wq_kaoqin_checkout3;
				rg_type=RG_TYPE_SIX;
				
				if(!isCheckIn3)
				{
					iscCheckOutHint=true;
				}
				break;
			}
			// Reset, so the first startGetLocation uses setBdOnly and the two-try limit in the
			// listener counts from zero.
			location=null;
			locationtimes=0;
			if(iscCheckOutHint)
			{
				dialog=new ConfirmDialog(KaoQinActivity.this,R.style.ConfirmDialogStyle,R.layout.wq_confirm_dialog);
				dialog.setTitle("提示");
				dialog.setMessage("是否确认签退操作？");
				// The listener on the cancel-side button starts locating; the one on the
				// confirm-side button only closes the dialog.
				dialog.setCancelTextAndOnClickListener("确定", new OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						showProgressDialog();
						startGetLocation();
					}
				});
				dialog.setConfirmTextAndOnClickListener("取消", new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}else{
				showProgressDialog();
				startGetLocation();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		onBack();
	}
	
	private void onBack()
	{
		// -1 is Activity.RESULT_OK. Notifications are rescheduled from the stored
		// TiXingSettingInfo before the screen closes.
		setResult(-1);
		NotificationReceiver nutil=new NotificationReceiver();
		nutil.setCheckNotication(KaoQinActivity.this);
		finish();
	}
	
	private void startKaPhoto()
	{
		Intent it = new Intent(KaoQinActivity.this, KaoQinPhotoActivity.class);
		// Location extras are added only for a fix with latitude above 1. After a timeout or a
		// missing fix, location is null, and the photo page gets only the settings, records and
		// rg_type.
		if(location!=null&&location.getLatitude()>1)
		{
				it.putExtra("addr_lat", location.getLatitude());
				it.putExtra("addr_lgt", location.getLongitude());
				it.putExtra("addr_addr", location.getAddress());
				it.putExtra("addr_time", location.getLocTime());
				it.putExtra("addr_type", location.getLocType());
				it.putExtra("addr_radius", location.getRadius());
			
		}
		it.putExtra("kqparam", kp);
		it.putExtra("kqresult", kr);
		it.putExtra("rg_type", rg_type);
		Log.debugLocMessage(" 启动拍照打卡页面!");
		// The photo page sends back result code 2000; onActivityResult checks that result code,
		// not this request code.
		startActivityForResult(it, 2000);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Rebuilds location from the returned extras, with 0 or null for any missing values, so
		// handlerUIAfterSave can show and store the time. A missing "loctime" extra would leave
		// that time null.
		if(2000==resultCode)
		{
			double lat=data.getDoubleExtra("latt", 0);
			double lnt=data.getDoubleExtra("lntt", 0);
			String address=data.getStringExtra("addr");
			String time=data.getStringExtra("loctime");
			int loctype=data.getIntExtra("loctype", 0);
			String rgid=data.getStringExtra("save_rg_id");
			// An empty or missing id keeps the earlier save_rg_id.
			if(rgid!=null&&rgid.length()>0) {
				save_rg_id=rgid;
			}
			
			if(kr!=null&&kr.rg_id!=null&&kr.rg_id.length()==0)
			{
				kr.rg_id=save_rg_id;
			}
			location=new WqLocation();
			location.setLatitude(lat);
			location.setLongitude(lnt);
			location.setAddress(address);
			location.setLocTime(time);
			location.setLocType(loctype);
			handlerUIAfterSave();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	//定位客户端
	private WqLocationClient locationclient;
	/**
	 * Created once and reused across taps; its callbacks run the retry and fallback logic below.
	 */
	private KaoQinLocationListener locationListener;
	//定位次数计数，用于轮换定位方式
	//偶数次调用百度
	//奇数次调用高德
	private int locationtimes=0;
	
	/**
	 * 开始定位
	 */
	private void startGetLocation()
	{
		// The listener and client are built lazily and kept; later calls only change the provider
		// mode and restart.
		if(locationListener==null)
		{
			locationListener=new KaoQinLocationListener();
		}
		
		if(locationclient==null)
		{
			locationclient=new WqLocationClient(locationListener);
		}
		/**
		 * 这里进行单双数区分
		 * 如果同一种定位方式有异常，就换一种试试
		 */
		if(locationtimes%2==0)
		{
			// Even counts use setBdOnly and odd counts use setGdOnly; with locationtimes reset to
			// 0 on each tap, the first try is setBdOnly and the second is setGdOnly.
			locationclient.setBdOnly();
		}else{
			locationclient.setGdOnly();
		}
		// A 10000 ms timeout, after which the listener's onTimeOut fires.
		locationclient.setTimeout(10000);
		locationclient.init(KaoQinActivity.this);
		
		locationclient.start();
		// Incremented after start, so the listener sees 1 after the first try and 2 after the
		// second. That parity decides whether it retries or gives up.
		locationtimes++;
	}
	
	/**
	 * 按规则判断获取到的位置是否可用
	 * 并做相应处理
	 * @param loc
	 * @param points
	 */
	private void jumpToNextStep(final WqLocation loc,final ArrayList<KqPoint> points)
	{
		
		// Picks the slot time and direction from locrequest; if locrequest matches no row,
		// checktime stays empty and the action counts as a check-in.
		String checktime="";
		boolean checkin=true;
		if(locrequest==R.id.wq_kaoqin_checkin1)
		{
			checktime=kp.first_on_time;
			checkin=true;
		}
		else if(locrequest==R.id.wq_kaoqin_checkout1)
		{
			checktime=kp.first_off_time;
			checkin=false;
		}
		else if(locrequest==R.id.wq_kaoqin_checkin2)
		{
			checktime=kp.second_on_time;
			checkin=true;
		}
		else if(locrequest==R.id.wq_kaoqin_checkout2)
		{
			checktime=kp.second_off_time;
			checkin=false;
		}
		
		else if(locrequest==R.id.wq_kaoqin_checkin3)
		{
			checktime=kp.third_on_time;
			checkin=true;
		}
		else if(locrequest==R.id.wq_kaoqin_checkout3)
		{
			checktime=kp.third_off_time;
			checkin=false;
		}
		Log.debugLocMessage(" 开始位置数据判断!");
		// ret[0] is the verdict code dispatched below, and ret[1] is an index into points, where
		// negative means no matching point.
		int[] ret=kutil.kqLocationHandler(loc, checktime, checkin, kp);
		
		// kp.isphoto must be a numeric string, because Integer.valueOf throws
		// NumberFormatException on anything else.
		int isphoto=Integer.valueOf(kp.isphoto);
		
		final int locret=ret[0];
		
		final int pindex=ret[1];
		// Stored in the field so the save-failure retry in the handler can resubmit with the same
		// point.
		point=pindex>=0?points.get(pindex):null;
		Log.debugLocMessage(" 位置数据判断结束!");
		
		// A private copy, which the submit closures capture, so later changes to the location
		// field do not change what a pending dialog submits.
		final WqLocation location=new WqLocation(loc);
		// With isphoto 1, every verdict goes to the photo page.
		if(isphoto==1)
		{
			Log.debugLocMessage(" 进入拍照打卡页面!");
			startKaPhoto();
		}else if(isphoto==0){
			// Verdict 6 shows a plain confirm-and-submit prompt, naming the address when there is
			// one.
			if(locret==6)
			{
				Log.debugLocMessage("开始提示是否提交考勤数据!");
				//正常提交
				dialog=new ConfirmDialog(KaoQinActivity.this,R.style.ConfirmDialogStyle,R.layout.wq_confirm_dialog);
				dialog.setTitle("提示");
				if(checkin)
				{
					if(location.getAddress()!=null)
					{
						dialog.setMessage("当前签到位置："+location.getAddress()+"\n 您的签到数据正常，是否提交考勤数据？");
					}else{
						dialog.setMessage("您的签到数据正常，是否提交考勤数据？");
					}
				}else{
					if(location.getAddress()!=null)
					{
						dialog.setMessage("当前签退位置："+location.getAddress()+"\n 您的签退数据正常，是否提交考勤数据？");
					}else{
						dialog.setMessage("您的签退数据正常，是否提交考勤数据？");
					}
				}
				dialog.setCancelTextAndOnClickListener("提交", new OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						showProgressDialog();
						// Submits with the matched point, or with null when kqLocationHandler
						// found none.
						if(pindex>=0)
						{
							kutil.tosubmit(KaoQinActivity.this, points.get(pindex), rg_type, kp, location, handler,kr);
						}else{
							kutil.tosubmit(KaoQinActivity.this, null, rg_type, kp, location, handler,kr);
						}
					}
				});
				dialog.setConfirmTextAndOnClickListener("取消", new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			else if(locret==4||locret==3||locret==5)
			{
				//时间或位置异常，可补充说明后提交
				dialog=new ConfirmDialog(KaoQinActivity.this,R.style.ConfirmDialogStyle,R.layout.wq_confirm_dialog);
				dialog.setTitle("提示");
				// Verdict 4 gets a message about the time and verdicts 3 and 5 get one about the
				// location; all three offer direct submit, submit after adding notes, or giving
				// up.
				if(locret==4)
				{
					if(checkin)
					{
						if(location.getAddress()!=null)
						{
							dialog.setMessage("当前签到位置："+location.getAddress()+"\n您的签到时间不符合公司要求，是否补充图片或文字说明？");
						}else{
							dialog.setMessage("您的签到时间不符合公司要求，是否补充图片或文字说明？");
						}
					}else{
						if(location.getAddress()!=null)
						{
							dialog.setMessage("当前签退位置："+location.getAddress()+"\n您的签退时间不符合公司要求，是否补充图片或文字说明？");
						}else{
							dialog.setMessage("您的签退时间不符合公司要求，是否补充图片或文字说明？");
						}
					}
				}else{
					if(checkin)
					{
						if(location.getAddress()!=null)
						{
							dialog.setMessage("当前签到位置："+location.getAddress()+"\n您的签到位置异常，是否补充图片或者文字说明？");
						}else{
							dialog.setMessage("您的签到位置异常，是否补充图片或者文字说明？");
						}
					}else{
						if(location.getAddress()!=null)
						{
							dialog.setMessage("当前签退位置："+location.getAddress()+"\n您的签退位置异常，是否补充图片或者文字说明？");
						}else{
							dialog.setMessage("您的签退位置异常，是否补充图片或者文字说明？");
						}
					}
				}
				dialog.setCancelTextAndOnClickListener("直接提交", new OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						showProgressDialog();
						if(pindex>=0)
						{
							kutil.tosubmit(KaoQinActivity.this, points.get(pindex), rg_type, kp, location, handler,kr);
						}else{
							kutil.tosubmit(KaoQinActivity.this, null, rg_type, kp, location, handler,kr);
						}
					}
				});
				// Adds notes by opening the photo page, which saves the record itself and reports
				// back through onActivityResult.
				dialog.setConfirmTextAndOnClickListener("补充后提交", new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						startKaPhoto();
					}
				});
				dialog.setThirdTextAndOnClickListener("放弃打卡", new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}else if(locret==1||locret==2)
			{
				// Verdicts 1 and 2 go straight to the photo page. With isphoto 0, any code not
				// handled here shows nothing, and the progress dialog has already been dismissed.
				startKaPhoto();
			}
		}else{
			// For isphoto values other than 0 and 1, only verdict 6 can submit directly; every
			// other verdict goes to the photo page.
			if(locret==6)
			{
				dialog=new ConfirmDialog(KaoQinActivity.this,R.style.ConfirmDialogStyle,R.layout.wq_confirm_dialog);
				dialog.setTitle("提示");
				if(checkin)
				{
					if(location.getAddress()!=null)
					{
						dialog.setMessage("当前签到位置："+location.getAddress()+"\n 您的签到数据正常，是否提交考勤数据？");
					}else{
						dialog.setMessage("您的签到数据正常，是否提交考勤数据？");
					}
				}else{
					if(location.getAddress()!=null)
					{
						dialog.setMessage("当前签退位置："+location.getAddress()+"\n 您的签退数据正常，是否提交考勤数据？");
					}else{
						dialog.setMessage("您的签退数据正常，是否提交考勤数据？");
					}
				}
				dialog.setCancelTextAndOnClickListener("提交", new OnClickListener() {

					@Override
					public void onClick(View view) {
						dialog.dismiss();
						showProgressDialog();
						if(pindex>=0)
						{
							kutil.tosubmit(KaoQinActivity.this, points.get(pindex), rg_type, kp, location, handler,kr);
						}else{
							kutil.tosubmit(KaoQinActivity.this, null, rg_type, kp, location, handler,kr);
						}
					}
				});
				dialog.setConfirmTextAndOnClickListener("取消", new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						dialog.dismiss();
					}
				});
				dialog.show();
				
				
			}else{
				startKaPhoto();
			}
		}
	}
	
	private void stopGetLocation()
	{
		// Stopping the client makes isStop true, which lets onClick accept the next tap.
		if(locationclient!=null){
			locationclient.stop();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Releases the location client, if one was ever created.
		if(locationclient!=null)
		{
			locationclient.destroy();
		}
		super.onDestroy();
	}
	
	/**
	 * Called from the location client, and moves all UI work to the main thread with
	 * runOnUiThread.
	 */
	class KaoQinLocationListener implements WqLocationListener
	{

		@Override
		public void OnReceivedLocation(
				final WqLocation wqLocation) {
			
			// Stopped before any UI work, so a late second callback from the same run cannot start
			// another decision flow.
			stopGetLocation();
			
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					
					dismissProgressDialog();
					if(wqLocation!=null)
					{
						KaoQinActivity.this.location=new WqLocation(wqLocation);
						Log.debugLocMessage("获取到位置："+wqLocation.toString()+";回调处理开始!");
						// If a dialog is already showing, the fix is stored but not judged, so a
						// second prompt never stacks on an open one.
						if(dialog==null||!dialog.isShowing())
						{
							jumpToNextStep(KaoQinActivity.this.location, kp.kqPoints);
						}
					}else{
						
						// A null fix after the first try (count 1) retries with setGdOnly. After
						// the second try (count 2) it takes the timeout path, which opens the
						// photo page without a location.
						if(locationtimes%2==0)
						{
							onTimeOut();
						}else{
							startGetLocation();
						}
					}
				}
			});
		}

		@Override
		public void onTimeOut() {
			stopGetLocation();
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Same parity rule as a null fix: the first timeout retries with the other
					// mode, and the second dismisses the spinner and falls back to the photo page.
					// Each tap therefore makes at most two tries.
					if(locationtimes%2==0)
					{
						dismissProgressDialog();
						startKaPhoto();
					}else{
						KaoQinActivity.this.startGetLocation();
					}
				}
			});
		}
	}
}
