/*
 * Exposes an md5 helper that only forwards the string to Utils.md5.
 */
package com.wellavan.lightapp.im.utils;

import com.welmerex.gaea.client.util.Utils;

/**
 * 即时通讯公用方法
 */
public class CommonUtils {

	/**
	 * 字符串的md5值（即时通讯登录密码由登录名算出）
	 */
	public static String md5(String str) {
		return Utils.md5(str);
	}
}
