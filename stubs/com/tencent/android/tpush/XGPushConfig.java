package com.tencent.android.tpush;

import android.content.Context;

/** Stand-in for the Tencent XG push settings: the device token of the last registration. */
public class XGPushConfig {
    static String token;

    /** Null until XGPushManager.registerPush has answered. */
    public static String getToken(Context context) {
        return token;
    }
}
