/*
 * Today's punches as parsed from the reply; every field defaults to "" when the reply omits it.
 */
package com.wellavan.lightapp.kaoqin.http;

import java.io.Serializable;

/**
 * 当天的打卡结果：rg_id 为当天考勤记录号（还没有时为空串），*_rg 为各次打卡时间（"HH:mm:ss"，未打为空串）
 */
public class KqResult implements Serializable {
	private static final long serialVersionUID = 1L;

	public String rg_id = "";
	public String f_on_rg = "";
	public String f_off_rg = "";
	public String s_on_rg = "";
	public String s_off_rg = "";
	public String t_on_rg = "";
	public String t_off_rg = "";
}
