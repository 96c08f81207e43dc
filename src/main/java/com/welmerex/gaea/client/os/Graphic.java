/*
 * Measures text with a Paint: the width on one line, and the height of text wrapped to a width.
 */
package com.welmerex.gaea.client.os;

import android.graphics.Paint;

/**
 * 文字绘制尺寸的计算。
 */
public class Graphic {

	public Graphic() {
	}

	/** 文字在一行中绘制的宽度（像素） */
	public int getFontWidth(String text, Paint paint) {
		if (text == null || text.length() == 0) {
			return 0;
		}
		return (int) Math.ceil(paint.measureText(text));
	}

	/**
	 * 文字按给定宽度折行后绘制的总高度（像素）
	 * @param text 文字
	 * @param paint 画笔
	 * @param width 每行可用的宽度
	 */
	public int getFontHeight(String text, Paint paint, int width) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		int lineHeight = (int) Math.ceil(fm.descent - fm.ascent);
		if (text == null || text.length() == 0) {
			return lineHeight;
		}
		int lines = 1;
		if (width > 0) {
			// Estimates the line count from the total width, not from word breaks. Example: 250 px
			// of text in width 100 gives ceil(2.5) = 3 lines; an empty text or width <= 0 gives
			// one line.
			lines = (int) Math.ceil(paint.measureText(text) / width);
			if (lines < 1) {
				lines = 1;
			}
		}
		return lines * lineHeight;
	}
}
