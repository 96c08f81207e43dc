package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stand-in for a Baidu map marker: keeps the values of the MarkerOptions it was made from. */
public class Marker extends Overlay {
    private final LatLng position;
    private final String title;
    private final int zIndex;

    Marker(LatLng position, String title, int zIndex) {
        this.position = position;
        this.title = title;
        this.zIndex = zIndex;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public int getZIndex() {
        return zIndex;
    }
}
