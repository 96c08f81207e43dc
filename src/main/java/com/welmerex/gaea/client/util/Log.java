package com.welmerex.gaea.client.util;

/**
 * Static logger of the framework. Every message goes to the Android log under one tag; location
 * messages use their own tag so they can be filtered apart.
 */
public class Log {

    private static final String TAG = "gaea";
    private static final String LOC_TAG = "gaea_loc";

    public static void d(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        android.util.Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, String.valueOf(msg));
    }

    public static void debugMessage(String msg) {
        android.util.Log.d(TAG, String.valueOf(msg));
    }

    public static void debugLocMessage(String msg) {
        android.util.Log.d(LOC_TAG, String.valueOf(msg));
    }
}
