package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for an AMap location result: the device's fix plus the AMap error. There is no address
 * lookup here, so the address is "" and the address parts are null.
 */
public class AMapLocation extends Location {
    private final AMapLocException exception;

    AMapLocation(Location fix) {
        super(fix);
        exception = new AMapLocException(0, "success");
    }

    AMapLocation(String provider, AMapLocException exception) {
        super(provider);
        this.exception = exception;
    }

    public AMapLocException getAMapException() {
        return exception;
    }

    public String getAddress() {
        return "";
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }
}
