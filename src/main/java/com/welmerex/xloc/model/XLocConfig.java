/*
 * Reads four string settings from the xloc_config preferences when constructed and writes all of
 * them back together, with a synchronous commit, in saveSetting. hasTask and getInterval derive
 * from those strings whether a location job exists and how often its alarm fires.
 */
package com.welmerex.xloc.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 定位服务配置：定位服务器地址及其解析出的备用 ip，登录下发的定位任务（task / taskinfo）。
 * 保存在 SharedPreferences "xloc_config" 中。
 */
public class XLocConfig {
	private static final String PREF_NAME = "xloc_config";

	private Context context;

	// 定位服务器地址（域名或 ip）
	public String ip = "";
	// 定位服务器域名解析出的 ip
	public String backip = "";
	// 定位任务：0、1、2 表示存在定位任务
	public String task = "";
	public String taskinfo = "";

	public XLocConfig(Context context) {
		// The application context is kept so that holding the config does not keep an Activity
		// alive.
		this.context = context.getApplicationContext();
		SharedPreferences sp = this.context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		ip = sp.getString("ip", "");
		backip = sp.getString("backip", "");
		task = sp.getString("task", "");
		taskinfo = sp.getString("taskinfo", "");
	}

	public synchronized void saveSetting() {
		context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString("ip", ip)
				.putString("backip", backip)
				.putString("task", task)
				.putString("taskinfo", taskinfo)
				.commit();
	}

	/**
	 * 是否存在定位任务
	 */
	public boolean hasTask() {
		// Any other value, including the empty default, means there is no job.
		return "0".equals(task) || "1".equals(task) || "2".equals(task);
	}

	/**
	 * 定位间隔（分钟），取自 taskinfo 的 JSON 键 interval，缺省 5 分钟
	 */
	public int getInterval() {
		// Falls back to 5 when taskinfo is empty or not JSON, has no interval, or gives zero or
		// less. For example, {"interval":10} gives 10 and {"interval":0} gives 5.
		int interval = 5;
		try {
			interval = new org.json.JSONObject(taskinfo).optInt("interval", 5);
		} catch (Exception e) {
		}
		return interval > 0 ? interval : 5;
	}
}
