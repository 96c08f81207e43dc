/*
 * Plain holder of an index, -1 by default, and a float rectangle.
 */
package com.wellavan.lightapp.im.utils;

public class BitmapEntity {
	public int index = -1;
	public float x, y, width, height;
	
	/**
	 * 屏幕的几分之一
	 */
	public static int devide = 1;
}
