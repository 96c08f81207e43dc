package com.welmerex.gaea.client.base;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕参数：尺寸、密度，以及相对 480x800 设计稿的缩放比例。
 */
public class ViewMeasure {

	private static final int BASE_WIDTH = 480;
	private static final int BASE_HEIGHT = 800;

	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static float density = 1f;
	public static float scaleX = 1f;
	public static float scaleY = 1f;

	/** 读取屏幕参数 */
	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = Math.min(dm.widthPixels, dm.heightPixels);
		screenHeight = Math.max(dm.widthPixels, dm.heightPixels);
		density = dm.density;
		scaleX = (float) screenWidth / BASE_WIDTH;
		scaleY = (float) screenHeight / BASE_HEIGHT;
	}
}
