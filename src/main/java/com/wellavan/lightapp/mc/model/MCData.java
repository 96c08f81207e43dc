/*
 * Serializable value object for one metric row: type code, label, previous and current values kept
 * as text, and a signed trend percentage.
 */
package com.wellavan.lightapp.mc.model;

import java.io.Serializable;

public class MCData implements Serializable{
	private static final long serialVersionUID = 8048574093065641809L;
   public int type;   //类型：1=客户拜访数；2=客户拜访完成数；3=新开客户数；4=客户总数；5=微博日报上报数；6=员工里程数；
   public String title; //数据栏描述
   public String lastdata; //上一日期的数据
   public String currentdata; //今天数据
   public double trend; //趋势百分比，正数表示上升，负数表示下降
}
