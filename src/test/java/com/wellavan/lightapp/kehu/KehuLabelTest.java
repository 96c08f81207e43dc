/*
 * Checks customer labelling against the GPS fix of 39.98, 116.32 that the base sets before each
 * test. A customer added to the server with empty lat and lon shows as 未标注, is marked at the fix,
 * and then shows 已标注. An already labelled customer needs a correction reason before saving, and
 * afterwards shows 审核中. Each map screen's result goes back to the label list with code 116.
 */
package com.wellavan.lightapp.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.imobii.client.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class KehuLabelTest extends KehuTestBase {

    /** Label list → the customer's map screen, its position fix received. */
    private CMLabelDetailsActivity open(CustomerLabelActivity labels, String name) throws Exception {
        clickRow((ListView) labels.findViewById(R.id.cm_id_main_listView), name);
        final CMLabelDetailsActivity map = next(labels);
        // Matching on "39.98" means the location text shows the fix from the base before the save
        // button is pressed.
        waitFor(() -> ((TextView) map.findViewById(R.id.cm_id_labeldetails_location)).getText().toString().contains("39.98"));
        return map;
    }

    /**
     * Returns the text of the first row containing the name, or an empty string when none does.
     * The waitFor conditions therefore keep polling rather than fail while the list is stale.
     */
    private static String row(CustomerLabelActivity labels, String name) {
        ListView list = (ListView) labels.findViewById(R.id.cm_id_main_listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String t = texts(list.getAdapter().getView(i, null, list));
            if (t.contains(name)) {
                return t;
            }
        }
        return "";
    }

    @Test
    public void unlabelledCustomerIsMarkedAtTheFixAndCorrectionWaitsForApproval() throws Exception {
        // The customer goes straight into server state with approval 3 and no coordinates; the
        // changed call after it is what the refresh below relies on.
        server.state.customers.add(new JSONObject("{\"id\":\"50000009\",\"tradeType\":\"1\",\"code\":\"C0009\",\"name\":\"新开小卖部\","
                + "\"addr\":\"\",\"typeId\":\"2\",\"districtId\":\"3\",\"lat\":\"\",\"lon\":\"\",\"managerId\":\"10000001\",\"approval\":\"3\"}"));
        server.state.changed("cm");
        CustomerLabelActivity labels = openMenu(1);
        // pull to refresh: the cache check finds the server's newer customers and downloads them
        ((com.welmerex.dailyreport.view.CustomListview) labels.findViewById(R.id.cm_id_main_listView)).showRefresh();
        // The new customer's row must carry 未标注 before its map is opened.
        waitFor(() -> row(labels, "新开小卖部").contains("未标注"));
        CMLabelDetailsActivity map = open(labels, "新开小卖部");
        // For an unlabelled customer, a single tap on the right button saves and finishes the
        // screen.
        map.findViewById(R.id.cm_topbar_tv_right).performClick();
        waitFor(() -> map.isFinishing());
        // The server's lat becomes the fix latitude, 39.98.
        assertEquals("39.98", backend.BackendState.find(server.state.customers, "id", "50000009").getString("lat"));
        shadowOf(labels).receiveResult(map.getIntent(), 116, shadowOf(map).getResultIntent());
        waitFor(() -> row(labels, "新开小卖部").contains("已标注"));

        // a labelled customer: a correction needs a reason, then waits for approval
        CMLabelDetailsActivity fix = open(labels, "好邻居便利店");
        fix.findViewById(R.id.cm_topbar_tv_right).performClick();
        // On a labelled customer, the first tap only shows the reason field instead of saving.
        assertEquals(View.VISIBLE, fix.findViewById(R.id.cm_id_labeldetails_reason).getVisibility());
        fix.findViewById(R.id.cm_topbar_tv_right).performClick();
        // With the reason empty, confirming the dialog gives a toast asking for it, and the screen
        // stays open.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("请填写纠正原因"));
        ((EditText) fix.findViewById(R.id.cm_id_labeldetails_reason)).setText("门店搬迁");
        fix.findViewById(R.id.cm_topbar_tv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        waitFor(() -> fix.isFinishing());
        // The default of 2 passed to getIntExtra means a missing labelType extra would fail this
        // check for 1.
        assertEquals(1, shadowOf(fix).getResultIntent().getIntExtra("labelType", 2));
        // After the correction, the server's lat for 50000003 reads 39.9965.
        assertEquals("39.9965", backend.BackendState.find(server.state.customers, "id", "50000003").getString("lat"));
        shadowOf(labels).receiveResult(fix.getIntent(), 116, shadowOf(fix).getResultIntent());
        // The row status changes only after the result is delivered.
        waitFor(() -> row(labels, "好邻居便利店").contains("审核中"));
    }
}
