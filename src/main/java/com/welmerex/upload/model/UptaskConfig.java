/*
 * Loads and saves the upload URL in the private preferences file uptaskconfig. loadSetting returns
 * a new object whose url is empty when nothing was saved, and saveSetting writes the URL back
 * synchronously with commit.
 */
package com.welmerex.upload.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 上传设置：服务器给出的上传地址，存放在本地偏好中。
 */
public class UptaskConfig {
	private static final String PREF_NAME = "uptaskconfig";
	private static final String KEY_URL = "url";

	public String url; // 上传地址（完整 URL）

	public static UptaskConfig loadSetting(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		UptaskConfig config = new UptaskConfig();
		config.url = sp.getString(KEY_URL, "");
		return config;
	}

	public void saveSetting(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(KEY_URL, url).commit();
	}
}
