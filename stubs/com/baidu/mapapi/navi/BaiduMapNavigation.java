package com.baidu.mapapi.navi;

import android.content.Context;

/**
 * Stand-in for Baidu navigation. There is no Baidu Maps app here, so the app route always fails
 * with BaiduMapAppNotSupportNaviException; the web route opens nothing.
 */
public class BaiduMapNavigation {

    public static void openBaiduMapNavi(NaviPara para, Context context) throws BaiduMapAppNotSupportNaviException {
        throw new BaiduMapAppNotSupportNaviException("Baidu Maps app not installed");
    }

    public static void openWebBaiduMapNavi(NaviPara para, Context context) {
    }
}
