package com.baidu.mapapi.map;

/** Stand-in for a Baidu map icon image; nothing is drawn, so it only marks where it came from. */
public class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
