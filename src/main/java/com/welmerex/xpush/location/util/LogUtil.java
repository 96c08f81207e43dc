/*
 * Passes push-module error messages unchanged to Log.e.
 */
package com.welmerex.xpush.location.util;

import com.welmerex.gaea.client.util.Log;

/**
 * 推送模块日志
 */
public class LogUtil {
	public static void e(String msg) {
		Log.e(msg);
	}
}
