package com.baidu.frontia.api;

import android.app.Activity;

import com.baidu.frontia.FrontiaUser;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Baidu Frontia social OAuth. There is no OAuth service here: authorize() grants the
 * media type at once and answers onSuccess; clearAuthorizationInfo() withdraws it.
 */
public class FrontiaAuthorization {

    public enum MediaType {
        SINAWEIBO, QQWEIBO
    }

    private final Set<String> authorized = new HashSet<String>();

    public FrontiaAuthorization() {
    }

    public boolean isAuthorizationReady(String mediaType) {
        return authorized.contains(mediaType);
    }

    public void authorize(Activity activity, String mediaType, FrontiaAuthorizationListener.AuthorizationListener listener) {
        authorized.add(mediaType);
        listener.onSuccess(new FrontiaUser());
    }

    public boolean clearAuthorizationInfo(String mediaType) {
        return authorized.remove(mediaType);
    }
}
