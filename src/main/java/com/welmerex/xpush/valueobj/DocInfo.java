/*
 * One pushdoc row; each field maps onto the table column of the same name.
 */
package com.welmerex.xpush.valueobj;

/**
 * 一条推送消息
 */
public class DocInfo {
	public long docId;
	public String title;
	// 接收时间
	public String updated;
	// 消息内容
	public String content;
	// 点击后打开的菜单id，可为空
	public String menuid;
}
