/*
 * Holds the reminder settings and today's punch times, all stored in one preference file.
 * readFromPerference builds a new object and reads each key with the same default as its field
 * initializer. writeToPerference puts every field back under a key equal to the field name and
 * commits. getTimes and getCheckedTimes return parallel arrays: index i in both refers to the same
 * slot, even for check-in and odd for check-out, which is how NotificationReceiver pairs a
 * scheduled time with its punch.
 */
package com.wellavan.lightapp.kaoqin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 考勤提醒设置，存放在 SharedPreferences 中：
 * 各时段的上下班时间（"HH:mm:ss"），当天已打卡的时间（"yyyy-MM-dd HH:mm:ss"，未打为空串），以及提醒开关。
 */
public class TiXingSettingInfo {
	/**
	 * Preference file name used by both read and write, opened in private mode.
	 */
	private static final String PREF_NAME = "wq_kaoqin_tixing";

	/**
	 * Scheduled time for each slot; an empty string means the slot does not exist.
	 */
	public String checkin1 = "";
	public String checkout1 = "";
	public String checkin2 = "";
	public String checkout2 = "";
	public String checkin3 = "";
	public String checkout3 = "";

	/**
	 * Punch timestamp for each slot; only its date prefix is compared with today.
	 */
	public String checkedin1 = "";
	public String checkedout1 = "";
	public String checkedin2 = "";
	public String checkedout2 = "";
	public String checkedin3 = "";
	public String checkedout3 = "";

	/** 上班签到提醒 */
	public boolean checkinRemind = true;
	/** 下班签退提醒 */
	public boolean checkoutRemind = true;
	/** 签到提前提醒的分钟数 */
	public int remindMins = 10;
	/** 只在工作日（周一至周五）提醒 */
	public boolean workdayOnly = true;
	/** 提醒声音 */
	public boolean sound = true;
	/** 提醒振动 */
	public boolean vibrate = true;

	/**
	 * Keys missing from the file fall back to the defaults, so a first run has both reminders on,
	 * 10 minutes, weekdays only, sound and vibration.
	 */
	public static TiXingSettingInfo readFromPerference(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		TiXingSettingInfo info = new TiXingSettingInfo();
		info.checkin1 = sp.getString("checkin1", "");
		info.checkout1 = sp.getString("checkout1", "");
		info.checkin2 = sp.getString("checkin2", "");
		info.checkout2 = sp.getString("checkout2", "");
		info.checkin3 = sp.getString("checkin3", "");
		info.checkout3 = sp.getString("checkout3", "");
		info.checkedin1 = sp.getString("checkedin1", "");
		info.checkedout1 = sp.getString("checkedout1", "");
		info.checkedin2 = sp.getString("checkedin2", "");
		info.checkedout2 = sp.getString("checkedout2", "");
		info.checkedin3 = sp.getString("checkedin3", "");
		info.checkedout3 = sp.getString("checkedout3", "");
		info.checkinRemind = sp.getBoolean("checkinRemind", true);
		info.checkoutRemind = sp.getBoolean("checkoutRemind", true);
		info.remindMins = sp.getInt("remindMins", 10);
		info.workdayOnly = sp.getBoolean("workdayOnly", true);
		info.sound = sp.getBoolean("sound", true);
		info.vibrate = sp.getBoolean("vibrate", true);
		return info;
	}

	public void writeToPerference(Context context) {
		SharedPreferences.Editor ed = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		ed.putString("checkin1", checkin1);
		ed.putString("checkout1", checkout1);
		ed.putString("checkin2", checkin2);
		ed.putString("checkout2", checkout2);
		ed.putString("checkin3", checkin3);
		ed.putString("checkout3", checkout3);
		ed.putString("checkedin1", checkedin1);
		ed.putString("checkedout1", checkedout1);
		ed.putString("checkedin2", checkedin2);
		ed.putString("checkedout2", checkedout2);
		ed.putString("checkedin3", checkedin3);
		ed.putString("checkedout3", checkedout3);
		ed.putBoolean("checkinRemind", checkinRemind);
		ed.putBoolean("checkoutRemind", checkoutRemind);
		ed.putInt("remindMins", remindMins);
		ed.putBoolean("workdayOnly", workdayOnly);
		ed.putBoolean("sound", sound);
		ed.putBoolean("vibrate", vibrate);
		// commit writes synchronously, so a caller that reads right afterwards sees the new
		// values.
		ed.commit();
	}

	/**
	 * 按 0..5 的顺序（签到1、签退1、签到2……）取规定时间
	 */
	public String[] getTimes() {
		// Builds a new array on each call, so changing the array does not change the fields.
		return new String[] { checkin1, checkout1, checkin2, checkout2, checkin3, checkout3 };
	}

	/**
	 * 按 0..5 的顺序取已打卡时间
	 */
	public String[] getCheckedTimes() {
		return new String[] { checkedin1, checkedout1, checkedin2, checkedout2, checkedin3, checkedout3 };
	}
}
