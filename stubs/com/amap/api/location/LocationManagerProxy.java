package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AMap location manager. requestLocationData reports the newest fix Android's
 * LocationManager knows (network provider, plus gps when GPS is enabled here) to the listener on
 * the main looper: at once, then every minTime ms until removeUpdates or destroy. Network fixes
 * carry the provider name "lbs". With no fix the result has a non-zero error code.
 */
public class LocationManagerProxy {
    private static final int ERROR_NO_FIX = 1;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> requests = new HashMap<AMapLocationListener, Runnable>();
    private boolean gpsEnable;

    private LocationManagerProxy(Context context) {
        this.context = context;
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    public void requestLocationData(final String provider, final long minTime, float minDistance,
            final AMapLocationListener listener) {
        removeUpdates(listener);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                if (requests.get(listener) != this)
                    return;
                listener.onLocationChanged(currentLocation(provider));
                if (requests.get(listener) == this && minTime > 0)
                    handler.postDelayed(this, minTime);
            }
        };
        requests.put(listener, report);
        handler.post(report);
    }

    public void removeUpdates(AMapLocationListener listener) {
        Runnable report = requests.remove(listener);
        if (report != null)
            handler.removeCallbacks(report);
    }

    public void destroy() {
        for (Runnable report : requests.values())
            handler.removeCallbacks(report);
        requests.clear();
    }

    private AMapLocation currentLocation(String provider) {
        String[] providers = gpsEnable
                ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
                : new String[] { LocationManager.NETWORK_PROVIDER };
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        for (String p : providers) {
            Location l;
            try {
                l = manager.getLastKnownLocation(p);
            } catch (SecurityException e) {
                l = null; // no location permission: the device gives nothing
            }
            if (l != null && (fix == null || l.getTime() > fix.getTime()))
                fix = l;
        }
        if (fix == null) {
            AMapLocation failed = new AMapLocation(provider, new AMapLocException(ERROR_NO_FIX, "no location fix"));
            failed.setTime(System.currentTimeMillis());
            return failed;
        }
        AMapLocation location = new AMapLocation(fix);
        if (!LocationManager.GPS_PROVIDER.equals(fix.getProvider()))
            location.setProvider(provider);
        return location;
    }
}
