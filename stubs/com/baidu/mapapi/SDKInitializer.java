package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for the Baidu map SDK initialiser: nothing to set up, no map engine here. */
public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
