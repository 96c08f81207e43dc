/*
 * Sends push-module debug messages to Log with a "push: " prefix.
 */
package com.welmerex.xpush.framework.util;

import com.welmerex.gaea.client.util.Log;

/**
 * 推送模块日志
 */
public class LogPush {
	public static void debugMessagePush(String msg) {
		Log.debugMessage("push: " + msg);
	}
}
