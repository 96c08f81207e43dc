/*
 * Builds the list of CellIDInfo records for the cells the phone currently reports, through one
 * lazily created shared instance that keeps no state between calls. The network operator code is
 * split into country and network code, then the CellLocation type decides the path. A GSM-type
 * location yields the serving cell followed by its neighbours, and a CDMA location yields a single
 * entry.
 */
package com.welmerex.gaea.client.util.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import com.welmerex.gaea.client.util.Log;

/**
 * Reads the serving cell and the neighbouring cells from the TelephonyManager. The serving cell
 * comes first. Without a SIM, a network or the location permission the list is shorter or empty.
 */
public class CellIDInfoManager {

    private static CellIDInfoManager instance;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized CellIDInfoManager getCellInstance() {
        if (instance == null) {
            instance = new CellIDInfoManager();
        }
        return instance;
    }

    public ArrayList<CellIDInfo> getCellIDInfo(Context context) {
        ArrayList<CellIDInfo> list = new ArrayList<CellIDInfo>();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return list;
        }
        String operator = tm.getNetworkOperator();
        String mcc = "";
        String mnc = "";
        // An operator string such as "310260" gives mcc "310" and mnc "260"; a null or shorter
        // string leaves both empty.
        if (operator != null && operator.length() >= 5) {
            mcc = operator.substring(0, 3);
            mnc = operator.substring(3);
        }
        try {
            CellLocation location = tm.getCellLocation();
            if (location instanceof GsmCellLocation) {
                GsmCellLocation gsm = (GsmCellLocation) location;
                // Computed once and copied onto the neighbours, which take the serving cell's
                // codes and radio type.
                String radioType = radioTypeOf(tm.getNetworkType());
                CellIDInfo info = new CellIDInfo();
                info.cellId = gsm.getCid();
                info.locationAreaCode = gsm.getLac();
                info.mobileCountryCode = mcc;
                info.mobileNetworkCode = mnc;
                info.radioType = radioType;
                list.add(info);

                // Only the cid and lac of each neighbour are read; the platform may return null
                // here, which adds nothing.
                List<NeighboringCellInfo> neighbours = tm.getNeighboringCellInfo();
                if (neighbours != null) {
                    for (NeighboringCellInfo n : neighbours) {
                        CellIDInfo ni = new CellIDInfo();
                        ni.cellId = n.getCid();
                        ni.locationAreaCode = n.getLac();
                        ni.mobileCountryCode = mcc;
                        ni.mobileNetworkCode = mnc;
                        ni.radioType = radioType;
                        list.add(ni);
                    }
                }
            } else if (location instanceof CdmaCellLocation) {
                CdmaCellLocation cdma = (CdmaCellLocation) location;
                CellIDInfo info = new CellIDInfo();
                info.cellId = cdma.getBaseStationId();
                info.locationAreaCode = cdma.getNetworkId();
                info.mobileCountryCode = mcc;
                // CDMA has no network code here, so the system id fills that field and the network
                // id fills the area code.
                info.mobileNetworkCode = String.valueOf(cdma.getSystemId());
                info.radioType = "cdma";
                list.add(info);
            }
        } catch (SecurityException e) {
            Log.e("CellIDInfoManager: no permission to read cells: " + e.getMessage());
        }
        return list;
    }

    /**
     * LTE gives "lte", the UMTS and HSPA family gives "wcdma", and every other type, unknown
     * included, falls to "gsm".
     */
    private static String radioTypeOf(int networkType) {
        switch (networkType) {
        case TelephonyManager.NETWORK_TYPE_LTE:
            return "lte";
        case TelephonyManager.NETWORK_TYPE_UMTS:
        case TelephonyManager.NETWORK_TYPE_HSDPA:
        case TelephonyManager.NETWORK_TYPE_HSUPA:
        case TelephonyManager.NETWORK_TYPE_HSPA:
        case TelephonyManager.NETWORK_TYPE_HSPAP:
            return "wcdma";
        default:
            return "gsm";
        }
    }
}
