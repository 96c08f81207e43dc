/*
 * Shortcut entry as stored in the per-user pershort file. CustomLoginGlobal reads and writes each
 * of its fields.
 */
package com.welmerex.custom.login.model;

/**
 * 快捷菜单项（服务端下发或个人添加）
 */
public class CustomLoginShortMemuItem {
	public String id;
	public String icon;
	public String name;
	public String msg;
	public boolean force;
	// 是否服务端下发
	public boolean isFromNet;
	// 是否显示
	public boolean isShow;
}
