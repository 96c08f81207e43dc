/*
 * Computes week boundaries from today's date. mondayOf finds the current week's Monday and shifts
 * it by whole weeks; getMonday formats that day and getSunday adds six days. The offset is one
 * static field shared by every caller. getPreviousSunday and getNextSunday read it without moving
 * it, so each must follow its Monday getter.
 */
package com.welmerex.dailyreport.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 按周（周一到周日）翻页的日期工具，日期格式 yyyy-MM-dd。
 * weekOffset 记录当前显示的周相对本周的偏移：getPrevious/NextMonday 移动一周，
 * 配对的 Sunday 返回同一周，getCurrent* 复位。
 */
public class CalendarUtil {

	private static int weekOffset = 0;

	public static String getCurrentMonday() {
		weekOffset = 0;
		return getMonday(weekOffset);
	}

	public static String getCurrentSunday() {
		weekOffset = 0;
		return getSunday(weekOffset);
	}

	public static String getPreviousMonday() {
		weekOffset--;
		return getMonday(weekOffset);
	}

	public static String getPreviousSunday() {
		return getSunday(weekOffset);
	}

	public static String getNextMonday() {
		weekOffset++;
		return getMonday(weekOffset);
	}

	public static String getNextSunday() {
		return getSunday(weekOffset);
	}

	private static Calendar mondayOf(int offset) {
		Calendar cal = Calendar.getInstance();
		// 周日算作上一周的最后一天
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
		// For example, on a Wednesday DAY_OF_WEEK is 4 and MONDAY is 2, so back is 2; with offset
		// -1 the shift is -2 - 7 = -9 days. On a Sunday back is 6.
		int back = dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - Calendar.MONDAY;
		cal.add(Calendar.DAY_OF_MONTH, -back + offset * 7);
		return cal;
	}

	private static String getMonday(int offset) {
		return new SimpleDateFormat("yyyy-MM-dd").format(mondayOf(offset).getTime());
	}

	private static String getSunday(int offset) {
		Calendar cal = mondayOf(offset);
		cal.add(Calendar.DAY_OF_MONTH, 6);
		return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
	}
}
