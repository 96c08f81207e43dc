package com.tencent.android.tpush.stat.a;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Stand-in for an XG statistics internal, only so that stat.a.d compiles: device details. Only
 * the screen metrics are given; the rest is not collected here.
 */
public class g {

    public static DisplayMetrics d(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static String b(Context context, long appId) {
        return null;
    }

    public static String f(Context context) {
        return null;
    }

    public static String k(Context context) {
        return null;
    }

    public static String o(Context context) {
        return null;
    }

    public static String d() {
        return null;
    }

    /** Whether the text is non-empty. */
    public static boolean c(String text) {
        return text != null && text.trim().length() != 0;
    }

    public static String l(Context context) {
        return null;
    }

    public static String a(Context context, long appId) {
        return null;
    }
}
