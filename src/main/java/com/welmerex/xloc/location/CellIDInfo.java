/*
 * Holder of one cell's identifiers. Fields keep -1, empty or 0 when not filled, and the CDMA
 * coordinates are set only for cdma cells.
 */
package com.welmerex.xloc.location;

/**
 * 定位模块使用的基站信息；CDMA 基站的经纬度在 GSM 网络下为 0
 */
public class CellIDInfo {
	public int cellId = -1;
	public String mobileCountryCode = "";
	public String mobileNetworkCode = "";
	public int locationAreaCode = -1;
	public int CdmaLatitude = 0;
	public int CdmaLongitude = 0;
}
