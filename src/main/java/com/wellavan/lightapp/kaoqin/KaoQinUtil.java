/*
 * Grades a location fix for attendance and builds the save form shared by the check-in screens.
 * kqLocationHandler compares the fix with the configured points and the required time from
 * getCheckTime, while buildSaveParams turns a location, point and earlier result into the form.
 * Times are compared as seconds of the day parsed from the last 8 characters, "HH:mm:ss", of a
 * time string. An unreadable time makes getTimeOf fall back to now, and makes isTimeOk fall back
 * to the device clock or skip the time check.
 */
package com.wellavan.lightapp.kaoqin;

import android.content.Context;
import android.os.Handler;

import com.welmerex.gaea.client.util.ActivityUtil;
import com.wellavan.lightapp.kaoqin.http.KQHttpThread;
import com.wellavan.lightapp.kaoqin.http.KQReqResultSaveEvt;
import com.wellavan.lightapp.kaoqin.http.KqParam;
import com.wellavan.lightapp.kaoqin.http.KqPoint;
import com.wellavan.lightapp.kaoqin.http.KqResult;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.loc.WqLocationUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * 考勤打卡的判断与提交
 */
public class KaoQinUtil {
	/** 没有可用位置 */
	public static final int RET_NO_LOCATION = 1;
	/** 模拟位置 */
	public static final int RET_MOCK_LOCATION = 2;
	/** 时间正常，不在任何考勤地点范围内 */
	public static final int RET_OUT_RANGE = 3;
	/** 位置正常，时间不符合 */
	public static final int RET_TIME_ERROR = 4;
	/** 时间、位置都不符合 */
	public static final int RET_TIME_OUT_RANGE = 5;
	/** 正常 */
	public static final int RET_OK = 6;

	/**
	 * 判断一次定位结果能否正常打卡
	 * @param loc 定位结果（gcj02）
	 * @param checktime 本次打卡对应的规定时间 "HH:mm:ss"
	 * @param checkin 签到为 true，签退为 false
	 * @return {结果码, 考勤地点下标（没有考勤地点时为 -1）}
	 */
	public int[] kqLocationHandler(WqLocation loc, String checktime, boolean checkin, KqParam kp) {
		int[] ret = new int[] { RET_NO_LOCATION, -1 };
		// A latitude of 1 or less counts as no usable fix, the same test buildSaveParams applies.
		if (loc == null || loc.getLatitude() <= 1) {
			return ret;
		}
		// Mocked fixes return before any point is chosen, so the index stays -1.
		if (loc.mokelocation) {
			ret[0] = RET_MOCK_LOCATION;
			return ret;
		}
		// 取超出半径最少（或在范围内最深）的考勤地点；没有设置考勤地点时不限位置
		boolean inRange = true;
		if (kp.kqPoints != null && kp.kqPoints.size() > 0) {
			// Trace: distances 120 m and 80 m with radii 100 and 50 give overshoots 20 and 30, so
			// point 0 wins and 20 > 0 means out of range; an overshoot of -10 means 10 m inside.
			// ret[1] < 0 makes the first point the starting best.
			double best = 0;
			for (int i = 0; i < kp.kqPoints.size(); i++) {
				KqPoint p = kp.kqPoints.get(i);
				double over = distance(loc, p) - p.radius;
				if (ret[1] < 0 || over < best) {
					best = over;
					ret[1] = i;
				}
			}
			// With no points configured, inRange stays true and the index stays -1.
			inRange = best <= 0;
		}
		// The time is checked even out of range, so the result can tell all four combinations
		// apart.
		boolean timeOk = isTimeOk(loc.getLocTime(), checktime, checkin);
		if (inRange) {
			ret[0] = timeOk ? RET_OK : RET_TIME_ERROR;
		} else {
			ret[0] = timeOk ? RET_OUT_RANGE : RET_TIME_OUT_RANGE;
		}
		return ret;
	}

	/**
	 * 提交打卡，应答以 what=2 发给 handler
	 */
	public void tosubmit(Context ctx, KqPoint point, int rg_type, KqParam kp, WqLocation location, Handler handler, KqResult kr) {
		// Builds the form the same way as the screens and posts it on a KQHttpThread.
		String auth_code = ActivityUtil.getPreference(ctx, "_token", "");
		HashMap<String, String> params = buildSaveParams(point, rg_type, location, kr);
		new KQHttpThread(handler, new KQReqResultSaveEvt(auth_code, params)).start();
	}

	/**
	 * 组织提交打卡的表单
	 */
	public static HashMap<String, String> buildSaveParams(KqPoint point, int rg_type, WqLocation location, KqResult kr) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("rg_id", kr != null && kr.rg_id != null ? kr.rg_id : "");
		params.put("rg_type", String.valueOf(rg_type));
		// Every key is always present: without a usable fix they hold empty strings, mock is "0"
		// and rg_time is the current time.
		if (location != null && location.getLatitude() > 1) {
			params.put("rg_time", getTimeOf(location));
			params.put("latlon", location.getLatitude() + "," + location.getLongitude());
			params.put("addr", location.getAddress());
			params.put("accuracy", String.valueOf(location.getRadius()));
			params.put("loctype", String.valueOf(location.getLocType()));
			params.put("mock", location.mokelocation ? "1" : "0");
		} else {
			params.put("rg_time", now());
			params.put("latlon", "");
			params.put("addr", "");
			params.put("accuracy", "");
			params.put("loctype", "");
			params.put("mock", "0");
		}
		if (point != null) {
			params.put("point_id", point.id);
			// The distance is truncated to whole metres, so 57.9 m becomes "57", and it is empty
			// without a usable fix.
			params.put("distance", location != null && location.getLatitude() > 1 ? String.valueOf((int) distance(location, point)) : "");
		} else {
			params.put("point_id", "");
			params.put("distance", "");
		}
		return params;
	}

	/**
	 * rg_type 1..6 对应的规定时间
	 */
	public static String getCheckTime(KqParam kp, int rg_type) {
		// Any rg_type matching none of the five cases, including out-of-range values, gets
		// third_off_time.
		switch (rg_type) {
		case KaoQinActivity.RG_TYPE_ONE:
			return kp.first_on_time;
		case KaoQinActivity.RG_TYPE_TWO:
			return kp.first_off_time;
		case KaoQinActivity.RG_TYPE_THREE:
			return kp.second_on_time;
		case KaoQinActivity.RG_TYPE_FOUR:
			return kp.second_off_time;
		case KaoQinActivity.RG_TYPE_FIVE:
			return kp.third_on_time;
		default:
			return kp.third_off_time;
		}
	}

	/**
	 * 当前时间 "yyyy-MM-dd HH:mm:ss"
	 */
	public static String now() {
		// Formats with the device's default time zone; a new formatter is built on each call.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 定位时间（至少 8 位，以 HH:mm:ss 结尾）；没有时取当前时间
	 */
	public static String getTimeOf(WqLocation location) {
		String t = location.getLocTime();
		// Only the last 8 characters are parsed, so any prefix is accepted; "09:15" is shorter
		// than 8 and yields now().
		if (t != null && t.length() >= 8 && secondsOf(t.substring(t.length() - 8)) >= 0) {
			return t;
		}
		return now();
	}

	private static double distance(WqLocation loc, KqPoint p) {
		return WqLocationUtil.caulDistance(loc.getLatitude(), loc.getLongitude(), 0, p.latitude, p.longitude, 0);
	}

	/**
	 * 签到不晚于规定时间、签退不早于规定时间为正常；规定时间无法识别时不限时间
	 */
	private static boolean isTimeOk(String loctime, String checktime, boolean checkin) {
		// A null or unreadable required time means no limit, so the check passes.
		int limit = checktime == null ? -1 : secondsOf(checktime);
		if (limit < 0) {
			return true;
		}
		int t = -1;
		if (loctime != null && loctime.length() >= 8) {
			// An unreadable or missing fix time falls back to the device clock's current time of
			// day.
			t = secondsOf(loctime.substring(loctime.length() - 8));
		}
		if (t < 0) {
			Calendar c = Calendar.getInstance();
			t = c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND);
		}
		// Both bounds are inclusive: with a limit of 09:00:00 (32400 s), 09:00:00 passes for
		// check-in and 09:00:01 (32401 s) does not.
		return checkin ? t <= limit : t >= limit;
	}

	/**
	 * "HH:mm:ss" 或 "HH:mm" 转为当天秒数，不能识别时为 -1
	 */
	public static int secondsOf(String hms) {
		// Trace: "09:30" gives 9*3600 + 30*60 = 34200 and "09:30:15" gives 34215; "9" has one part
		// and gives -1. Fields are not range-checked, so "25:99" gives 95940.
		String[] parts = hms.trim().split(":");
		if (parts.length < 2 || parts.length > 3) {
			return -1;
		}
		try {
			int s = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60;
			if (parts.length == 3) {
				s += Integer.parseInt(parts[2]);
			}
			return s;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
