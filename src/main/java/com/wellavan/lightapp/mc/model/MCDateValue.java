/*
 * Plain pair of a date string and its value as text.
 */
package com.wellavan.lightapp.mc.model;

public class MCDateValue {
	public String date;  //日期
	public String value; //对应日期的值
}
