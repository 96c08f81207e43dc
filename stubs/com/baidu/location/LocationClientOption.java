package com.baidu.location;

/** Stand-in for the Baidu location request settings. */
public class LocationClientOption {

    /** Spelled as in the SDK. Battery_Saving leaves GPS out. */
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving
    }

    LocationMode mode = LocationMode.Hight_Accuracy;
    int scanSpan = 0;

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    /** The fix is reported in the coordinates the device gives; the type is not used. */
    public void setCoorType(String coorType) {
    }

    /** Milliseconds between reports; below 1000 the client reports once per start(). */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    /** There is no address lookup here, so fixes never carry an address. */
    public void setIsNeedAddress(boolean need) {
    }
}
