/*
 * One attendance location filled by KQRspParamEvt; a coordinate or radius of 0.0 means the reply
 * lacked that value or it could not be parsed.
 */
package com.wellavan.lightapp.kaoqin.http;

import java.io.Serializable;

/**
 * 考勤地点：坐标（gcj02）及允许的半径（米）
 */
public class KqPoint implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String name = "";
	public double latitude;
	public double longitude;
	public double radius;
}
