package com.amap.api.location;

/** Stand-in for the AMap location error: code 0 means the fix is good. */
public class AMapLocException extends Exception {
    private final int errorCode;

    public AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
