/*
 * Robolectric tests that walk from the logged-in main screen through the management page's
 * analysis sub-menu into the dashboard, check its tiles for the day and week periods, and follow a
 * tile to its detail page. tap and analysisMenu are public and static so other tests can reach the
 * same screens, and each walk starts from LoginTest.loginMain.
 */
package com.wellavan.lightapp.mc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginTest;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MCTest extends AppTestBase {

    /** Taps the row of a menu list (the main screen's page or a sub-menu screen) showing the text. */
    public static void tap(ListView list, String text) {
        // Each row's view is built fresh from the adapter rather than read from the screen, so
        // rows outside the visible area are matched too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (texts(v).contains(text)) {
                // A row without its own click listener returns false from performClick, so the
                // list's item click is the fallback, with the position passed as both position and
                // id.
                if (!v.performClick()) {
                    list.performItemClick(v, i, i);
                }
                return;
            }
        }
        // When no row holds the text, the failure message is the text that was looked for.
        throw new AssertionError(text);
    }

    /** The "管理" bottom-bar page's "统计分析" sub-menu. */
    public static Activity analysisMenu(LoginMainActivity main) throws Exception {
        main.findViewById(R.id.id_menu_item4).performClick();
        // Idling the main looper runs the page switch posted by the bottom-bar click before the
        // page's list is searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(LoginTest.findList(main, "轨迹管理"), "统计分析");
        return next(main);
    }

    static String tile(GridView grid, int i) {
        return texts(grid.getAdapter().getView(i, null, grid));
    }

    @Test
    public void dashboardFromTheMenuShowsTheServersTilesPerPeriodAndTheirDetail() throws Exception {
        Activity menu = analysisMenu(LoginTest.loginMain());
        tap((ListView) menu.findViewById(R.id.menuone_list), "管理看板");
        final MCMainActivity mc = next(menu);
        final GridView grid = (GridView) mc.findViewById(R.id.mc_id_main_gridview);
        // The grid fills only after the data arrives, so the test waits for all six tiles. The
        // expected tile text lists its texts one per line, and 22.4% comes from (60 − 49) / 49 =
        // 11 / 49 ≈ 0.2245.
        waitFor(() -> grid.getAdapter().getCount() == 6);
        // mc.json: visits today 60, yesterday 49 → +22.4%
        assertEquals("客户拜访数\n60\n昨日:49\n22.4%\n", tile(grid, 0));
        assertEquals("您能看到全部数据", ((android.widget.TextView) mc.findViewById(R.id.mc_id_main_hint)).getText().toString());

        mc.findViewById(R.id.mc_switchbar_tv_week).performClick();
        assertTrue(tile(grid, 0), tile(grid, 0).startsWith("客户拜访数\n381\n上周:"));
        assertTrue(tile(grid, 3), tile(grid, 3).startsWith("客户总数\n"));

        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent it = shadowOf(mc).getNextStartedActivity();
        // Tile 0 starts its detail with index 2, and the detail activity is then built from that
        // intent by hand.
        assertEquals(2, it.getIntExtra("index", 0));
        final MCDataDetailActivity detail = Robolectric.buildActivity(MCDataDetailActivity.class, it).setup().get();
        final WebView web = (WebView) detail.findViewById(R.id.mc_id_datadetail_webview);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        // Splitting on "<tr>" gives one more piece than there are rows when text follows the last
        // row, so this expects four table rows. The cell holding 381 matches the week tile.
        assertEquals(4, page.split("<tr>").length - 1);
        assertTrue(page.contains(">381</td>"));
    }
}
