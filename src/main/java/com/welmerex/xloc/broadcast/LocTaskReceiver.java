/*
 * Starts LocalService with ACTION_RUN for every broadcast it receives. The action is only logged,
 * so each trigger leads to the same work.
 */
package com.welmerex.xloc.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welmerex.xloc.location.LocLog;

/**
 * 开机或定位闹钟到时后启动定位服务。
 * 清单中须以 com.welmerex.xloc.broadcast.LocTaskReceiver 登记（LocationStateUtil 按名称检查其是否被禁用）。
 */
public class LocTaskReceiver extends BroadcastReceiver {

	/**
	 * Action of the alarm that LocalService arms; that intent also names this class explicitly.
	 */
	public static final String ACTION_LOC_ALARM = "com.welmerex.xloc.LOC_ALARM";

	@Override
	public void onReceive(Context context, Intent intent) {
		LocLog.debugMessage("LocTaskReceiver: " + intent.getAction());
		Intent it = new Intent(Intent.ACTION_RUN);
		it.setClass(context, LocalService.class);
		context.startService(it);
	}
}
