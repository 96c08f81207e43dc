/*
 * Robolectric tests for attendance: clocking in and out on KaoQinActivity, the flexible clock-in
 * page, the photo path taken when there is no location, the reminder alarms, the map picker, and
 * the location and time judgement in KaoQinUtil. Shared static helpers do the setup and waiting:
 * fixAt plants the GPS position the screens read, dialogWith and started poll until a dialog or a
 * launched activity appears, and openFromMenu walks the real menu path from a logged-in main
 * screen. Most tests log in, plant or leave out a position, act through the views, then check both
 * the screen and the saves the test server recorded through KaoqinArea.saves.
 */
package com.wellavan.lightapp.kaoqin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.KaoqinArea;

import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginTest;
import com.welmerex.gaea.client.os.Global;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kaoqin.http.KqParam;
import com.wellavan.lightapp.kaoqin.http.KqPoint;
import com.wellavan.lightapp.loc.WqLocation;
import com.wellavan.lightapp.visit.VisitPlanActivity;
import com.welmerex.test.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;
import java.util.concurrent.Callable;

public class KaoQinTest extends AppTestBase {

    /** The company point of the seed (kaoqin.json), gcj02. */
    static final double LAT = 39.9087, LNG = 116.4606;

    /** Android's newest gps fix is here, taken now. */
    public static void fixAt(double lat, double lng) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(20);
        // Stamped with the current time, so it is the newest GPS position when a screen reads it
        // right after.
        fix.setTime(System.currentTimeMillis());
        // Robolectric's LocationManager shadow returns this from getLastKnownLocation for GPS and
        // replaces any position planted earlier in the same test.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Waits for a showing dialog with this text and returns it (the last one shown: a later progress dialog may be the latest). */
    public static Dialog dialogWith(final String text) throws Exception {
        // Takes every shown dialog that is still showing and whose decor view text contains the
        // string; reduce((a, b) -> b) keeps the last match, so an older dialog with the same text
        // does not win.
        java.util.function.Supplier<Dialog> shown = () -> ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && texts(d.getWindow().getDecorView()).contains(text)).reduce((a, b) -> b).orElse(null);
        // Polls until a match exists, then runs the search once more to get the value it returns.
        waitFor(() -> shown.get() != null);
        return shown.get();
    }

    /** Waits until the activity starts another one and returns that intent. */
    public static Intent started(final Activity from) throws Exception {
        // A one-element array lets the lambda hand the intent out. getNextStartedActivity removes
        // the intent it returns, so the value must be kept from the same call that found it.
        final Intent[] it = new Intent[1];
        waitFor(() -> (it[0] = shadowOf(from).getNextStartedActivity()) != null);
        return it[0];
    }

    /** Main menu 办公 -> 考勤 -> the named item. */
    static <T extends Activity> T openFromMenu(LoginMainActivity main, String item) throws Exception {
        // Opens the third bottom tab, then idles the main looper so its page and list exist before
        // they are searched.
        main.findViewById(R.id.id_menu_item3).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView page = LoginTest.findList(main, "工作日报");
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            View row = page.getAdapter().getView(i, null, page);
            // Rows are built straight from the adapter. The trailing newline means 考勤 must be the
            // whole first line, so a longer label that only starts with it does not match.
            if (texts(row).startsWith("考勤\n")) {
                row.performClick();
            }
        }
        // The row click started the attendance menu, which next(main) yields.
        Activity menu = next(main);
        ListView list = (ListView) menu.findViewById(R.id.menuone_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).startsWith(item)) {
                // Clicks with position i and id i. The item label is matched as a prefix, e.g.
                // 考勤管理 or 弹性考勤.
                list.performItemClick(row, i, i);
            }
        }
        // The started activity is cast to the caller's type T, so a label that opens the wrong
        // screen fails with a ClassCastException at the call site.
        return next(menu);
    }

    static boolean shown(Activity a, int id) {
        // True only for VISIBLE; INVISIBLE and GONE both count as hidden.
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void clockingInAtTheCompanyFromTheMenuMarksThePeriodDone() throws Exception {
        fixAt(LAT, LNG);
        // The device sits on the company point, so this check-in is judged to be inside the area.
        final KaoQinActivity kq = openFromMenu(LoginTest.loginMain(), "考勤管理");
        waitFor(() -> shown(kq, R.id.kaoqin_lay1));
        // The first period row shows 09:00 to 12:00, and no third period row is visible.
        assertEquals("09:00 - 12:00", ((TextView) kq.findViewById(R.id.wq_laoqin_check1_checktime)).getText().toString());
        assertFalse(shown(kq, R.id.kaoqin_lay3));
        kq.findViewById(R.id.wq_kaoqin_checkin1).performClick();
        // Confirming the dialog sends the clock-in to the server.
        dialogWith("签到").findViewById(R.id.wq_confirm_cancel_btn).performClick();
        waitFor(() -> shown(kq, R.id.wq_kaoqin_checkin1_timeinfo));
        // Only checks that a clock-in time string of at least 8 characters was kept in the local
        // preference, not its format.
        assertTrue(TiXingSettingInfo.readFromPerference(kq).checkedin1.length() >= 8);

        // The server returns the saved clock-in as done.
        final KaoQinActivity again = Robolectric.buildActivity(KaoQinActivity.class).setup().get();
        waitFor(() -> shown(again, R.id.wq_kaoqin_checkin1_timeinfo));
        assertFalse(again.findViewById(R.id.wq_kaoqin_checkin1).isClickable());
        assertEquals("1", KaoqinArea.saves(server).get(0).get("point_id"));
    }

    @Test
    public void aFixIsJudgedByThePointsRadiusAndThePeriodsTime() {
        // Point 1 at the company has a 300 m radius and point 2 has 200 m. The result pairs a
        // status code with the index of the matched point.
        KqParam kp = new KqParam();
        kp.kqPoints.add(point("1", 39.9087, 116.4606, 300));
        kp.kqPoints.add(point("2", 39.9836, 116.3164, 200));
        // At about 111 km per degree of latitude, 39.9096 is 0.0009 degrees, about 100 m, from
        // point 1 and inside its 300 m. 39.9840 is about 44 m from point 2, inside 200 m, so the
        // index is 1.
        KaoQinUtil util = new KaoQinUtil();
        // about 100 m from point 1, in time
        assertArrayEquals(new int[] {6, 0}, util.kqLocationHandler(fix(39.9096, 116.4606, "08:59:00"), "09:00:00", true, kp));
        // near point 2: that point is matched
        assertArrayEquals(new int[] {6, 1}, util.kqLocationHandler(fix(39.9840, 116.3164, "08:00:00"), "09:00:00", true, kp));
        // about 1 km away from both: outside, in time / late
        assertArrayEquals(new int[] {3, 0}, util.kqLocationHandler(fix(39.9177, 116.4606, "08:59:00"), "09:00:00", true, kp));
        // 39.9177 is 0.009 degrees, about 1 km, from point 1, so the point is outside. At 08:59
        // against a 09:00 check-in this gives 3; at 09:01 it is late and gives 5.
        assertArrayEquals(new int[] {5, 0}, util.kqLocationHandler(fix(39.9177, 116.4606, "09:01:00"), "09:00:00", true, kp));
        // inside: late check-in, early check-out, in-time check-out
        assertEquals(4, util.kqLocationHandler(fix(39.9087, 116.4606, "09:00:01"), "09:00:00", true, kp)[0]);
        // The flag is false for check-out. Leaving one second before 12:00 is early (4), leaving
        // at exactly 12:00 is in time (6), and checking in one second after 09:00 is already late
        // (4).
        assertEquals(4, util.kqLocationHandler(fix(39.9087, 116.4606, "11:59:59"), "12:00:00", false, kp)[0]);
        assertEquals(6, util.kqLocationHandler(fix(39.9087, 116.4606, "12:00:00"), "12:00:00", false, kp)[0]);
        // no usable fix
        assertEquals(1, util.kqLocationHandler(null, "09:00:00", true, kp)[0]);
    }

    @Test
    public void retryAfterAFailedSaveKeepsTheMatchedPoint() throws Exception {
        fixAt(LAT, LNG);
        LoginTest.loginMain();
        final KaoQinActivity kq = Robolectric.buildActivity(KaoQinActivity.class).setup().get();
        // The second period's row is used, so the clock-in targets period 2.
        waitFor(() -> shown(kq, R.id.kaoqin_lay2));
        kq.findViewById(R.id.wq_kaoqin_checkin2).performClick();
        Dialog confirm = dialogWith("签到");
        String port = Global.getOaSetInfo().port_;
        // Port 0 reserves a free port, and closing the socket leaves nothing listening there, so
        // the save sent to it cannot connect.
        try (ServerSocket free = new ServerSocket(0)) {
            Global.getOaSetInfo().port_ = String.valueOf(free.getLocalPort());
        }
        confirm.findViewById(R.id.wq_confirm_cancel_btn).performClick();
        Dialog failed = dialogWith("提交考勤数据失败");
        // The real port is put back before the failure dialog's button is pressed, so the retry
        // that button starts reaches the test server.
        Global.getOaSetInfo().port_ = port;
        failed.findViewById(R.id.wq_confirm_cancel_btn).performClick();
        waitFor(() -> shown(kq, R.id.wq_kaoqin_checkin2_timeinfo));
        // The retried save still carries point 1 and rg_type 3, the match made before the failed
        // attempt.
        assertEquals("1", KaoqinArea.saves(server).get(0).get("point_id"));
        assertEquals("3", KaoqinArea.saves(server).get(0).get("rg_type"));
    }

    @Test
    public void withoutAFixThePhotoPageClocksInWithANote() throws Exception {
        // No position is planted here, so check-out goes to the photo page instead of saving
        // directly.
        LoginTest.loginMain();
        final KaoQinActivity kq = Robolectric.buildActivity(KaoQinActivity.class).setup().get();
        waitFor(() -> shown(kq, R.id.kaoqin_lay1));
        kq.findViewById(R.id.wq_kaoqin_checkout1).performClick();
        dialogWith("是否确认签退操作").findViewById(R.id.wq_confirm_cancel_btn).performClick();
        Intent photoIntent = started(kq);
        // The photo screen is built from the exact intent the attendance screen launched.
        final KaoQinPhotoActivity photo = Robolectric.buildActivity(KaoQinPhotoActivity.class, photoIntent).setup().get();
        assertEquals("拍照签退", ((TextView) photo.findViewById(R.id.wq_kaoqin_info)).getText().toString());
        photo.findViewById(R.id.wq_kaoqin_right).performClick();
        assertTrue(KaoqinArea.saves(server).isEmpty()); // neither photo nor note
        ((EditText) photo.findViewById(R.id.wq_kaoqin_photo_note)).setText("外出拜访客户，无法定位");
        photo.findViewById(R.id.wq_kaoqin_right).performClick();
        waitFor(() -> photo.isFinishing());
        // The attendance screen marks check-out 1 done only once this 2000 result, with its
        // intent, is passed back through receiveResult.
        assertEquals(2000, shadowOf(photo).getResultCode());
        shadowOf(kq).receiveResult(photoIntent, 2000, shadowOf(photo).getResultIntent());
        assertTrue(shown(kq, R.id.wq_kaoqin_checkout1_timeinfo));
        assertEquals("外出拜访客户，无法定位", KaoqinArea.saves(server).get(0).get("note"));
        // With no position the save has an empty latlon, and the typed note is what the server
        // keeps.
        assertEquals("", KaoqinArea.saves(server).get(0).get("latlon"));
    }

    @Test
    public void remindersFollowTheSettingsAndTellTheTime() throws Exception {
        LoginTest.loginMain();
        final KaoQinActivity kq = Robolectric.buildActivity(KaoQinActivity.class).setup().get();
        waitFor(() -> shown(kq, R.id.kaoqin_lay2));
        assertEquals(4, reminders()); // two periods, in and out
        kq.findViewById(R.id.wq_kaoqin_right).performClick();
        TiXingActivity tixing = next(kq);
        tixing.findViewById(R.id.wq_tixing_lay1).performClick(); // check-in reminders off
        // Backing out stores the setting, and after that only the two check-out alarms remain.
        tixing.findViewById(R.id.wq_kaoqin_back).performClick();
        assertFalse(TiXingSettingInfo.readFromPerference(kq).checkinRemind);
        assertEquals(2, reminders());

        Context ctx = RuntimeEnvironment.getApplication();
        // Delivers slot 1 directly, without waiting for the alarm. It must post the check-out
        // reminder for 12:00, the end of the first period.
        new NotificationReceiver().onReceive(ctx, new Intent(NotificationReceiver.ACTION_KQ_REMIND).putExtra("slot", 1));
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("下班时间12:00到了，请记得签退", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void flexibleAttendanceClocksInAtTheServersTimeAndThenOffersCheckOut() throws Exception {
        fixAt(LAT, LNG);
        final KaoQinTGangActivity tg = openFromMenu(LoginTest.loginMain(), "弹性考勤");
        final TextView button = (TextView) tg.findViewById(R.id.wq_kaoqin_tuogang_type);
        // Waits for the latest dialog, the one open while the page loads, to close before
        // clicking.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        button.performClick();
        dialogWith("签到").findViewById(R.id.wq_confirm_cancel_btn).performClick();
        // The same button switches its text to 签退 once the clock-in is accepted.
        waitFor(() -> "签退".equals(button.getText().toString()));
        String now = KaoQinUtil.now();
        String record = texts(tg.findViewById(R.id.wq_kaoqin_tuogang_layout));
        // Only the hour is compared: characters 11 and 12 of KaoQinUtil.now(). The coordinates
        // appear in the doubles' default string form, 39.9087,116.4606.
        assertTrue(record, record.startsWith("签到  " + now.substring(11, 13)) && record.contains(LAT + "," + LNG));
    }

    @Test
    public void theMapPickerReturnsItsRequestCodeWithThePlace() throws Exception {
        fixAt(LAT, LNG);
        LoginTest.loginMain();
        final VisitPlanActivity plan = Robolectric.buildActivity(VisitPlanActivity.class,
                new Intent().putExtra("from", "nothing")).setup().get();
        final TextView loc = (TextView) plan.findViewById(R.id.visit_plan_tv_location);
        // The plan screen's own location fills the field first, starting with LAT.
        waitFor(() -> loc.getText().toString().startsWith(LAT + ","));
        loc.performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The second button of the bottom sheet opens the map picker.
        sheet.getContentView().findViewById(R.id.btn_2).performClick();
        Intent it = started(plan);
        KaoQinMapActivity map = Robolectric.buildActivity(KaoQinMapActivity.class, it).setup().get();
        map.findViewById(R.id.wq_kaoqin_right).performClick();
        // The map screen reports KaoQinMapActivity.RequestCode as its result code, not RESULT_OK,
        // and the same value is passed back to the plan screen.
        assertEquals(KaoQinMapActivity.RequestCode, shadowOf(map).getResultCode());
        Intent data = shadowOf(map).getResultIntent();
        assertEquals(LAT, data.getDoubleExtra("latt", 0), 1e-9);
        shadowOf(plan).receiveResult(it, KaoQinMapActivity.RequestCode, data);
        // After the pick, the field ends with the "  >  " suffix.
        assertTrue(loc.getText().toString().endsWith("  >  "));
    }

    /**
     * Counts the scheduled alarms whose PendingIntent carries ACTION_KQ_REMIND and ignores any
     * other alarm. Each period adds one check-in alarm and one check-out alarm.
     */
    private int reminders() {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        int n = 0;
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            n += NotificationReceiver.ACTION_KQ_REMIND.equals(shadowOf(a.operation).getSavedIntent().getAction()) ? 1 : 0;
        }
        return n;
    }

    private static KqPoint point(String id, double lat, double lng, double radius) {
        KqPoint p = new KqPoint();
        p.id = id;
        p.latitude = lat;
        p.longitude = lng;
        p.radius = radius;
        return p;
    }

    /**
     * The time is put on a fixed day in the date-time string, so only the time of day differs
     * between cases. No accuracy or provider is set.
     */
    private static WqLocation fix(double lat, double lng, String time) {
        WqLocation l = new WqLocation();
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setLocTime("2024-05-06 " + time);
        return l;
    }
}
