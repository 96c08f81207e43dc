package com.baidu.mapapi.map;

/** Stand-in for the Baidu map gesture settings. */
public class UiSettings {
    UiSettings() {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }
}
