/*
 * Converts the cell list read by the gaea util CellIDInfoManager into this module's CellIDInfo
 * objects, keeping the list order. The base station coordinates of the current CDMA cell are
 * copied into every entry whose radio type is cdma; other entries keep 0.
 */
package com.welmerex.xloc.location;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;

import java.util.ArrayList;

/**
 * 读取当前与相邻基站（由框架的 CellIDInfoManager 读取），CDMA 网络另取基站经纬度
 */
public class CellIDInfoManager {

	private static CellIDInfoManager instance;

	public static synchronized CellIDInfoManager getCellInstance() {
		if (instance == null) {
			instance = new CellIDInfoManager();
		}
		return instance;
	}

	public ArrayList<CellIDInfo> getCellIDInfo(Context context) {
		ArrayList<CellIDInfo> list = new ArrayList<CellIDInfo>();
		ArrayList<com.welmerex.gaea.client.util.location.CellIDInfo> cells =
				com.welmerex.gaea.client.util.location.CellIDInfoManager.getCellInstance().getCellIDInfo(context);
		// Both stay 0 when the phone is not on a CDMA cell, the telephony service is missing, or
		// reading the cell location is refused.
		int cdmaLat = 0;
		int cdmaLon = 0;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			CellLocation location = tm != null ? tm.getCellLocation() : null;
			if (location instanceof CdmaCellLocation) {
				cdmaLat = ((CdmaCellLocation) location).getBaseStationLatitude();
				cdmaLon = ((CdmaCellLocation) location).getBaseStationLongitude();
			}
		} catch (SecurityException e) {
			LocLog.debugMessage("CellIDInfoManager: " + e.getMessage());
		}
		for (com.welmerex.gaea.client.util.location.CellIDInfo cell : cells) {
			CellIDInfo info = new CellIDInfo();
			info.cellId = cell.cellId;
			info.mobileCountryCode = cell.mobileCountryCode;
			info.mobileNetworkCode = cell.mobileNetworkCode;
			info.locationAreaCode = cell.locationAreaCode;
			// Every cdma entry gets the same coordinates, because only the serving cell's
			// CellLocation is read.
			if ("cdma".equals(cell.radioType)) {
				info.CdmaLatitude = cdmaLat;
				info.CdmaLongitude = cdmaLon;
			}
			list.add(info);
		}
		return list;
	}
}
