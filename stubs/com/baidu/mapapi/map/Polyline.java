package com.baidu.mapapi.map;

/** Stand-in for a Baidu map line. */
public class Polyline extends Overlay {
}
