package com.baidu.mapapi.navi;

/** Stand-in for the Baidu SDK error raised when no Baidu Maps app can navigate. */
public class BaiduMapAppNotSupportNaviException extends Exception {

    public BaiduMapAppNotSupportNaviException(String message) {
        super(message);
    }
}
