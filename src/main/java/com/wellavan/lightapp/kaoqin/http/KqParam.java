/*
 * Settings holder filled by KQRspParamEvt; it is Serializable, so it can be put into an Intent or
 * a Bundle.
 */
package com.wellavan.lightapp.kaoqin.http;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 考勤设置：最多三个时段的上下班时间（"HH:mm:ss"，空串表示无此时段）、拍照规则和考勤地点
 */
public class KqParam implements Serializable {
	private static final long serialVersionUID = 1L;

	public String first_on_time = "";
	public String first_off_time = "";
	public String second_on_time = "";
	public String second_off_time = "";
	public String third_on_time = "";
	public String third_off_time = "";
	/**
	 * "1" 一律拍照打卡；"0" 按位置判断结果决定；其他值只有正常时才直接提交
	 */
	public String isphoto = "0";
	/**
	 * Filled in the order of the reply; empty when the reply has no points.
	 */
	public ArrayList<KqPoint> kqPoints = new ArrayList<KqPoint>();
	/**
	 * 拍照打卡的照片上传参数（交给上传服务）
	 */
	public String url = "";
	public String tenantId = "";
	public String uploadHandler = "";
	public String uploadDir = "";
}
