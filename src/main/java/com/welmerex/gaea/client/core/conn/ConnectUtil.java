package com.welmerex.gaea.client.core.conn;

import java.util.HashMap;

/**
 * 连接公用数据。
 */
public class ConnectUtil {

	/** 会话期间附加到请求上的头（名字/值），退出登录时清空 */
	public static HashMap<String, String> headerhashMap = new HashMap<String, String>();
}
