/*
 * Logging helpers that prefix each message with "daily: " and pass it to the shared Log class at
 * info or error level.
 */
package com.welmerex.dailyreport.util;

import com.welmerex.gaea.client.util.Log;

/**
 * 日报模块日志
 */
public class LogDaily {

	private static final String TAG = "daily: ";

	public static void i(String msg) {
		Log.i(TAG + msg);
	}

	public static void e(String msg) {
		Log.e(TAG + msg);
	}
}
