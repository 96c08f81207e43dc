/*
 * Drives the customer basic-info screens, starting from the details screen that the shared base
 * opens. It checks two things: an edit to one field, and a choice of sharing colleague. Each must
 * reach the fake server's customer record and then show on the basic-info screen. Results between
 * screens are handed back by hand with receiveResult, using the intent and result each finished
 * activity holds.
 */
package com.wellavan.lightapp.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.share.ShareManagerActivity;
import com.wellavan.lightapp.kehu.view.CustomerShareView;
import com.wellavan.lightapp.kehu.view.SingleTextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class KehuBasicInfoTest extends KehuTestBase {

    /**
     * Taps the first relation button on the details screen and returns the activity that tap
     * starts.
     */
    private CMCustomerBasicInfoActivity basicInfo() throws Exception {
        CMCustomerDetailsActivity details = details();
        details.findViewById(R.id.cm_customerdetails_relation_button0).performClick();
        return next(details);
    }

    /**
     * Searches only the direct children of the list, in order, for the first view of the type
     * whose collected text contains the label. Nested rows are not searched, and a missing field
     * fails the test with the label as its message.
     */
    private static <T extends View> T field(LinearLayout list, Class<T> type, String label) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View v = list.getChildAt(i);
            if (type.isInstance(v) && texts(v).contains(label)) {
                return type.cast(v);
            }
        }
        throw new AssertionError(label);
    }

    @Test
    public void editedFieldIsSavedAndShownInTheBasicInfo() throws Exception {
        CMCustomerBasicInfoActivity basic = basicInfo();
        // The top bar's right button on the basic-info screen opens the edit screen.
        basic.findViewById(R.id.customer_topbar_tv_right).performClick();
        final CMCustomerBasicInfoEditActivity edit = next(basic);
        // The 公司电话 SingleTextView is found by its label, and the number is typed into its inner
        // input.
        LinearLayout list = (LinearLayout) edit.findViewById(R.id.cm_id_basicinfo_list);
        ((EditText) field(list, SingleTextView.class, "公司电话").findViewById(R.id.custview_id_singletv_inputtext))
                .setText("010-88886666");
        // Saving finishes the edit screen asynchronously, so isFinishing is polled before the
        // result code is read.
        edit.findViewById(R.id.customer_topbar_tv_right).performClick();
        waitFor(() -> edit.isFinishing());
        assertEquals(115, shadowOf(edit).getResultCode());
        // The server record for 50000001 must hold the number under fields.shop_tel, which ties
        // the 公司电话 field to that key.
        JSONObject c = backend.BackendState.find(server.state.customers, "id", "50000001");
        assertEquals("010-88886666", c.getJSONObject("fields").getString("shop_tel"));
        // The edit screen's result is delivered with the same code 115, so the basic-info list can
        // redraw from the returned intent.
        shadowOf(basic).receiveResult(edit.getIntent(), 115, shadowOf(edit).getResultIntent());
        assertTrue(texts(basic.findViewById(R.id.cm_id_basicinfo_list)).contains("010-88886666"));
    }

    @Test
    public void sharingPicksAColleagueAndTheBasicInfoShowsIt() throws Exception {
        CMCustomerBasicInfoActivity basic = basicInfo();
        LinearLayout list = (LinearLayout) basic.findViewById(R.id.cm_id_basicinfo_list);
        CustomerShareView share = field(list, CustomerShareView.class, "共享人员");
        share.findViewById(R.id.custview_id_customershareview_sharebtn).performClick();
        final ShareManagerActivity picker = next(basic);
        ListView emps = (ListView) picker.findViewById(R.id.share_sharemanager_listView);
        // 张三 is absent from the picker's list before any screening.
        assertFalse(texts(emps).contains("张三"));
        // screening by job keeps only 市场专员
        picker.findViewById(R.id.share_sharemanager_tv_screening).performClick();
        clickRow((ListView) picker.findViewById(R.id.share_sharemanager_screeninglist), "市场专员");
        // Exactly one employee remains after screening, so the next row click can only match 李四.
        assertEquals(1, emps.getAdapter().getCount());
        clickRow(emps, "李四");
        picker.findViewById(R.id.cm_topbar_tv_right).performClick();
        waitFor(() -> picker.isFinishing());
        // The server stores the share as the picked employee's id string.
        assertEquals("10000002", backend.BackendState.find(server.state.customers, "id", "50000001").getString("shares"));
        shadowOf(basic).receiveResult(picker.getIntent(), 119, shadowOf(picker).getResultIntent());
        // After result code 119 is delivered, the share view shows the name but holds the id as
        // its value.
        assertEquals("李四", share.getDisplayValue());
        assertEquals("10000002", share.getValue());
    }
}
