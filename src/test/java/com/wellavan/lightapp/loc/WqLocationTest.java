/*
 * Tests the location client and its helpers against fixes set as the LocationManager's last known
 * location. A Results listener records each callback in order, storing a null location as "null"
 * and a timeout as "timeout". Time passes only when runFor idles the main looper, so tests can
 * tell what arrives within 100 ms from what arrives by 2.1 s. Other tests cover the tracker map's
 * locate-now marker and its server report, the mock-location flag and warning, and re-enabling a
 * disabled receiver.
 */
package com.wellavan.lightapp.loc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.welmerex.custom.login.LoginTest;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;
import com.wellavan.lightapp.tracker.TrackerMapActivity;
import com.wellavan.lightapp.tracker.http.TarckerReqEmpLocList;
import com.wellavan.lightapp.tracker.http.TrackerHttpManager;
import com.wellavan.lightapp.tracker.http.TrackerRspEmpLocListEvt;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WqLocationTest extends AppTestBase {

    /** Gives the device a fix of the provider, taken now. */
    public static void deviceFix(String provider, double lat, double lng, float accuracy) {
        Location fix = new Location(provider);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(accuracy);
        // The fix is stamped with the current time, so its age when read is close to zero.
        fix.setTime(System.currentTimeMillis());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(provider, fix);
    }

    /** The results a WqLocationClient hands its listener. */
    static class Results implements WqLocationListener {
        final List<Object> got = new ArrayList<Object>();

        public void OnReceivedLocation(WqLocation loc) {
            // Storing null as a string makes got.toString() print [null] for it.
            got.add(loc == null ? "null" : loc);
        }

        public void onTimeOut() {
            got.add("timeout");
        }
    }

    /**
     * Builds a client with setBdOnly and a 10000 ms timeout, initialises it on the application and
     * starts it. Nothing here stops it.
     */
    static WqLocationClient start(Results results) {
        WqLocationClient client = new WqLocationClient(results);
        client.setBdOnly();
        client.setTimeout(10000);
        client.init(RuntimeEnvironment.getApplication());
        client.start();
        return client;
    }

    /**
     * Advances the main looper's clock by ms, running the tasks that fall due within that span.
     */
    public static void runFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void locateNowOnOnesOwnTrackMarksTheDevicesFixAndReportsIt() throws Exception {
        LoginTest.loginMain();
        deviceFix(LocationManager.GPS_PROVIDER, 39.95, 116.33, 20);
        Intent it = new Intent().putExtra("userid", "10000001").putExtra("username", "张三");
        TrackerMapActivity track = Robolectric.buildActivity(TrackerMapActivity.class, it).setup().get();
        // The third map menu item triggers locate-now.
        track.findViewById(R.id.map_id_menu_item3).performClick();
        final BaiduMap map = ((MapView) track.findViewById(R.id.tracker_baidu_map)).getMap();
        // The marker appears asynchronously, so quickLoc is polled until it returns one.
        waitFor(() -> quickLoc(map) != null);
        assertEquals(39.95, quickLoc(map).getPosition().latitude, 1e-9);

        // The token stored under _token is reused to query the server directly.
        final String token = ActivityUtil.getPreference(track, "_token", "");
        // The report reaches the server asynchronously, so user 10000001's latest entry is polled
        // until it equals "39.95,116.33".
        waitFor(() -> "39.95,116.33".equals(latestOf(token, "10000001")));
    }

    /**
     * Returns the first Marker overlay with z-index 2000, or null if none has it.
     */
    static Marker quickLoc(BaiduMap map) {
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker && ((Marker) o).getZIndex() == 2000) {
                return (Marker) o;
            }
        }
        return null;
    }

    /** The latest position the server lists for the employee. */
    public static String latestOf(String token, String id) {
        // Asks for page 1 with up to 100000 rows, so one response holds the employee's entry; null
        // is returned when the map has no key for the id.
        HashMap<String, String> hm = new HashMap<String, String>();
        hm.put("page", "1");
        hm.put("rows", "100000");
        TrackerRspEmpLocListEvt rsp = (TrackerRspEmpLocListEvt) TrackerHttpManager.doPostEvent(new TarckerReqEmpLocList(token, hm), false);
        return rsp.getLocInfoMap().containsKey(id) ? rsp.getLocInfoMap().get(id).locll : null;
    }

    @Test
    public void badFixesAreRetriedOnceThenGivenUp() throws Exception {
        // With no fix set yet in this test, nothing arrives within 100 ms. By 2.1 s exactly one
        // null result has been recorded, and no timeout entry.
        Results none = new Results();
        start(none);
        runFor(100);
        assertTrue(none.got.isEmpty());
        runFor(2000);
        assertEquals("[null]", none.got.toString());

        // With accuracy 800, nothing arrives within 100 ms. After the further 2000 ms exactly one
        // result has arrived, and it carries radius 800.
        deviceFix(LocationManager.GPS_PROVIDER, 39.95, 116.33, 800);
        Results coarse = new Results();
        start(coarse);
        runFor(100);
        assertTrue(coarse.got.isEmpty());
        runFor(2000);
        assertEquals(800, ((WqLocation) coarse.got.get(0)).getRadius(), 0.1);
        assertEquals(1, coarse.got.size());

        // With accuracy 30, the fix arrives within the first 100 ms and is not flagged as mock.
        deviceFix(LocationManager.GPS_PROVIDER, 39.95, 116.33, 30);
        Results good = new Results();
        start(good);
        runFor(100);
        assertEquals(39.95, ((WqLocation) good.got.get(0)).getLatitude(), 1e-9);
        assertFalse(((WqLocation) good.got.get(0)).mokelocation);
    }

    @Test
    public void mockLocationIsFlaggedAndTheWarningOpensTheSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With the secure mock_location setting at "1", the network fix is flagged, and its
        // address gains the "|_1" suffix.
        Settings.Secure.putString(app.getContentResolver(), "mock_location", "1");
        deviceFix(LocationManager.NETWORK_PROVIDER, 39.95, 116.33, 30);
        Results results = new Results();
        start(results);
        runFor(100);
        WqLocation loc = (WqLocation) results.got.get(0);
        assertTrue(loc.mokelocation);
        // The address itself is the assertion message.
        assertTrue(loc.getLocAddress(), loc.getLocAddress().endsWith("|_1"));

        android.app.Activity screen = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LocationStateUtil.showMockLocationInfo(screen);
        // The warning dialog's positive button starts the screen with action
        // android.settings.SETTINGS.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertEquals("android.settings.SETTINGS", shadowOf(screen).getNextStartedActivity().getAction());

        Settings.Secure.putString(app.getContentResolver(), "mock_location", "0");
        // The latest dialog is kept before the call, so the identity check proves that no new
        // dialog appeared once mock_location is "0".
        android.app.Dialog shown = ShadowDialog.getLatestDialog();
        LocationStateUtil.showMockLocationInfo(screen);
        assertTrue(shown == ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDisabledLocationReceiverIsSwitchedBackOn() {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is named by a class-name string, so the test does not load it.
        ComponentName receiver = new ComponentName(app, "com.welmerex.xloc.broadcast.LocTaskReceiver");
        app.getPackageManager().setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // For the disabled receiver, isAutoStart returns false and also re-enables it, so the
        // second call returns true.
        assertFalse(LocationStateUtil.isAutoStart(app));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(receiver));
        assertTrue(LocationStateUtil.isAutoStart(app));
    }
}
