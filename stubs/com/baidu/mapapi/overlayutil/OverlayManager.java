package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the overlay helper of Baidu's map samples: adds a set of overlays to a map and
 * centres the map on their markers.
 */
public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
    private final BaiduMap map;
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public OverlayManager(BaiduMap map) {
        this.map = map;
    }

    public abstract List<OverlayOptions> getOverlayOptions();

    /** Replaces the overlays this manager added before with those of getOverlayOptions(). */
    public void addToMap() {
        removeFromMap();
        List<OverlayOptions> options = getOverlayOptions();
        if (options == null)
            return;
        for (OverlayOptions option : options)
            overlays.add(map.addOverlay(option));
    }

    /** Removes the overlays this manager added. */
    public void removeFromMap() {
        for (Overlay o : overlays)
            o.remove();
        overlays.clear();
    }

    /** Centres the map on the middle of the bounding box of this manager's markers. */
    public void zoomToSpan() {
        double minLat = 0, maxLat = 0, minLng = 0, maxLng = 0;
        boolean any = false;
        for (Overlay o : overlays) {
            if (!(o instanceof Marker) || ((Marker) o).getPosition() == null)
                continue;
            LatLng p = ((Marker) o).getPosition();
            if (!any) {
                minLat = maxLat = p.latitude;
                minLng = maxLng = p.longitude;
                any = true;
            } else {
                minLat = Math.min(minLat, p.latitude);
                maxLat = Math.max(maxLat, p.latitude);
                minLng = Math.min(minLng, p.longitude);
                maxLng = Math.max(maxLng, p.longitude);
            }
        }
        if (any)
            map.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)));
    }
}
