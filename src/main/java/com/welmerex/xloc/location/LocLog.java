/*
 * Sends location-module debug messages to Log.debugLocMessage.
 */
package com.welmerex.xloc.location;

import com.welmerex.gaea.client.util.Log;

/**
 * 定位模块日志
 */
public class LocLog {
	public static void debugMessage(String msg) {
		Log.debugLocMessage(msg);
	}
}
