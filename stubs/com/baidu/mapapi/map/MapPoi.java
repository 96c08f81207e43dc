package com.baidu.mapapi.map;

/** Stand-in for a Baidu map point of interest (only passed to click listeners). */
public class MapPoi {
}
