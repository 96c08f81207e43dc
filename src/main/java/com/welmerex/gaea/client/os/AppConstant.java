/*
 * Holds the resource package name and the external-storage folder name; init replaces the default
 * package name with the running app's real one.
 */
package com.welmerex.gaea.client.os;

import android.content.Context;

/**
 * 应用常量：资源所在的包名和外部存储上的工程目录名。
 */
public class AppConstant {

	/** 资源编译所在的包（即应用包名），init 之前也可用 */
	public static String packageName = "com.welmerex.imobii.client";

	/** 外部存储上的工程目录名 */
	public static String projectName = "imobii";

	/** 启动时调用：取应用真实的包名 */
	public static void init(Context context) {
		packageName = context.getPackageName();
	}
}
