package com.welmerex.gaea.client.base;

import android.content.Context;

/**
 * 屏幕参数：无人读取，初始化不做事。
 */
public class ViewMeasure {

	/** 读取屏幕参数 */
	public static void init(Context context) {
	}
}
