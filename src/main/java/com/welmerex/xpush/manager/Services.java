/*
 * Holds the single DocManager of the push module, created when this class loads.
 */
package com.welmerex.xpush.manager;

/**
 * 推送模块的服务入口
 */
public class Services {
	public static DocManager docMng = new DocManager();
}
