/*
 * Plain holder for version-check fields: versions and download URLs for the client and the app, a
 * message, and force and incremental-update flags.
 */
package com.welmerex.custom.login.model;

/**
 * 客户端与应用的版本信息（登录应答中的 version 部分）
 */
public class CustomLoginVersion {
	public String clientversion;
	public String clienturl;
	public String msg;
	public String appversion;
	public String appurl;
	public boolean isforce;
	public boolean isIncUpdate;
}
