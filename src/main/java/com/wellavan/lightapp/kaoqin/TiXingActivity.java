/*
 * Shows and edits the reminder settings. onCreate loads a working copy from preferences, and each
 * row click changes one field of that copy and redraws the screen through showSetting. Nothing is
 * stored until onBack, which copies the reminder fields into a freshly read copy, writes it, and
 * then reschedules the alarms through NotificationReceiver. The title-bar back button and the
 * system back key both take this path.
 */
package com.wellavan.lightapp.kaoqin;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;

/**
 * 考勤提醒设置：签到/签退提醒开关、签到提前分钟数、只在工作日提醒、声音、振动。
 * 离开时保存设置并重新安排提醒。
 */
public class TiXingActivity extends Activity implements View.OnClickListener {
	/** 可选的提前提醒分钟数，点击依次切换 */
	private static final int[] MINS = { 5, 10, 15, 30 };

	/**
	 * Working copy changed by clicks; only onBack saves it.
	 */
	private TiXingSettingInfo info;
	private ImageView checkinImg;
	private ImageView checkoutImg;
	private ImageView workdayImg;
	private ImageView soundImg;
	private ImageView vibImg;
	private TextView minsText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityUtil.setNoTitle(this);
		setContentView(R.layout.wq_kaoqin_tixing);
		info = TiXingSettingInfo.readFromPerference(this);

		TextView back = (TextView) findViewById(R.id.wq_kaoqin_back);
		back.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.wq_kaoqin_info);
		title.setText(R.string.wq_kaoqin_tixing);
		findViewById(R.id.wq_kaoqin_right).setVisibility(View.GONE);

		checkinImg = (ImageView) findViewById(R.id.checkin_tixing);
		minsText = (TextView) findViewById(R.id.wq_tixing_mins);
		checkoutImg = (ImageView) findViewById(R.id.checkout_tixing);
		workdayImg = (ImageView) findViewById(R.id.gongzuori_tixing);
		soundImg = (ImageView) findViewById(R.id.wq_tixing_sound);
		vibImg = (ImageView) findViewById(R.id.wq_tixing_vib);

		findViewById(R.id.wq_tixing_lay1).setOnClickListener(this);
		findViewById(R.id.wq_tixing_lay2).setOnClickListener(this);
		findViewById(R.id.wq_tixing_lay3).setOnClickListener(this);
		findViewById(R.id.wq_tixing_lay5).setOnClickListener(this);
		findViewById(R.id.wq_tixing_lay7).setOnClickListener(this);
		findViewById(R.id.wq_tixing_lay8).setOnClickListener(this);
		showSetting();
	}

	/**
	 * Redraws every row from info, so a click only has to change its field and then call this.
	 */
	private void showSetting() {
		setCheck(checkinImg, info.checkinRemind);
		setCheck(checkoutImg, info.checkoutRemind);
		setCheck(workdayImg, info.workdayOnly);
		setCheck(soundImg, info.sound);
		setCheck(vibImg, info.vibrate);
		minsText.setText("提前" + info.remindMins + "分钟");
	}

	private void setCheck(ImageView img, boolean on) {
		img.setImageResource(on ? R.drawable.cm_checkbox_on : R.drawable.cm_checkbox_off);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wq_kaoqin_back:
			onBack();
			// Returns without calling showSetting, because the screen is finishing.
			return;
		case R.id.wq_tixing_lay1:
			info.checkinRemind = !info.checkinRemind;
			break;
		case R.id.wq_tixing_lay2:
			// Moves to the first value larger than the current one and wraps to 5 after the last:
			// 10 becomes 15, 30 becomes 5, and a stored 12 becomes 15.
			int next = MINS[0];
			for (int i = 0; i < MINS.length; i++) {
				if (MINS[i] > info.remindMins) {
					next = MINS[i];
					break;
				}
			}
			info.remindMins = next;
			break;
		case R.id.wq_tixing_lay3:
			info.checkoutRemind = !info.checkoutRemind;
			break;
		case R.id.wq_tixing_lay5:
			info.workdayOnly = !info.workdayOnly;
			break;
		case R.id.wq_tixing_lay7:
			info.sound = !info.sound;
			break;
		case R.id.wq_tixing_lay8:
			info.vibrate = !info.vibrate;
			break;
		}
		showSetting();
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	private void onBack() {
		// 打卡页在这期间可能改写了已打卡时间，先读出再只改提醒开关
		TiXingSettingInfo saved = TiXingSettingInfo.readFromPerference(this);
		// Only the six reminder fields are copied; the scheduled and punched times keep the values
		// just read from preferences.
		saved.checkinRemind = info.checkinRemind;
		saved.checkoutRemind = info.checkoutRemind;
		saved.remindMins = info.remindMins;
		saved.workdayOnly = info.workdayOnly;
		saved.sound = info.sound;
		saved.vibrate = info.vibrate;
		// Write before rescheduling, because setCheckNotication reads the settings back from
		// preferences.
		saved.writeToPerference(this);
		new NotificationReceiver().setCheckNotication(this);
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
