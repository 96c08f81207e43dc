/*
 * Checks LocalService after login. When the account has a location task, starting the service
 * schedules a LocTaskReceiver alarm about five minutes ahead and reports the device fix to the
 * backend, flagged mock. For an account without a task, the service stops itself right away,
 * leaves no alarm, and reports nothing. serviceStart takes the service intent the login queued, so
 * each test starts the service as the app asked.
 */
package com.welmerex.xloc.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.welmerex.custom.login.LoginHomeActivity;
import com.welmerex.custom.login.LoginTest;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.test.AppTestBase;
import com.wellavan.lightapp.loc.WqLocationTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class LocalServiceTest extends AppTestBase {

    /** The LocalService start the app asked for. */
    static Intent serviceStart() {
        Application app = RuntimeEnvironment.getApplication();
        // Takes started services off the application's queue in order and drops the others until
        // the LocalService one.
        for (Intent it = shadowOf(app).getNextStartedService(); it != null; it = shadowOf(app).getNextStartedService()) {
            if (LocalService.class.getName().equals(it.getComponent().getClassName())) {
                return it;
            }
        }
        throw new AssertionError("LocalService not started");
    }

    static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void theLoginsLocationTaskReportsAFixAndComesBackAfterItsInterval() throws Exception {
        LoginTest.loginMain();
        WqLocationTest.deviceFix(LocationManager.NETWORK_PROVIDER, 39.97, 116.31, 40);
        // Switches mock_location on, so the reported position is expected to carry mock=true, as
        // the last assertion checks.
        android.provider.Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), "mock_location", "1");
        // Taken before the start, so the alarm time can be checked against it.
        long now = System.currentTimeMillis();
        Robolectric.buildService(LocalService.class, serviceStart()).create().startCommand(0, 1);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // 5 × 60 × 1000 = 300000 ms after now, within 5000 ms either way.
        assertEquals(now + 5 * 60 * 1000L, alarm.triggerAtTime, 5000);
        assertEquals(LocTaskReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        final String token = ActivityUtil.getPreference(RuntimeEnvironment.getApplication(), "_token", "");
        // Polls the backend for the latest position of user 10000001 under this session's token
        // until it equals the fix.
        waitFor(() -> "39.97,116.31".equals(WqLocationTest.latestOf(token, "10000001")));
        assertTrue(server.state.positions.get(server.state.positions.size() - 1).getBoolean("mock"));
    }

    @Test
    public void withoutALocationTaskTheServiceCancelsItsAlarmAndStops() throws Exception {
        LoginHomeActivity home = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        LoginTest.login(home, "demo", "lisi", "654321");
        // Building the next screen completes the login flow, which queues the service start.
        next(home);
        WqLocationTest.deviceFix(LocationManager.NETWORK_PROVIDER, 39.97, 116.31, 40);
        LocalService service = Robolectric.buildService(LocalService.class, serviceStart()).create().startCommand(0, 1).get();
        // Checked straight after startCommand returns, with no wait, so the stop happens during
        // the start itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(alarms().getNextScheduledAlarm());
        // Lets the clock run 3 seconds, then checks that the fix still never reached the backend
        // for this user.
        WqLocationTest.runFor(3000);
        String token = ActivityUtil.getPreference(RuntimeEnvironment.getApplication(), "_token", "");
        assertNotEquals("39.97,116.31", WqLocationTest.latestOf(token, "10000002"));
    }
}
