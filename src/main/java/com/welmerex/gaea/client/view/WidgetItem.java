package com.welmerex.gaea.client.view;

/**
 * 已安装（或预加载）的应用的描述，取自应用的 config.xml。
 */
public class WidgetItem {

	/** 应用版本号，例如 "1.0.2"；config.xml 中没有时为 null */
	public String srvVersion = null;
}
