/*
 * Sets one wake-up alarm for each attendance slot from the stored reminder settings. When an alarm
 * fires, it posts a notification for that slot unless the slot was already punched today. Slots
 * are indexed 0..5 in the order of TiXingSettingInfo.getTimes: even indexes are check-in and odd
 * indexes are check-out. Each alarm fires once, so onReceive always ends by calling
 * setCheckNotication, which cancels and re-arms every slot; the settings screen calls the same
 * method after it saves.
 */
package com.wellavan.lightapp.kaoqin;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welmerex.imobii.client.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 考勤提醒：按 TiXingSettingInfo 为每个签到/签退时间定闹钟，闹钟到时发出通知并安排下一次。
 */
public class NotificationReceiver extends BroadcastReceiver {
	/**
	 * Action set on every alarm intent that buildIntent creates.
	 */
	public static final String ACTION_KQ_REMIND = "com.wellavan.lightapp.kaoqin.REMIND";
	/**
	 * Extra that carries the slot index 0..5 from the alarm to onReceive.
	 */
	private static final String EXTRA_SLOT = "slot";

	public NotificationReceiver() {
	}

	/**
	 * 重新安排全部提醒：签到在规定时间前 remindMins 分钟提醒，签退在规定时间提醒；
	 * 当天已打卡或时间已过的，安排到下一天（只在工作日提醒时跳过周六、周日）。
	 */
	public void setCheckNotication(Context context) {
		TiXingSettingInfo info = TiXingSettingInfo.readFromPerference(context);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		String[] times = info.getTimes();
		String[] checked = info.getCheckedTimes();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		long now = System.currentTimeMillis();
		for (int i = 0; i < times.length; i++) {
			PendingIntent pi = buildIntent(context, i);
			// Cancel first, so a slot that was turned off, has no time or has moved never keeps an
			// old alarm.
			am.cancel(pi);
			boolean checkin = i % 2 == 0;
			if ((checkin && !info.checkinRemind) || (!checkin && !info.checkoutRemind)) {
				continue;
			}
			// Seconds since midnight, split below into hour, minute and second; for example
			// "08:30:00" gives 30600, which is 8:30:00.
			int secs = times[i] == null ? -1 : KaoQinUtil.secondsOf(times[i]);
			if (secs < 0) {
				continue;
			}
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, secs / 3600);
			c.set(Calendar.MINUTE, secs % 3600 / 60);
			c.set(Calendar.SECOND, secs % 60);
			c.set(Calendar.MILLISECOND, 0);
			if (checkin) {
				// A check-in alarm fires remindMins early: 08:30 with 10 minutes gives 08:20. A
				// slot at 00:05 lands on 23:55 of the previous day, which is already past, so the
				// next step moves it to 23:55 today.
				c.add(Calendar.MINUTE, -info.remindMins);
			}
			// Move to the next day if the moment has passed or the slot already has a punch dated
			// today.
			if (c.getTimeInMillis() <= now || isCheckedToday(checked[i], today)) {
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
			if (info.workdayOnly) {
				// Step forward past weekend days, so a Saturday target becomes Monday.
				while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					c.add(Calendar.DAY_OF_MONTH, 1);
				}
			}
			am.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), pi);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The value is -1 when the extra is missing; that skips the notification but still
		// reschedules.
		int slot = intent.getIntExtra(EXTRA_SLOT, -1);
		TiXingSettingInfo info = TiXingSettingInfo.readFromPerference(context);
		String[] times = info.getTimes();
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		if (slot >= 0 && slot < times.length && !isCheckedToday(info.getCheckedTimes()[slot], today)) {
			// Keeps only "HH:mm", so "08:30:00" is shown as "08:30".
			String t = times[slot].length() > 5 ? times[slot].substring(0, 5) : times[slot];
			String text;
			if (slot % 2 == 0) {
				text = "上班时间" + t + "快到了，请及时签到";
			} else {
				text = "下班时间" + t + "到了，请记得签退";
			}
			showNotification(context, info, slot, text);
		}
		// Re-arm all slots, because the alarm that just fired does not repeat.
		setCheckNotication(context);
	}

	private void showNotification(Context context, TiXingSettingInfo info, int slot, String text) {
		Intent it = new Intent(context, KaoQinActivity.class);
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 100 + slot keeps each slot's tap intent separate.
		PendingIntent pi = PendingIntent.getActivity(context, 100 + slot, it, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.exmobi)
				.setContentTitle("考勤提醒")
				.setContentText(text)
				.setTicker(text)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true)
				.setContentIntent(pi);
		if (info.sound) {
			builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.kaoqinsound));
		}
		if (info.vibrate) {
			// Waits 0 ms, vibrates 300 ms, pauses 200 ms, then vibrates 300 ms.
			builder.setVibrate(new long[] { 0, 300, 200, 300 });
		}
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 1000 + slot, so a later reminder for the same slot replaces the earlier one.
		nm.notify(1000 + slot, builder.getNotification());
	}

	private PendingIntent buildIntent(Context context, int slot) {
		Intent it = new Intent(context, NotificationReceiver.class);
		it.setAction(ACTION_KQ_REMIND);
		it.putExtra(EXTRA_SLOT, slot);
		// Request code slot + 1 identifies the slot, so the cancel in setCheckNotication matches
		// the alarm set earlier for that slot.
		return PendingIntent.getBroadcast(context, slot + 1, it, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static boolean isCheckedToday(String checked, String today) {
		// Stored punches start with "yyyy-MM-dd", so a prefix match with today's date means the
		// slot was punched today.
		return checked != null && checked.startsWith(today);
	}
}
