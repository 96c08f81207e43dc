package com.baidu.frontia;

import android.content.Context;

/** Stand-in for the Baidu Frontia application setup: nothing to set up. */
public class FrontiaApplication {

    public static void initFrontiaApplication(Context context) {
    }
}
