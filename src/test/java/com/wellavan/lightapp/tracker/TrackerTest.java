/*
 * Tests the tracker screens: the staff list and the map of all staff, one employee's day track
 * paged by day, the refusal for an unknown employee, a locate-now report, the handling of a stale
 * history reply, the recycling of staff rows, and the path from the history list to the detail
 * map. Screens are opened through the menu and next(), or built directly with
 * Robolectric.buildActivity and the userid and username extras. Each test then polls with waitFor
 * until the asynchronous server replies have reached the views. The static helpers read that state
 * back: dates relative to today, the markers and polylines on the map, and the rows a list's
 * adapter draws.
 */
package com.wellavan.lightapp.tracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginTest;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;
import com.wellavan.lightapp.tracker.model.LocInfoItem;
import com.wellavan.lightapp.tracker.model.LocListDataAppAdapter;
import com.wellavan.lightapp.tracker.model.LocListDataManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;

public class TrackerTest extends AppTestBase {

    /**
     * Shifts today by offset days in the default time zone and formats the result as yyyy-MM-dd.
     * So day(-1) is yesterday's date string, the form the map notes begin with.
     */
    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    static BaiduMap map(android.app.Activity a) {
        return ((MapView) a.findViewById(R.id.tracker_baidu_map)).getMap();
    }

    /**
     * A TreeSet sorts the titles and drops duplicates, which keeps the printed set stable for
     * assertEquals. String.valueOf turns a null title into "null".
     */
    static Set<String> markerTitles(BaiduMap map) {
        Set<String> titles = new TreeSet<String>();
        for (Overlay o : map.getOverlays()) {
            if (o instanceof Marker) {
                titles.add(String.valueOf(((Marker) o).getTitle()));
            }
        }
        return titles;
    }

    /**
     * Counts the overlays that are instances of type, subclasses included.
     */
    static int count(BaiduMap map, Class<?> type) {
        int n = 0;
        for (Overlay o : map.getOverlays()) {
            n += type.isInstance(o) ? 1 : 0;
        }
        return n;
    }

    /** The rows' texts of a list (its adapter's views, header rows included). */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // The "|" after each row keeps neighbouring rows apart, which is why expected strings
            // such as the one for the track points end with "|".
            sb.append(texts(a.getView(i, null, list))).append("|");
        }
        return sb.toString();
    }

    @Test
    public void menuOpensTheStaffWithTheirLatestPositionsAndAllOfThemOnAMap() throws Exception {
        // The offline store is process-wide: no other test's user's store stays open for this login.
        com.welmerex.custom.login.database.OfflineDataManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .closeDataBase();
        LoginMainActivity main = LoginTest.loginMain("zhaojl", "888888");
        main.findViewById(R.id.id_menu_item4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView page = LoginTest.findList(main, "轨迹管理");
        // Row 0 of the 轨迹管理 page opens TrackerActivity.
        page.getAdapter().getView(0, null, page).performClick();
        final TrackerActivity tracker = next(main);
        final ListView list = (ListView) tracker.findViewById(R.id.tracker_listView);
        // 赵经理 showing up marks the list as loaded; only then are the other employees and addresses
        // checked.
        waitFor(() -> rows(list).contains("赵经理"));
        String rows = rows(list);
        assertTrue(rows, rows.contains("李四") && rows.contains("北京市朝阳区建国路1号"));
        assertTrue(rows, rows.contains("北京市东城区王府井"));

        tracker.findViewById(R.id.tracker_topbar_right).performClick();
        TrackerYuanGongMapActivity all = next(tracker);
        final BaiduMap map = map(all);
        // Markers arrive asynchronously; the wait stops once exactly two titled markers are on the
        // map.
        waitFor(() -> markerTitles(map).size() == 2);
        assertEquals("[李四, 赵经理]", markerTitles(map).toString());
        // Each overlay is cast to Marker, which relies on the map holding only markers at this
        // point.
        for (Overlay o : map.getOverlays()) {
            if ("李四".equals(((Marker) o).getTitle())) {
                map.clickMarker((Marker) o);
            }
        }
        // Clicking the marker opens an info window whose view must show the employee's address.
        assertTrue(texts(map.getInfoWindow().getView()).contains("北京市朝阳区建国路1号"));
    }

    @Test
    public void anEmployeesDayTrackPagesByDay() throws Exception {
        LoginTest.loginMain();
        Intent it = new Intent().putExtra("userid", "10000002").putExtra("username", "李四");
        // setup() runs the activity through create, start and resume with the userid and username
        // extras.
        final TrackerMapActivity track = Robolectric.buildActivity(TrackerMapActivity.class, it).setup().get();
        final android.widget.TextView notes = (android.widget.TextView) track.findViewById(R.id.tracker_map_notes);
        // Today has no track, so the next-day button (menu item 2) is disabled: paging cannot go
        // past today.
        waitFor(() -> notes.getText().toString().contains("当天没有轨迹"));
        assertFalse(track.findViewById(R.id.map_id_menu_item2).isEnabled());

        // Menu item 1 steps back one day; the notes then start with yesterday's date and a track
        // summary.
        track.findViewById(R.id.map_id_menu_item1).performClick();
        waitFor(() -> notes.getText().toString().contains("轨迹总长"));
        assertTrue(notes.getText().toString().startsWith(day(-1)));
        BaiduMap map = map(track);
        // Yesterday's track draws exactly 3 polylines and at least 2 markers, and forward paging
        // becomes possible again.
        assertEquals(3, count(map, Polyline.class));
        assertTrue(count(map, Marker.class) >= 2);
        assertTrue(track.findViewById(R.id.map_id_menu_item2).isEnabled());

        track.findViewById(R.id.map_id_menu_item2).performClick();
        // Paging forward returns to today: the notes are exactly the date, a space and 当天没有轨迹, and
        // next day is disabled once more.
        waitFor(() -> notes.getText().toString().equals(day(0) + " 当天没有轨迹"));
        assertFalse(track.findViewById(R.id.map_id_menu_item2).isEnabled());
    }

    @Test
    public void anUnknownEmployeesTrackIsRefused() throws Exception {
        LoginTest.loginMain();
        Intent it = new Intent().putExtra("userid", "99999999").putExtra("username", "某人");
        TrackerMapActivity track = Robolectric.buildActivity(TrackerMapActivity.class, it).setup().get();
        // The failure is shown by starting another activity; its msg extra carries the server's
        // error text.
        Intent shown = waitForStart(track);
        assertEquals("获取轨迹数据失败：员工不存在", shown.getStringExtra("msg"));
    }

    static Intent waitForStart(final android.app.Activity from) throws Exception {
        final Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the one-element array keeps it
        // for the return; a lambda cannot assign a local variable.
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void locateNowForAnotherEmployeeShowsTheFixTheirPhoneReportsNext() throws Exception {
        LoginTest.loginMain();
        Intent it = new Intent().putExtra("userid", "10000002").putExtra("username", "李四");
        TrackerMapActivity track = Robolectric.buildActivity(TrackerMapActivity.class, it).setup().get();
        final android.widget.TextView notes = (android.widget.TextView) track.findViewById(R.id.tracker_map_notes);
        waitFor(() -> notes.getText().toString().contains("当天没有轨迹"));
        // Menu item 3 sends the locate-now request, confirmed by a started activity whose message
        // starts with 立即定位请求已发出.
        track.findViewById(R.id.map_id_menu_item3).performClick();
        assertTrue(waitForStart(track).getStringExtra("msg").startsWith("立即定位请求已发出"));

        // Sends, as 李四's phone would, a location report with coordinates and an address in the
        // field layout the report request takes; the ids are sent as the differences computed
        // here.
        java.util.HashMap<String, String> hm = new java.util.HashMap<String, String>();
        hm.put("tenantId", String.valueOf(1001L - 606616565465L));
        hm.put("locRst.userId", String.valueOf(10000002L - 607755569884L));
        hm.put("locRst.latlon", "39.99,116.32");
        hm.put("locRst.address", "|_|_|_|_北京市海淀区清华园|_0");
        // DesUtils encrypts the string that the report request takes as its first argument.
        String lisi = new com.welmerex.custom.login.util.DesUtils().encrypt("demo|lisi|654321");
        com.wellavan.lightapp.tracker.http.TrackerHttpManager.doPostEvent(
                new com.wellavan.lightapp.tracker.http.TarckerReqReportLoc(lisi, hm), false);

        final BaiduMap map = map(track);
        // The reported fix should put exactly one marker on the open track map; clicking it shows
        // the reported address.
        waitFor(() -> count(map, Marker.class) == 1);
        map.clickMarker((Marker) map.getOverlays().get(0));
        assertTrue(texts(map.getInfoWindow().getView()).contains("北京市海淀区清华园"));
    }

    @Test
    public void aHistoryLeftBeforeItsReplyAddsNoRowsToTheNextOne() throws Exception {
        LoginTest.loginMain();
        Intent it = new Intent().putExtra("userid", "10000002").putExtra("username", "李四");
        // The first history page is created and destroyed before its reply can arrive; the second
        // page must not pick up that reply's rows.
        Robolectric.buildActivity(TrackerHistoryActivity.class, it).create().destroy();
        TrackerHistoryActivity history = Robolectric.buildActivity(TrackerHistoryActivity.class, it).setup().get();
        final ListView days = (ListView) history.findViewById(R.id.tracker_listView);
        waitFor(() -> rows(days).contains(day(-2)));
        // After the list has loaded, the test waits 2 more seconds so that any late reply would
        // have landed.
        final long end = System.currentTimeMillis() + 2000;
        waitFor(() -> System.currentTimeMillis() > end);
        String rows = rows(days);
        // If the first and last index of yesterday's date are the same, it appears at most once,
        // so no duplicate rows were added.
        assertEquals(rows, rows.indexOf(day(-1)), rows.lastIndexOf(day(-1)));
    }

    @Test
    public void aStaffRowWithoutAPhoneShowsNoPhoneInARecycledRow() throws Exception {
        LoginTest.loginMain();
        android.app.Activity a = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        // The phone is stored as "&&" plus the DES cipher of the number, keyed on the first eight
        // characters of the login user id; the adapter must show the number in plain text.
        String key = com.welmerex.custom.login.mainview.CustomLoginGlobal.getGlobal().getLoginUserId(a).substring(0, 8);
        // LocListDataManager is a shared instance, so it is emptied before the two test items go
        // in.
        LocListDataManager.getInstance().clearAll();
        LocListDataManager.getInstance().addItems(java.util.Arrays.asList(
                staff("李四", "li si", "&&" + new com.welmerex.custom.login.util.DesUtils(key).encrypt("13800000002")),
                staff("王五", "wang wu", "")));
        LocListDataAppAdapter adapter = new LocListDataAppAdapter(a);
        adapter.showAllItems();
        android.view.View row = adapter.getView(0, null, null);
        assertEquals("13800000002", ((android.widget.TextView) row.findViewById(R.id.tracker_item_phone)).getText().toString());
        // Row 1 reuses row 0's view; an empty phone must clear the text, not leave 13800000002
        // behind.
        row = adapter.getView(1, row, null);
        assertEquals("", ((android.widget.TextView) row.findViewById(R.id.tracker_item_phone)).getText().toString());
        adapter.clearAll();
    }

    /**
     * sortLetters is the upper-cased first pinyin letter, so "li si" gives "L"; an empty pinyin
     * would make substring throw.
     */
    static LocInfoItem staff(String name, String pinyin, String phone) {
        LocInfoItem item = new LocInfoItem();
        item.id = name;
        item.name = name;
        item.pinyin = pinyin;
        item.sortLetters = pinyin.substring(0, 1).toUpperCase();
        item.phone = phone;
        return item;
    }

    @Test
    public void historyOpensADayWhoseListedPointsShowOnTheDetailMap() throws Exception {
        LoginTest.loginMain();
        Intent it = new Intent().putExtra("userid", "10000002").putExtra("username", "李四");
        TrackerMapActivity track = Robolectric.buildActivity(TrackerMapActivity.class, it).setup().get();
        // Menu item 0 opens the history of days.
        track.findViewById(R.id.map_id_menu_item0).performClick();
        final TrackerHistoryActivity history = next(track);
        final ListView days = (ListView) history.findViewById(R.id.tracker_listView);
        waitFor(() -> rows(days).contains(day(-2)));
        // Once the day before yesterday is listed, the rows must start with yesterday, so the
        // newest day comes first.
        assertTrue(rows(days), rows(days).startsWith(day(-1)));
        days.performItemClick(null, 0, 0);
        // Picking a day finishes both the history and the track page, and next(history) takes the
        // new TrackerMapActivity for that day.
        assertTrue(history.isFinishing() && track.isFinishing());

        final TrackerMapActivity dayMap = next(history);
        final android.widget.TextView notes = (android.widget.TextView) dayMap.findViewById(R.id.tracker_map_notes);
        waitFor(() -> notes.getText().toString().startsWith(day(-1) + " 轨迹总长"));
        dayMap.findViewById(R.id.tracker_topbar_right).performClick();
        TrackerAllActivity points = next(dayMap);
        final ListView list = (ListView) points.findViewById(R.id.tracker_listView);
        // The day has three points; each row shows the time and the address, each followed by a
        // newline.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("08:55:00\n北京市海淀区中关村大街2号\n|10:20:00\n北京市海淀区学院路\n|14:05:00\n北京市朝阳区建国路1号\n|", rows(list));

        // Position 1 is the second point, at 10:20:00 on 学院路.
        list.performItemClick(null, 1, 1);
        TrackerDetailMapActivity detail = next(points);
        final BaiduMap map = map(detail);
        // The detail map must draw 4 markers and 6 polylines, and be centred at latitude 39.9612
        // within 1e-6.
        waitFor(() -> count(map, Marker.class) == 4);
        assertEquals(6, count(map, Polyline.class));
        assertEquals(39.9612, map.getMapStatus().target.latitude, 1e-6);
    }
}
