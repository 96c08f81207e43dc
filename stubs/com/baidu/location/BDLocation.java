package com.baidu.location;

/**
 * Stand-in for a Baidu location result, filled by the stand-in LocationClient from the device's
 * fix. There is no address lookup, so hasAddr() is false and the address parts are null.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;

    int locType;
    double latitude;
    double longitude;
    String time;
    boolean hasRadius;
    float radius;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** "yyyy-MM-dd HH:mm:ss" in the device's time zone. */
    public String getTime() {
        return time;
    }

    public boolean hasAddr() {
        return false;
    }

    public String getAddrStr() {
        return null;
    }

    public boolean hasRadius() {
        return hasRadius;
    }

    public float getRadius() {
        return radius;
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

    public String getStreetNumber() {
        return null;
    }

    @Override
    public String toString() {
        return "BDLocation[type=" + locType + " lat=" + latitude + " lng=" + longitude
                + (hasRadius ? " radius=" + radius : "") + " time=" + time + "]";
    }
}
