/*
 * Filled by CusloginUtil.getSafeApps from an installed package's info, label and icon.
 */
package com.welmerex.custom.login.model;

import android.graphics.drawable.Drawable;

/**
 * 已安装的安全类软件信息
 */
public class SoftAppInfo {
	public String appName;
	public String versionName;
	public String packageName;
	public Drawable appIcon;
}
