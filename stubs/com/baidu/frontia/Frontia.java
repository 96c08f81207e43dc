/*
 * init always returns true; setCurrentAccount does nothing.
 */
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;

/** Stand-in for the Baidu Frontia entry point: one authorization object. */
public class Frontia {
    private static final FrontiaAuthorization authorization = new FrontiaAuthorization();

    public static boolean init(Context context, String apiKey) {
        return true;
    }

    public static FrontiaAuthorization getAuthorization() {
        return authorization;
    }

    public static void setCurrentAccount(FrontiaUser user) {
    }
}
