/*
 * Runs the flexible check-in screen around three shared fields: nextType from the latest records,
 * paramLoaded gating the button, and pending holding the confirmed form. A button tap locates with
 * WqLocationClient, trying setBdOnly and then setGdOnly once, and a fix opens confirmSubmit.
 * Confirming builds pending and asks for the server time; the KQ_REQ_TG_TIME reply completes the
 * form and sends the save, and a successful KQ_REQ_TG_SAVE reloads the records. One Handler
 * created in onCreate receives every reply on the UI thread, and the progress dialog stays up from
 * confirm until the save reply.
 */
package com.wellavan.lightapp.kaoqin;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.view.CustomDialog;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kaoqin.http.KQHttpThread;
import com.wellavan.lightapp.kaoqin.http.KQReqEvent;
import com.wellavan.lightapp.kaoqin.http.KQReqTgGetTimeEvt;
import com.wellavan.lightapp.kaoqin.http.KQReqTgParamEvt;
import com.wellavan.lightapp.kaoqin.http.KQReqTgResultSaveEvt;
import com.wellavan.lightapp.kaoqin.http.KQRspTgGetTimeEvt;
import com.wellavan.lightapp.kaoqin.http.KQRspTgParamEvt;
import com.wellavan.lightapp.kaoqin.http.KQRspTgResultSaveEvt;
import com.wellavan.lightapp.loc.LocationStateUtil;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationClient;
import com.wellavan.lightapp.loc.WqLocationListener;
import com.wellavan.lightapp.view.ConfirmDialog;

import java.util.HashMap;

/**
 * 弹性考勤：不分时段，签到、签退交替进行。
 * 打开时取当天的打卡记录（cmdType 4），按最后一条决定下一次是签到还是签退；
 * 点击打卡按钮后定位，确认后先取服务器时间（cmdType 6）作为打卡时间再提交（cmdType 5），成功后重新取记录。
 */
public class KaoQinTGangActivity extends Activity implements OnClickListener {
	/** 弹性考勤的打卡类型：1 签到，2 签退 */
	private static final int TG_CHECKIN = 1;
	/**
	 * Compared as a string against each record's rg_type and sent as rg_type in the saved form.
	 */
	private static final int TG_CHECKOUT = 2;

	private LinearLayout recordLayout;
	private TextView typeBtn;
	/**
	 * Check-in until records load; showRecords recomputes it on every successful load.
	 */
	private int nextType = TG_CHECKIN;
	/**
	 * Set on the first successful load and never cleared, so a later failed reload still allows
	 * tapping.
	 */
	private boolean paramLoaded = false;

	private Handler handler;
	private CustomDialog progressDialog;
	private ConfirmDialog dialog;
	/** 已确认、等服务器时间的打卡表单 */
	private HashMap<String, String> pending;

	private WqLocationClient locationclient;
	private TgLocationListener locationListener;
	/** 偶数次用百度，奇数次用高德 */
	private int locationtimes = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.wq_kaoqin_tuogang);

		TextView back = (TextView) findViewById(R.id.wq_kaoqin_back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.wq_kaoqin_info);
		title.setText("弹性考勤");
		findViewById(R.id.wq_kaoqin_right).setVisibility(View.GONE);
		recordLayout = (LinearLayout) findViewById(R.id.wq_kaoqin_tuogang_layout);
		typeBtn = (TextView) findViewById(R.id.wq_kaoqin_tuogang_type);
		typeBtn.setOnClickListener(this);

		initHandler();
		getTgParam();
		LocationStateUtil.showMockLocationInfo(this);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case KQReqEvent.KQ_REQ_TG_PARAM: {
					dismissProgressDialog();
					KQRspTgParamEvt rsp = (KQRspTgParamEvt) msg.obj;
					// An invalid reply or code "0" leaves paramLoaded unchanged, so before any
					// successful load a tap on the button retries the load instead of locating.
					if (!rsp.isValidResult()) {
						Toast.makeText(KaoQinTGangActivity.this, "获取考勤设置失败,请关闭当前页面并重试!", Toast.LENGTH_SHORT).show();
					} else if ("0".equals(rsp.code)) {
						String message = rsp.message != null && rsp.message.length() > 0 ? rsp.message : "获取考勤设置失败,请联系管理员!";
						Toast.makeText(KaoQinTGangActivity.this, message, Toast.LENGTH_SHORT).show();
					} else {
						showRecords(rsp);
					}
				}
					break;
				case KQReqEvent.KQ_REQ_TG_SAVE: {
					dismissProgressDialog();
					KQRspTgResultSaveEvt rsp = (KQRspTgResultSaveEvt) msg.obj;
					// A successful save reloads the records, which moves nextType on from the new
					// last record.
					if (rsp.isValidResult() && "1".equals(rsp.status)) {
						Toast.makeText(KaoQinTGangActivity.this, "提交考勤数据成功!", Toast.LENGTH_SHORT).show();
						getTgParam();
					} else if (rsp.msg != null && rsp.msg.length() > 0) {
						Toast.makeText(KaoQinTGangActivity.this, "提交考勤数据失败，原因:" + rsp.msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(KaoQinTGangActivity.this, "提交考勤数据失败，请确定网络正常", Toast.LENGTH_SHORT).show();
					}
				}
					break;
				case KQReqEvent.KQ_REQ_TG_TIME: {
					// 取不到服务器时间时保留定位时间
					KQRspTgGetTimeEvt rsp = (KQRspTgGetTimeEvt) msg.obj;
					// Only a 19-character time, the length of "yyyy-MM-dd HH:mm:ss", replaces
					// rg_time; otherwise the location time set by buildSaveParams is sent.
					if (rsp.isValidResult() && rsp.time.length() == 19) {
						pending.put("rg_time", rsp.time);
					}
					String auth_code = ActivityUtil.getPreference(KaoQinTGangActivity.this, "_token", "");
					new KQHttpThread(handler, new KQReqTgResultSaveEvt(auth_code, pending)).start();
				}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	private void getTgParam() {
		showProgressDialog();
		String auth_code = ActivityUtil.getPreference(this, "_token", "");
		new KQHttpThread(handler, new KQReqTgParamEvt(auth_code)).start();
	}

	/**
	 * 列出当天记录，最后一条是签到时下一次为签退
	 */
	private void showRecords(KQRspTgParamEvt rsp) {
		paramLoaded = true;
		recordLayout.removeAllViews();
		// Reset before the loop so an empty list means check-in; each record sets nextType from
		// its own type, so only the last counts: records in, out, in give a check-out next.
		nextType = TG_CHECKIN;
		for (KQRspTgParamEvt.Record r : rsp.records) {
			TextView tv = new TextView(this);
			// Keeps HH:mm from a time ending in HH:mm:ss, so "... 18:05:12" shows "18:05"; strings
			// shorter than 8 characters are shown whole.
			String t = r.rg_time.length() >= 8 ? r.rg_time.substring(r.rg_time.length() - 8, r.rg_time.length() - 3) : r.rg_time;
			// Any rg_type other than "1" is shown as a check-out.
			boolean checkin = String.valueOf(TG_CHECKIN).equals(r.rg_type);
			tv.setText((checkin ? "签到  " : "签退  ") + t + "  " + r.addr);
			tv.setPadding(20, 12, 20, 12);
			recordLayout.addView(tv);
			nextType = checkin ? TG_CHECKOUT : TG_CHECKIN;
		}
		typeBtn.setText(nextType == TG_CHECKIN ? "签到" : "签退");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wq_kaoqin_back:
			back();
			break;
		case R.id.wq_kaoqin_tuogang_type:
			// 记录未取到时不能打卡；定位进行中忽略点击
			if (!paramLoaded) {
				getTgParam();
			} else if (locationclient == null || locationclient.isStop()) {
				// Each tap starts a fresh two-try cycle with setBdOnly, under a progress dialog
				// that stays up through the retry.
				locationtimes = 0;
				showProgressDialog();
				startGetLocation();
			}
			break;
		}
	}

	private void confirmSubmit(final WqLocation location) {
		// The type is captured when the dialog opens, so a reload while it is open does not change
		// what gets submitted.
		final int type = nextType;
		String what = type == TG_CHECKIN ? "签到" : "签退";
		dialog = new ConfirmDialog(this, R.style.ConfirmDialogStyle, R.layout.wq_confirm_dialog);
		dialog.setTitle("提示");
		if (location.getAddress() != null && location.getAddress().length() > 0) {
			dialog.setMessage("当前" + what + "位置：" + location.getAddress() + "\n是否提交考勤数据？");
		} else {
			dialog.setMessage("是否提交" + what + "数据？");
		}
		// The cancel-side slot gets the "提交" label and the submit action, and the confirm-side
		// slot gets "取消" and only closes the dialog.
		dialog.setCancelTextAndOnClickListener("提交", new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				showProgressDialog();
				// No point and no KqResult are passed, so rg_id, point_id and distance are empty
				// and rg_time starts as the location time.
				pending = KaoQinUtil.buildSaveParams(null, type, location, null);
				String auth_code = ActivityUtil.getPreference(KaoQinTGangActivity.this, "_token", "");
				new KQHttpThread(handler, new KQReqTgGetTimeEvt(auth_code)).start();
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

	private void startGetLocation() {
		if (locationListener == null) {
			locationListener = new TgLocationListener();
		}
		if (locationclient == null) {
			locationclient = new WqLocationClient(locationListener);
		}
		if (locationtimes % 2 == 0) {
			locationclient.setBdOnly();
		} else {
			locationclient.setGdOnly();
		}
		locationclient.setTimeout(10000);
		locationclient.init(this);
		locationclient.start();
		locationtimes++;
	}

	private void stopGetLocation() {
		if (locationclient != null) {
			locationclient.stop();
		}
	}

	/**
	 * 第一种方式失败时换另一种再试一次，两次都失败则提示
	 */
	private void onLocationFail() {
		// Trace: the first attempt leaves locationtimes at 1, so a failure retries with setGdOnly
		// and the count becomes 2; a second failure sees an even count, closes the progress dialog
		// and shows the hint.
		if (locationtimes % 2 == 1) {
			startGetLocation();
		} else {
			dismissProgressDialog();
			Toast.makeText(this, "定位失败，请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

	class TgLocationListener implements WqLocationListener {
		@Override
		public void OnReceivedLocation(final WqLocation wqLocation) {
			// A null location is handled like a timeout; a received one is logged, copied with the
			// WqLocation copy constructor and shown for confirmation after the progress dialog
			// closes.
			stopGetLocation();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (wqLocation != null) {
						Log.debugLocMessage("弹性考勤获取到位置：" + wqLocation.toString());
						dismissProgressDialog();
						confirmSubmit(new WqLocation(wqLocation));
					} else {
						onLocationFail();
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
					onLocationFail();
				}
			});
		}
	}

	/**
	 * Only one progress dialog exists at a time; dismissing clears the reference so the next call
	 * builds a new one.
	 */
	private void showProgressDialog() {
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

	private void back() {
		// Leaving this screen always reports RESULT_OK with no data.
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	@Override
	protected void onDestroy() {
		// The location client is destroyed with the activity, so a running attempt does not
		// outlive the screen.
		if (locationclient != null) {
			locationclient.destroy();
		}
		super.onDestroy();
	}
}
