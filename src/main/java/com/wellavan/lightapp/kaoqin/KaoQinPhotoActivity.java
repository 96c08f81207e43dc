/*
 * Photo check-in or check-out screen. It reads KqParam, KqResult, rg_type and an optional location
 * from the intent, and shows the location time, accuracy and address. Submitting needs a photo or
 * a note; the location is matched to the closest attendance point through KaoQinUtil, the save
 * form is built with buildSaveParams and posted by KQHttpThread, and the reply comes back to the
 * Handler as KQ_REQ_SAVE. On success afterSave queues the photos for upload and returns the result
 * to the caller.
 */
package com.wellavan.lightapp.kaoqin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.welmerex.upload.UpLoadService;
import com.wellavan.lightapp.kaoqin.http.KQHttpThread;
import com.wellavan.lightapp.kaoqin.http.KQReqEvent;
import com.wellavan.lightapp.kaoqin.http.KQReqResultSaveEvt;
import com.wellavan.lightapp.kaoqin.http.KQRspResultSaveEvt;
import com.wellavan.lightapp.kaoqin.http.KqParam;
import com.wellavan.lightapp.kaoqin.http.KqPoint;
import com.wellavan.lightapp.kaoqin.http.KqResult;
import com.wellavan.lightapp.kehu.model.CMCameraUploadInfo;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.loc.WqLocation;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 拍照打卡：显示定位结果，拍照并填写说明后提交打卡。
 * 保存成功后照片交上传服务，以结果码 2000 返回 latt、lntt、addr、loctime、loctype、save_rg_id。
 */
public class KaoQinPhotoActivity extends Activity implements View.OnClickListener {
	/**
	 * Result code on a successful save; leaving without saving returns RESULT_CANCELED with no
	 * data.
	 */
	public static final int RESULT_SAVED = 2000;

	private KqParam kp;
	private KqResult kr;
	/**
	 * Odd values mean check-in and even values check-out, as the title and submit test rg_type %
	 * 2; defaults to 1 when the extra is absent.
	 */
	private int rg_type;
	/** 没有带入位置时为 null */
	private WqLocation location;

	private CameraTextView photos;
	private EditText noteEdit;
	private CustomDialog progressDialog;
	private Handler handler;
	/**
	 * Kept after submit so afterSave returns the same addr and rg_time the server received.
	 */
	private HashMap<String, String> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.wq_kaoqin_photo);

		Intent it = getIntent();
		kp = (KqParam) it.getSerializableExtra("kqparam");
		kr = (KqResult) it.getSerializableExtra("kqresult");
		rg_type = it.getIntExtra("rg_type", 1);
		if (it.hasExtra("addr_lat")) {
			location = new WqLocation();
			location.setLatitude(it.getDoubleExtra("addr_lat", 0));
			location.setLongitude(it.getDoubleExtra("addr_lgt", 0));
			location.setAddress(it.getStringExtra("addr_addr"));
			location.setLocTime(it.getStringExtra("addr_time"));
			location.setLocType(it.getIntExtra("addr_type", 0));
			location.setRadius(it.getDoubleExtra("addr_radius", -1));
		}

		TextView back = (TextView) findViewById(R.id.wq_kaoqin_back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.wq_kaoqin_info);
		title.setText(rg_type % 2 == 1 ? "拍照签到" : "拍照签退");
		TextView right = (TextView) findViewById(R.id.wq_kaoqin_right);
		right.setText("提交");
		right.setOnClickListener(this);

		TextView locinfo = (TextView) findViewById(R.id.wq_kaoqin_locinfo);
		TextView addr = (TextView) findViewById(R.id.wq_kaoqin_addr);
		if (location != null) {
			String t = KaoQinUtil.getTimeOf(location);
			// getTimeOf always returns at least 8 characters ending in HH:mm:ss, so this cut keeps
			// HH:mm; "... 08:59:30" shows "08:59".
			String info = "定位时间：" + t.substring(t.length() - 8, t.length() - 3);
			// Accuracy appears only when hasRadius is true, and the cast drops decimals: a radius
			// of 35.8 shows as 35 metres.
			if (location.hasRadius()) {
				info += "  精度：" + (int) location.getRadius() + "米";
			}
			locinfo.setText(info);
			String a = location.getAddress();
			addr.setText(a != null && a.length() > 0 ? a : location.getLatitude() + "," + location.getLongitude());
		} else {
			locinfo.setText("未获取到位置");
			addr.setText("");
		}

		photos = (CameraTextView) findViewById(R.id.wq_kaoqin_photos);
		photos.setLabel("拍照");
		noteEdit = (EditText) findViewById(R.id.wq_kaoqin_photo_note);
		initHandler();
	}

	private void initHandler() {
		// Created on the UI thread in onCreate, so handleMessage runs there and may touch views
		// and dialogs.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == KQReqEvent.KQ_REQ_SAVE) {
					dismissProgressDialog();
					KQRspResultSaveEvt rsp = (KQRspResultSaveEvt) msg.obj;
					// Success needs a valid reply and status "1"; otherwise the server's msg is
					// shown when present, else a network hint, and the progress dialog is closed
					// in every case.
					if (rsp.isValidResult() && "1".equals(rsp.status)) {
						afterSave(rsp.getRgId());
					} else if (rsp.msg != null && rsp.msg.length() > 0) {
						Toast.makeText(KaoQinPhotoActivity.this, "提交考勤数据失败，原因:" + rsp.msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(KaoQinPhotoActivity.this, "提交考勤数据失败，请确定网络正常", Toast.LENGTH_SHORT).show();
					}
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wq_kaoqin_back:
			back();
			break;
		case R.id.wq_kaoqin_right:
			submit();
			break;
		}
	}

	private void submit() {
		String note = noteEdit.getText().toString().trim();
		// Rejected only when both are empty; a photo alone or a note alone is enough.
		if (photos.getPicSize() == 0 && note.length() == 0) {
			Toast.makeText(this, "请拍照或填写说明", Toast.LENGTH_SHORT).show();
			return;
		}
		// 按定位结果找出对应的考勤地点
		KqPoint point = null;
		if (location != null) {
			// ret[1] is the closest point's index, or -1 when there are no points or the location
			// is unusable or mocked; only the index is used, so a late or out-of-range result
			// still submits.
			int[] ret = new KaoQinUtil().kqLocationHandler(location, KaoQinUtil.getCheckTime(kp, rg_type), rg_type % 2 == 1, kp);
			if (ret[1] >= 0) {
				point = kp.kqPoints.get(ret[1]);
			}
		}
		// With a null location the form carries empty position fields and the current time.
		params = KaoQinUtil.buildSaveParams(point, rg_type, location, kr);
		params.put("note", note);
		params.put("photos", photos.getPicName());
		showProgressDialog();
		// The token comes from the "_token" preference and is empty when none is stored.
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		new KQHttpThread(handler, new KQReqResultSaveEvt(auth_code, params)).start();
	}

	/**
	 * 保存成功：照片排入上传队列并启动上传服务，把打卡结果交回考勤页
	 */
	private void afterSave(String rgId) {
		// The server's rg_id wins; otherwise the incoming KqResult's rg_id is used, or an empty
		// string when neither exists.
		String id = rgId != null && rgId.length() > 0 ? rgId : (kr != null ? kr.rg_id : "");
		// Photos are queued only when there are some; the upload info ties them to the saved
		// record id and to KqParam's upload settings before the service is started.
		if (photos.getPicSize() > 0) {
			CMCameraUploadInfo uploadinfo = new CMCameraUploadInfo();
			uploadinfo.cmid = "";
			uploadinfo.code = id;
			uploadinfo.tenantid = kp.tenantId;
			uploadinfo.uploadDir = kp.uploadDir;
			uploadinfo.uploadHandler = kp.uploadHandler;
			uploadinfo.url = kp.url;
			photos.insertUploadData(uploadinfo);
			Intent i = new Intent("android.intent.action.RUN");
			i.setClass(this, UpLoadService.class);
			startService(i);
		}
		Toast.makeText(this, "提交考勤数据成功!", Toast.LENGTH_SHORT).show();
		Intent data = new Intent();
		// Without a location latt, lntt and loctype are 0, while addr and loctime come from the
		// sent form.
		data.putExtra("latt", location != null ? location.getLatitude() : 0d);
		data.putExtra("lntt", location != null ? location.getLongitude() : 0d);
		data.putExtra("addr", params.get("addr"));
		data.putExtra("loctime", params.get("rg_time"));
		data.putExtra("loctype", location != null ? location.getLocType() : 0);
		data.putExtra("save_rg_id", id);
		setResult(RESULT_SAVED, data);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 拍照控件启动的拍照（202）与照片删除（203）
		if (requestCode == 202 && resultCode == RESULT_OK && data != null) {
			// A new photo is applied only on RESULT_OK with data; removal is applied for any
			// result code as long as data is present.
			photos.setPhotos(data.getExtras().getString("dir"));
		} else if (requestCode == 203 && data != null) {
			ArrayList<String> removeList = data.getStringArrayListExtra("removeList");
			if (removeList != null) {
				photos.removeList(removeList);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showProgressDialog() {
		// Only one progress dialog is shown at a time; dismissing clears the reference so the next
		// show builds a new one.
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new CustomDialog(this);
			progressDialog.setMessage("");
			progressDialog.show(false);
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Cancel and the back button both end here with RESULT_CANCELED and no data.
	 */
	private void back() {
		setResult(RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		back();
	}
}
