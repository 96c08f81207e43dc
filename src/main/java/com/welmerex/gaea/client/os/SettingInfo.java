/*
 * Holds server addresses, ports and a code stored in the SharedPreferences file PREF_NAME. Global
 * creates the one shared instance and calls load, which fills each field from its stored key and
 * keeps the current value when a key is missing. saveSetting writes the values back with a
 * blocking commit.
 */
package com.welmerex.gaea.client.os;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 服务器设置：主服务器地址/端口、新服务器地址/端口和企业代码，保存在 SharedPreferences 中。
 * 默认没有地址，由登录页的隐藏设置（或运行/测试）填入。
 */
public class SettingInfo {

	static final String PREF_NAME = "gaea_setting";

	public String ip_ = "";
	public String port_ = "";
	public String newIp = "";
	public String newPort = "";
	public String ec_ = "";

	/**
	 * A non-null value marks load as done; isLoaded tests only this.
	 */
	private Context context_ = null;

	SettingInfo() {
	}

	boolean isLoaded() {
		return context_ != null;
	}

	/** 从偏好中读出保存的设置 */
	void load(Context context) {
		context_ = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		SharedPreferences sp = context_.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		ip_ = sp.getString("ip", ip_);
		port_ = sp.getString("port", port_);
		newIp = sp.getString("newip", newIp);
		newPort = sp.getString("newport", newPort);
		ec_ = sp.getString("ec", ec_);
	}

	/**
	 * 保存设置
	 * @return 是否保存成功
	 */
	public boolean saveSetting() {
		// Prefers the current app context, then the one saved by load. If neither exists, nothing
		// is written and the method returns false.
		Context ctx = Global.getContext();
		if (ctx == null) {
			ctx = context_;
		}
		if (ctx == null) {
			return false;
		}
		SharedPreferences.Editor editor = ctx.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("ip", ip_ == null ? "" : ip_.trim());
		editor.putString("port", port_ == null ? "" : port_.trim());
		editor.putString("newip", newIp == null ? "" : newIp.trim());
		editor.putString("newport", newPort == null ? "" : newPort.trim());
		// Unlike the other fields, ec_ is stored without trimming.
		editor.putString("ec", ec_ == null ? "" : ec_);
		return editor.commit();
	}
}
