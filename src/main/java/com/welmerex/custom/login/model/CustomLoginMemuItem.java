package com.welmerex.custom.login.model;

import java.util.ArrayList;

/**
 * 底部菜单栏的一级菜单（第 3 到 5 个位置）
 */
public class CustomLoginMemuItem {
	public String name;
	// 图标资源名，使用时加 "_n" / "_p"
	public String icon;
	public ArrayList<CustomLoginSubMemuItem> subMenuArray = new ArrayList<CustomLoginSubMemuItem>();
}
