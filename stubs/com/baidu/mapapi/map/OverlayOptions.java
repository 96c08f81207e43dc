package com.baidu.mapapi.map;

/** Stand-in for the Baidu map overlay options base: builds the overlay the map keeps. */
public abstract class OverlayOptions {

    abstract Overlay build();
}
