/*
 * Image captcha. createBitmap draws a new random code on a fresh bitmap, and getCode returns that
 * code for comparison. The single shared instance keeps the length, size and font set through the
 * setters, so settings from one screen stay in effect for later callers.
 */
package com.welmerex.custom.login.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图形验证码：生成大写字母与数字组成的随机码并画成带干扰线的图片。
 * getCode 返回最近一次 createBitmap 生成的码。
 */
public class CodeUtil {

	private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ".toCharArray();

	// 图片宽高为 0（视图尚未布局）时使用的大小
	private static final int DEFAULT_WIDTH = 120;
	private static final int DEFAULT_HEIGHT = 48;

	private static CodeUtil instance;

	/**
	 * Zero or negative sizes passed to the setters fall back to the defaults; length and font size
	 * are stored as given.
	 */
	private int codeLength = 4;
	private int width = DEFAULT_WIDTH;
	private int height = DEFAULT_HEIGHT;
	private int fontSize = 30;
	private String code = "";
	private Random random = new Random();

	public static synchronized CodeUtil getInstance() {
		if (instance == null) {
			instance = new CodeUtil();
		}
		return instance;
	}

	public void setCodeLength(int codeLength) {
		this.codeLength = codeLength;
	}

	public void setCodeWidth(int width) {
		this.width = width > 0 ? width : DEFAULT_WIDTH;
	}

	public void setCodeHeight(int height) {
		this.height = height > 0 ? height : DEFAULT_HEIGHT;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public String getCode() {
		return code;
	}

	public Bitmap createBitmap() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < codeLength; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		code = sb.toString();

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(fontSize);
		paint.setFakeBoldText(true);
		// Splits the width into codeLength+1 slots. For example, with width 120 and 4 characters,
		// step is 24, the characters start at x = 12, 36, 60 and 84, and the last slot stays
		// blank.
		int step = width / (codeLength + 1);
		for (int i = 0; i < codeLength; i++) {
			paint.setColor(randomColor());
			// Baseline jitter around the middle. With height 48 and font 30, this gives 24 + 10 +
			// (0..8) − 4, a baseline between 30 and 38.
			float y = height / 2f + fontSize / 3f + random.nextInt(height / 6 + 1) - height / 12f;
			canvas.drawText(String.valueOf(code.charAt(i)), step * i + step / 2f, y, paint);
		}
		paint.setStrokeWidth(2);
		// Three noise lines with random endpoints anywhere on the image.
		for (int i = 0; i < 3; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width),
					random.nextInt(height), paint);
		}
		return bitmap;
	}

	private int randomColor() {
		// Each channel stays below 160, so the colours stay dark enough to read against the white
		// background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
