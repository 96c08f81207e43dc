/*
 * Holds the process-wide location config. getGlobal lazily creates the single instance, init loads
 * an XLocConfig from preferences, and getConfigInfo returns null until init has run, which
 * LocalService checks before anything else.
 */
package com.welmerex.xloc.model;

import android.content.Context;

import com.welmerex.gaea.client.os.Global;

/**
 * 定位模块的全局信息，持有定位配置
 */
public class LocTaskInfo {

	private static LocTaskInfo global;

	private XLocConfig config;

	public static synchronized LocTaskInfo getGlobal() {
		if (global == null) {
			global = new LocTaskInfo();
		}
		return global;
	}

	/**
	 * 读取保存的定位配置；未配置定位服务器时使用登录服务器地址
	 */
	public synchronized void init(Context context) {
		config = new XLocConfig(context);
		// An empty saved server address is filled from the login server's ip and saved; if that ip
		// is empty too, the address stays empty.
		if (config.ip == null || config.ip.length() == 0) {
			String ip = Global.getOaSetInfo().ip_;
			if (ip != null && ip.length() > 0) {
				config.ip = ip;
				config.saveSetting();
			}
		}
	}

	/**
	 * 定位配置，init 之前为 null
	 */
	public static XLocConfig getConfigInfo() {
		return getGlobal().config;
	}
}
