package com.baidu.mapapi.map;

/** Stand-in for a Baidu map overlay: an item kept by a BaiduMap until removed or cleared. */
public abstract class Overlay {
    BaiduMap map;

    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
