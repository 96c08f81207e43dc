package com.baidu.frontia.api;

/** Stand-in for the Baidu Frontia share callbacks. */
public interface FrontiaSocialShareListener {

    void onSuccess();

    void onFailure(int errorCode, String errorMessage);

    void onCancel();
}
