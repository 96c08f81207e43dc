package com.welmerex.dailyreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginTest;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class DailyReportTest extends AppTestBase {
    private static final List<DailyReportActivity> opened = new ArrayList<DailyReportActivity>();
    static HomeActivity homeTab;
    static AtmeActivity atmeTab;
    static CommentActivity commentTab;

    /**
     * Logs in and taps 办公 → 工作日报. Robolectric's LocalActivityManager cannot launch the tab
     * contents, so the tabs are built beside the TabActivity with the intents it gives them; their
     * static handlers are what DailyReportActivity talks to.
     */
    static DailyReportActivity openDaily() throws Exception {
        LoginMainActivity main = LoginTest.loginMain();
        main.findViewById(R.id.id_menu_item3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView page = LoginTest.findList(main, "工作日报");
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            View row = page.getAdapter().getView(i, null, page);
            if (texts(row).contains("工作日报")) {
                row.performClick();
            }
        }
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(DailyReportActivity.class.getName(), intent.getComponent().getClassName());
        homeTab = tab(HomeActivity.class);
        atmeTab = tab(AtmeActivity.class);
        commentTab = tab(CommentActivity.class);
        DailyReportActivity daily = Robolectric.buildActivity(DailyReportActivity.class, intent).setup().get();
        opened.add(daily);
        return daily;
    }

    /** A tab's content, built with the intent DailyReportActivity gives it. */
    static <T extends Activity> T tab(Class<T> cls) {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), cls).putExtra("isfromPush", false);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    @After
    public void stopPolling() {
        for (DailyReportActivity d : opened) {
            d.timer.cancel();
        }
        opened.clear();
    }

    @Test
    public void menuOpensTheReportsWhoseBadgeShowsNewsAndTheHomeTabListsWhatConcernsMe() throws Exception {
        DailyReportActivity daily = openDaily();
        final View badge = daily.findViewById(R.id.radio_info_home);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        daily.findViewById(R.id.radio_home_label).performClick();
        final View feed = homeTab.getWindow().getDecorView();
        waitFor(() -> texts(feed).contains("市场活动方案"));
        String shown = texts(feed);
        assertTrue(shown, shown.contains("今天拜访了华北经销公司") && shown.contains("本周五下午三点开销售例会"));
        assertFalse(shown.contains("便利店渠道调研"));
        assertEquals(View.GONE, badge.getVisibility());
    }
}
