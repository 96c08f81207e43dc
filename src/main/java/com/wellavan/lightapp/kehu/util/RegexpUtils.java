/*
 * Checks e-mail addresses against one precompiled pattern. Null or empty input counts as valid;
 * anything else must match the whole pattern.
 */
package com.wellavan.lightapp.kehu.util;

import java.util.regex.Pattern;

//正则校验
public class RegexpUtils {
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	/**
	 * 邮箱为选填项：空串视为合法，否则须符合 name@domain.tld。
	 */
	public static boolean validateEmail(String email) {
		if (email == null || email.length() == 0) {
			return true;
		}
		return EMAIL.matcher(email).matches();
	}
}
