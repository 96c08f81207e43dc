/*
 * Lets the user write a daily report or a share post, with optional photos, an @-mention scope and
 * a location, and posts it to the server. onCreate picks the mode from the "newtype" extra and
 * sets up the views. The confirm button checks the text and photo count, then sendReport builds a
 * PublishInfo and starts DailyReportHttpThread, whose reply reaches the handler as message 6. On
 * success the handler copies local photos into the image cache, returns the new item to the
 * caller, queues photo uploads through uploadData and finishes. photoDir, filled by
 * onActivityResult from the camera or album screen, is shared by checking, sending, caching and
 * upload; LocationListener fills location.
 */
package com.welmerex.dailyreport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.custom.login.mainview.CustomLoginGlobal;
import com.welmerex.dailyreport.http.DailyReportHttpThread;
import com.welmerex.dailyreport.http.event.ReqPostNewInfoEvt;
import com.welmerex.dailyreport.http.event.RspPostNewInfoEvt;
import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.model.PictureGetInfo;
import com.welmerex.dailyreport.model.PicturePostInfo;
import com.welmerex.dailyreport.model.PublishInfo;
import com.welmerex.dailyreport.model.UploadInfo;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.view.CustomEmbedUploadView;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.html.activity.CameraAlbumActivity;
import com.welmerex.gaea.client.html.activity.ContinueCameraActivity;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.FileUtil;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.gaea.client.view.MyAlertDialog;
import com.welmerex.imobii.client.R;
import com.welmerex.upload.UpLoadService;
import com.welmerex.upload.dbbase.UploadDbManager;
import com.welmerex.upload.model.UpTaskDetailItem;
import com.welmerex.upload.model.UptaskConfig;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.loc.WqLocationUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class NewDailyReportActivity extends Activity implements
		View.OnClickListener {
	private ImageView topbar_right;
	private EditText reportEditText;
	private CheckBox comCheckBox;
	private CheckBox depCheckBox;
	private TextView locationTv;
	private CustomEmbedUploadView embedUploadView;
	private ImageView camerImg;
	private ImageView atPersonImg;
	private ImageView positionImg;
	private TextView dailyinfoTv;

	private Handler handler;

	/**
	 * newtype equal to DAILY_TYPE selects report mode and any other value selects share mode,
	 * although sendReport tests the literal 1.
	 */
	private final int DAILY_TYPE = 0;
	private final int SHARE_TYPE = 1;
	private CustomDialog dialog;
	/**
	 * Photo limit, set to 9 in onCreate; it is passed to the album picker as "nums" and checked
	 * again before sending.
	 */
	private int maxSize;
	private int newtype;
	/**
	 * Directory holding the chosen photos; it stays null until a picker returns RESULT_OK, and
	 * every photo step is skipped while it is null.
	 */
	private String photoDir;

	private WqLocation location;
	private WqLocationClient locationclient;
	private LocationListener locationListener;
	/**
	 * Counts location attempts; even counts call setBdOnly and odd counts call setGdOnly, so
	 * repeated taps alternate between the two sources.
	 */
	private int freshtimes = 0;

	/**
	 * Minute and second joined as decimal text and later parsed as the picker "viewId"; for
	 * example 12:05:07 gives "57" (57) and 12:14:30 gives "1430".
	 */
	private String createtime;
	SimpleDateFormat sf;
	/**
	 * Captured once in onCreate, so every picture_time sent by sendReport carries the time the
	 * screen opened, not the send time.
	 */
	Calendar mCalendar;

	private MyAlertDialog alertDialog;
    private boolean isHiddenCompany = false;
    /**
     * True once a location is shown; it makes the position button offer to clear the location
     * instead of locating again.
     */
    private boolean isLocSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.daily_activity_new_share);
		// Registered in the shared DailyUtils list; paired with the removal in onDestroy.
		DailyUtils.actList.add(this);
		sf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
		mCalendar = Calendar.getInstance();
		createtime = String.format("%s%s", String.valueOf(mCalendar.get(Calendar.MINUTE)),String.valueOf(mCalendar.get(Calendar.SECOND)));
		maxSize = 9;
		// Falls back to report mode when the extra is absent.
		newtype = getIntent().getIntExtra("newtype", DAILY_TYPE);
		initView();
		initHandler();
	}

	private void initView() {
		dialog = new CustomDialog(this);
		dialog.setMessage("数据提交中,请稍候......");
		
		TextView topbar_center = (TextView) findViewById(R.id.topbar_tv_center);
		
		ImageView topbar_left = (ImageView) findViewById(R.id.topbar_img_left);
		topbar_left.setOnClickListener(this);

		topbar_right = (ImageView) findViewById(R.id.topbar_img_right);
		topbar_right.setImageResource(R.drawable.daily_ok);
		topbar_right.setOnClickListener(this);

		reportEditText = (EditText) findViewById(R.id.commentEditText);

		comCheckBox = (CheckBox) findViewById(R.id.companyCheckBox);
		// Both checkboxes use the same styling: the selected background and white text when
		// checked, the plain background and grey (119,119,119) text otherwise.
		comCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							comCheckBox
									.setBackgroundResource(R.drawable.daily_bg_copy_selected);
							comCheckBox.setTextColor(Color.WHITE);
						} else {
							comCheckBox
									.setBackgroundResource(R.drawable.daily_bg_copy);
							comCheckBox.setTextColor(Color.rgb(
									119, 119, 119));
						}
					}
				});
        
		depCheckBox = (CheckBox) findViewById(R.id.departmentCheckBox);
		depCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							depCheckBox
									.setBackgroundResource(R.drawable.daily_bg_copy_selected);
							depCheckBox.setTextColor(Color.WHITE);
						} else {
							depCheckBox
									.setBackgroundResource(R.drawable.daily_bg_copy);
							depCheckBox.setTextColor(Color.rgb(
									119, 119, 119));
						}
					}
				});

		embedUploadView = (CustomEmbedUploadView) findViewById(R.id.imageScrollView);
		locationTv = (TextView) findViewById(R.id.positionTextView);

		camerImg = (ImageView) findViewById(R.id.cameraImageView);
		camerImg.setOnClickListener(this);

		positionImg = (ImageView) findViewById(R.id.positionBImageView);
		positionImg.setOnClickListener(this);
        
		dailyinfoTv = (TextView) findViewById(R.id.id_tv_dailyinfo);
		atPersonImg = (ImageView) findViewById(R.id.atImageView);
		atPersonImg.setOnClickListener(this);
        
        // The company box is hidden when getBlogAll returns "0", ignoring case; share mode then
        // pre-checks the department box instead, so one scope box starts checked.
        isHiddenCompany = "0".equalsIgnoreCase(CustomLoginGlobal.getGlobal().getBlogAll(this));
        if (isHiddenCompany) {
        	comCheckBox.setVisibility(View.GONE);
        }
        
		// 发日报还是发分享
		if (newtype == DAILY_TYPE) {
			topbar_center.setText("发日报");
			reportEditText.setHint("写日报...");
		} else {
			topbar_center.setText("发分享");
			reportEditText.setHint("写分享...");
			if (isHiddenCompany) {
				depCheckBox.setChecked(true);
			} else {
				comCheckBox.setChecked(true);
			}
			// The info text is shown only in report mode.
			dailyinfoTv.setVisibility(View.GONE);
		}
	}

	private void initHandler() {
		// The handler is created on the UI thread in onCreate, so handleMessage can touch views;
		// the HTTP thread delivers a RspPostNewInfoEvt here.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 新建日报的返回
				case 6:
					RspPostNewInfoEvt rspEvt = (RspPostNewInfoEvt) msg.obj;
					// An invalid result shows a generic failure, and a status other than "1" shows
					// the server's reason; both dismiss the dialog and re-enable the confirm
					// button so the user can retry.
					if (rspEvt.isValidResult()) {
						if (rspEvt.getStatus().equals("1")) {
							MainListItemInfo maininfo = rspEvt
									.getMainListItemInfo();
							if (maininfo != null) {
								Intent resultIntent = new Intent();
								resultIntent.putExtra("newinfo", maininfo);

								// Each returned picture is cached under IMG_CACHEDIR as the md5 of
								// small_picture_path; if that file is missing, the local photo
								// with the same file name is copied there. For example
								// picture_path ".../a/x.jpg" gives srcname "x.jpg" and srcpath
								// photoDir+"x.jpg", with no separator added.
								ArrayList<PictureGetInfo> picGetList = maininfo.pictureinfoList;
								if(picGetList != null && picGetList.size() > 0) {
									String desrootpath = EventObj.IMG_CACHEDIR;
									for (int m = 0; m < picGetList.size(); m++) {
										String keyurl = Utils
												.md5(picGetList.get(m).small_picture_path);
										String despath = desrootpath + keyurl;
										if (!new File(despath).exists()) {
											//复制图片
											String srcname = picGetList.get(m).picture_path.substring(picGetList.get(m).picture_path.lastIndexOf("/")+1);
											String srcpath = photoDir+srcname;
											FileUtil.copyFile(srcpath, despath);
										}
									}
								}
								
								// The result is set before exit so the caller receives "newinfo"
								// when this screen finishes.
								setResult(DailyUtils.RESULT_NEWINFO, resultIntent);
							}
							
							// Photos are uploaded only when some were chosen; the server reply
							// supplies the upload target.
							if(photoDir!=null){
								uploadData(rspEvt
										.getUploadInfo());
							}
							if (newtype == DAILY_TYPE) {
								dialog.dismiss();
								Toast.makeText(NewDailyReportActivity.this,
										"日报新建成功", Toast.LENGTH_LONG).show();
							}else{
								dialog.dismiss();
								Toast.makeText(NewDailyReportActivity.this,
										"分享新建成功", Toast.LENGTH_LONG).show();
							}
							
							exit();
						} else {
							dialog.dismiss();
							Toast.makeText(NewDailyReportActivity.this,
									rspEvt.getReason(), Toast.LENGTH_LONG)
									.show();
							topbar_right.setEnabled(true);
						}
					} else {
						dialog.dismiss();
						Toast.makeText(NewDailyReportActivity.this, "数据提交失败!",
								Toast.LENGTH_LONG).show();
						topbar_right.setEnabled(true);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	private void toGetPosition() {
		isLocSuccess = false;
		locationTv.setText("定位中......");
		// The button stays disabled until LocationListener re-enables it, so the button cannot
		// start a second request while one is running.
		positionImg.setEnabled(false);
		startGetLocation();
	}

	/**
	 * Runs after the confirm checks, with the progress dialog showing and the button disabled, so
	 * the early return must undo both.
	 */
	private void sendReport() {
		// 截取新建日报或分享的几个字段
		PublishInfo info = new PublishInfo();
		// 消息内容
		info.content = reportEditText.getText().toString();

		// With the company box checked copyto is "0", even if the department box is also checked;
		// with only the department box it is "1"; with neither it is empty.
		if (comCheckBox.isChecked()) {
			info.copyto = "0";
		} else if (depCheckBox.isChecked()) {
			info.copyto = "1";
		} else if (comCheckBox.isChecked() && depCheckBox.isChecked()) {
			info.copyto = "0";
		}else{
			info.copyto = "";
		}
		
		// A share with no scope box checked needs an @ mention: text without "@", or ending in
		// "@", is rejected. For example "hi @" fails and "@Team hi" passes.
		if (newtype == 1
				&& info.copyto.equals("")
				&& ((!info.content.contains("@") || info.content.endsWith("@")))) {
			dialog.dismiss();
			Toast.makeText(this, "请@某人或部门", Toast.LENGTH_LONG).show();
			topbar_right.setEnabled(true);
			return;
		}

		if (newtype == DAILY_TYPE) {
			info.info_type = "1";
		} else {
			info.info_type = "2";
		}

		info.terminal_type = "2";

		// Location is sent only when set, as "latitude,longitude" plus the address.
		if (location != null) {
			// 地址: 纬度,经度
			info.location = String.format("%s,%s", location.getLatitude(),
					location.getLongitude());
			info.location_a = location.getAddress();
			
			info.locate_type = "1";
		}

		// PictureInfo
		ArrayList<PicturePostInfo> pictureList = new ArrayList<PicturePostInfo>();
		// Each file in photoDir becomes a PicturePostInfo named by its file name; uploadData uses
		// the same names, and the handler's cache copy matches on them.
		if(photoDir!=null){
		    File file=new File(photoDir);
		    File[] files=file.listFiles();

			for (int i = 0; i < files.length; i++) {
				PicturePostInfo picInfo = new PicturePostInfo();
				picInfo.picture_name = files[i].getName();
				picInfo.picture_time = sf.format(mCalendar.getTime());
				pictureList.add(picInfo);
			}
		}

		// 提交请求
		ReqPostNewInfoEvt reqEvt = new ReqPostNewInfoEvt(info, pictureList);
		// The request runs off the UI thread, and its reply arrives in the handler.
		DailyReportHttpThread httpThread = new DailyReportHttpThread(handler,reqEvt);
		httpThread.start();
	}

	private void exit() {
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 启动相机
		case R.id.cameraImageView:
			cameraClick();
			break;
		// 定位
		case R.id.positionBImageView:
			// With a location set, the tap asks to cancel it: button1 clears location and resets
			// the label and icon, button2 keeps it.
			if(isLocSuccess){
				alertDialog = new MyAlertDialog(NewDailyReportActivity.this, getString(R.string.tips), getString(R.string.cancel_position),
										MyAlertDialog.TYPE_TWO, new MyAlertDialog.MyAlertDialogListener() {
									public void onClick(View view) {
										switch (view.getId()) {
										case R.id.button1:
											alertDialog.dismiss();
											location = null;
											locationTv.setText("我的位置");
											positionImg.setImageResource(R.drawable.daily_position);
											isLocSuccess = false;
											break;
										case R.id.button2:
											alertDialog.dismiss();
											break;
											}
									}
								});
				alertDialog.show();
			}else{
				toGetPosition();
			}
			break;
		// @某人
		case R.id.atImageView:
			// CopyScopeActivity answers with RESULT_AT and a "str" extra, which onActivityResult
			// appends to the text.
			Intent intent = new Intent(this, CopyScopeActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.topbar_img_left:
			exit();
			break;
		case R.id.topbar_img_right:
			// The dialog is shown and the button disabled first so repeated taps cannot post
			// twice; every failure path below undoes both.
			dialog.show(true);
			topbar_right.setEnabled(false);
			// 判断输入内容是否为空
			String text = reportEditText.getText().toString().trim();
			// Text made only of whitespace is rejected because of trim.
			if ("".equalsIgnoreCase(text)) {
				dialog.dismiss();
				Toast.makeText(NewDailyReportActivity.this, "请输入发布内容!",
						Toast.LENGTH_LONG).show();
				topbar_right.setEnabled(true);
				return;
			}

			// 判断照片是否超过9张
			if (photoDir != null) {
				File file = new File(photoDir);
				File[] files = file.listFiles();
				// Only a count above maxSize is rejected: 9 photos pass and 10 fail.
				if (files.length > maxSize) {
					dialog.dismiss();
					Toast.makeText(
							NewDailyReportActivity.this,
							"图片超过" + maxSize + "张，请重新选择!",
							Toast.LENGTH_LONG).show();
					topbar_right.setEnabled(true);
					return;
				}
			}

			// 截取信息
			sendReport();
			break;
		default:
			break;
		}
	}
	
	// 相机
	private void cameraClick() {
		// Item 0 opens the camera and item 1 the album, both at the width from
		// getAnScreenWidthNum(480).
		CharSequence[] items = new CharSequence[] { "直接拍照获取", "从相册中选取" };
		new AlertDialog.Builder(this)
				.setTitle("选取照片")
				.setItems(items, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						switch (item) {
						case 0:
							toStartCamera(NewDailyReportActivity.this,
									Utils.getAnScreenWidthNum(480));
							break;
						case 1:
							toOpenAlbum(NewDailyReportActivity.this,
									Utils.getAnScreenWidthNum(480), maxSize);
							break;
						default:
							break;
						}
					}
				})
				.show();
	}
	private void toStartCamera(Context context,int pwidth){
		// The camera needs mounted external storage; otherwise a toast is shown and nothing
		// starts.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String RES_SDCARD_NOTEXIST = StringUtil.getResourceString("res_sdcard_notexist", context);
			Toast.makeText(context, RES_SDCARD_NOTEXIST,
					Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("pwidth",pwidth);
		bundle.putInt("viewId",Integer.parseInt(createtime));

		ActivityUtil.getMemoryInfo(context,true);
		intent.setClass(context,ContinueCameraActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent,0);
	}
	
	/**
	 * Opens the album with request code 1, passing nums as the selection limit.
	 */
	private void toOpenAlbum(Context context,int pwidth,int nums){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("pwidth",pwidth);
		bundle.putInt("nums",nums);
		bundle.putInt("viewId",Integer.parseInt(createtime));

		intent.setClass(context,CameraAlbumActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent,1);
	}

	/**
	 * Branches on the result code, not the request code: any RESULT_OK from camera or album
	 * replaces photoDir with the returned "dir" and refreshes the photo strip, while RESULT_AT
	 * appends mention text.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			photoDir = data.getExtras().getString("dir");
			embedUploadView.setPhotos(photoDir);
		}else if(resultCode == DailyUtils.RESULT_AT){
			String str = data.getStringExtra("str");
			reportEditText.append(str);
		}
	}

	// 上传图片
	private void uploadData(UploadInfo info) {
		UptaskConfig config;
		
		File  file=new File(photoDir);
		File[] files=file.listFiles();

		// 上传图片
		config = UptaskConfig.loadSetting(this);
		config.url = info.url;
		config.saveSetting(this);
		String params = "";
		// If building the JSON fails, params stays empty and the tasks are still queued.
		try {
			JSONObject json = new JSONObject();
			json.put("tenantId", info.tenantId);
			json.put("uploadHandler", info.uploadHandler);
			json.put("uploadDir", info.uploadDir);
			params = json.toString();
		} catch (JSONException e) {
			
		}
		for (int i = 0; i < files.length; i++) {
			UpTaskDetailItem uptaskitem = new UpTaskDetailItem();
			uptaskitem.filename=files[i].getName();
			uptaskitem.filepath=files[i].getAbsolutePath();
			uptaskitem.filesize=files[i].length();
			// Unlike picture_time, each task is stamped with the current time.
			uptaskitem.taskaddtime=sf.format(Calendar.getInstance().getTime());
			uptaskitem.params=params;
			UploadDbManager.getInstance(this).insertTaskItem(uptaskitem);
		}
		  
		  Intent i = new Intent("android.intent.action.RUN");
		  i.setClass(this, UpLoadService.class);
		  startService(i);
	}

	protected void onDestroy() {
		super.onDestroy();
		DailyUtils.actList.remove(this);
	}

	// 定位
	private void startGetLocation() {
		if (locationListener == null) {
			locationListener = new LocationListener();
		}

		if (locationclient == null) {
			locationclient = new WqLocationClient(locationListener);
		}
		if (freshtimes % 2 == 0) {
			locationclient.setBdOnly();
		} else {
			locationclient.setGdOnly();
		}

		locationclient.setTimeout(10 * 1000);
		locationclient.init(this);
		locationclient.start();
		freshtimes++;
	}

	private void stopGetLocation() {
		if (locationclient != null) {
			locationclient.stop();
		}
	}

	/**
	 * Both callbacks stop the client first, then update views through runOnUiThread so the changes
	 * run on the UI thread.
	 */
	class LocationListener implements WqLocationListener {

		@Override
		public void OnReceivedLocation(final WqLocation wqLocation) {
			stopGetLocation();

			NewDailyReportActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					if (wqLocation != null) {
						location = new WqLocation(wqLocation);
						String addr = wqLocation.getAddress();
						if (addr != null && addr.length() > 0) {
							isLocSuccess = true;
							locationTv.setText(addr);
							positionImg.setImageResource(R.drawable.daily_point);
							positionImg.setEnabled(true);
						} else {
							locationTv.setText("定位中......");
							String convertAddr = WqLocationUtil.getAddrBylatlng(
									wqLocation.getLatitude(),
									wqLocation.getLongitude());
							location.setAddress(convertAddr);
							String addr1;
							if (convertAddr.length() > 0) {
								addr1 = location.getAddress();
							} else {
								addr1 = String.format("%s,%s",
										wqLocation.getLatitude(),
										wqLocation.getLongitude());
							}
							isLocSuccess = true;
							locationTv.setText(addr1);
							positionImg.setImageResource(R.drawable.daily_point);
							positionImg.setEnabled(true);
						}
					} else {
						// A null location is handled like a timeout: the label and icon are reset
						// and the button re-enabled so the user can try again.
						isLocSuccess = false;
						Toast.makeText(NewDailyReportActivity.this, "定位失败!",
								Toast.LENGTH_SHORT).show();
						locationTv.setText("我的位置");
						positionImg.setImageResource(R.drawable.daily_position);
						positionImg.setEnabled(true);
					}
				}
			});
		}

		@Override
		public void onTimeOut() {
			stopGetLocation();
			NewDailyReportActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					isLocSuccess = false;
					Toast.makeText(NewDailyReportActivity.this, "定位失败!",
							Toast.LENGTH_SHORT).show();
					locationTv.setText("我的位置");
					positionImg.setImageResource(R.drawable.daily_position);
					positionImg.setEnabled(true);
				}
			});
		}
	}

}
