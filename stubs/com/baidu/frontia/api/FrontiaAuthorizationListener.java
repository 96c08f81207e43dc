package com.baidu.frontia.api;

import com.baidu.frontia.FrontiaUser;

/** Stand-in for the Baidu Frontia authorization callbacks. */
public interface FrontiaAuthorizationListener {

    interface AuthorizationListener {
        void onSuccess(FrontiaUser user);

        void onFailure(int errorCode, String errorMessage);

        void onCancel();
    }
}
