package com.umeng.analytics;

import android.content.Context;

/** Stand-in for Umeng analytics: nothing is collected or sent. */
public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void reportError(Context context, String error) {
    }
}
