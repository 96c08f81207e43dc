/*
 * Positions come from getLastKnownLocation, which asks for no new fix, unlike the SDK, which
 * locates the device itself.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Baidu location client. It reports the newest fix Android's LocationManager
 * knows (gps and network providers; network only in Battery_Saving mode) to the registered
 * listeners on the main looper: once right after start(), then every scan span while started.
 * With no fix it reports a failed result (TypeCriteriaException, no position).
 */
public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started)
                return;
            BDLocation location = currentLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners))
                listener.onReceiveLocation(location);
            if (started && option.scanSpan >= 1000)
                handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started)
            return;
        started = true;
        handler.post(report);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    private BDLocation currentLocation() {
        String[] providers = option.mode == LocationClientOption.LocationMode.Battery_Saving
                ? new String[] { LocationManager.NETWORK_PROVIDER }
                : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location fix = null;
        for (String provider : providers) {
            Location l;
            try {
                l = manager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                l = null; // no location permission: the device gives nothing
            }
            if (l != null && (fix == null || l.getTime() > fix.getTime()))
                fix = l;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        BDLocation location = new BDLocation();
        if (fix == null) {
            location.locType = BDLocation.TypeCriteriaException;
            location.latitude = Double.MIN_VALUE;
            location.longitude = Double.MIN_VALUE;
            location.time = format.format(new Date());
            return location;
        }
        // Any provider other than gps gives TypeNetWorkLocation; TypeOffLineLocation is never
        // produced here.
        location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        location.time = format.format(new Date(fix.getTime()));
        location.hasRadius = fix.hasAccuracy();
        location.radius = fix.getAccuracy();
        return location;
    }
}
