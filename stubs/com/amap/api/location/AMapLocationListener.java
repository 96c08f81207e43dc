package com.amap.api.location;

import android.location.LocationListener;

/** Stand-in for the AMap location callback. */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
