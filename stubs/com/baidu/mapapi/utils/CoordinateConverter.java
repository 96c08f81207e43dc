package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu coordinate converter. No map tiles are drawn here, so no datum shift is
 * applied: convert() returns the point it was given.
 */
public class CoordinateConverter {

    public enum CoordType {
        GPS, COMMON
    }

    private LatLng coord;

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    public CoordinateConverter from(CoordType type) {
        return this;
    }

    public LatLng convert() {
        return coord;
    }
}
