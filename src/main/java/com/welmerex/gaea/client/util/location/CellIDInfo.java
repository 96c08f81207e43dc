package com.welmerex.gaea.client.util.location;

/**
 * One cell tower seen by the phone. cellId is -1 when the tower's id is unknown.
 */
public class CellIDInfo {

    public int cellId = -1;
    public String mobileCountryCode = "";
    public String mobileNetworkCode = "";
    public int locationAreaCode = -1;
    /** "gsm", "wcdma", "lte" or "cdma". */
    public String radioType = "";
}
