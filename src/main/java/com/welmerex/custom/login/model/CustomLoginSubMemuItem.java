/*
 * Node of the menu tree built by CustomLoginGlobal. subMenuArray starts as an empty list, and
 * parsed items always get a list, so callers test its size instead of checking for null. Because
 * the class is Serializable and recursive, putting a node into an Intent copies its whole subtree.
 */
package com.welmerex.custom.login.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 菜单项（client_auth_menus.json 中的一项），可有下级菜单。
 * 叶子菜单由 script（页面脚本，如 JSFunctionUtils.startTracker()）或 activity（界面类名）打开。
 */
public class CustomLoginSubMemuItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	// 图标文件名，位于 <fileRoot>apps/<appid>/image/ 下
	public String icon;
	// "1" 显示新消息标记
	public String isnew;
	// 强制显示的快捷菜单，不可删除
	public boolean force;
	public String script;
	public String activity;
	public ArrayList<CustomLoginSubMemuItem> subMenuArray = new ArrayList<CustomLoginSubMemuItem>();
}
