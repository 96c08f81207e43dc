/*
 * Exercises the customer pickers: single pick with screening and search, order pick, and
 * multi-mode pick with search. It also covers the agency and area fields of the add-customer form.
 * Each screen is built directly from an intent whose extras choose trade type and mode. Child
 * screens' results are fed back with receiveResult, because Robolectric does not deliver them
 * between built activities. In the multi-mode search, intents go through a Parcel, so their extras
 * are copied as they would be between processes.
 */
package com.wellavan.lightapp.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welmerex.custom.login.LoginTest;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.view.AgencyView;
import com.wellavan.lightapp.kehu.view.CustomerareapickerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

public class KehuPickTest extends KehuTestBase {

    /**
     * Points the given intent at the class, changing that intent in place. It then creates, starts
     * and resumes the activity with Robolectric's setup and returns it.
     */
    private static <T extends Activity> T build(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** The intent as another activity receives it on a device: its extras copied through a parcel. */
    private static Intent marshalled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The read position must be rewound to 0, or createFromParcel would start after the
        // written data.
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        // The parcel is recycled only after the copy has been read from it.
        parcel.recycle();
        return copy;
    }

    /**
     * Opens the add-customer form with a jsonhashmap extra holding only tradeType, and waits until
     * the field list is visible before any field is looked up.
     */
    private static CMAddCustomerActivity addScreen(String tradeType) throws Exception {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tradeType", tradeType);
        final CMAddCustomerActivity add = build(CMAddCustomerActivity.class, new Intent().putExtra("jsonhashmap", map));
        waitFor(() -> add.findViewById(R.id.cm_addcustomer_ll_list).getVisibility() == View.VISIBLE);
        return add;
    }

    /**
     * Returns the first direct child of the form list that has the type, so with two such fields
     * the upper one is used. If there is none, the test fails with the class name.
     */
    private static <T extends View> T field(Activity a, Class<T> type) {
        LinearLayout list = (LinearLayout) a.findViewById(R.id.cm_addcustomer_ll_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (type.isInstance(list.getChildAt(i))) {
                return type.cast(list.getChildAt(i));
            }
        }
        throw new AssertionError(type.getName());
    }

    @Test
    public void pickOneCustomerAfterScreeningByTypeAndSearching() throws Exception {
        LoginTest.loginMain();
        // jsonStr limits the list to trade type 1, and the code extra "visit" is expected back
        // unchanged in the final result intent.
        final OfflineCmSelectActivity select = build(OfflineCmSelectActivity.class,
                new Intent().putExtra("jsonStr", "{\"tradeType\":\"1\"}").putExtra("code", "visit"));
        final ListView list = (ListView) select.findViewById(R.id.cm_id_main_listView);
        waitFor(() -> texts(list).contains("便民超市中关村店"));
        // The right switch-bar button opens the screening screen.
        select.findViewById(R.id.cm_id_switchbar_right).performClick();
        final CMScreeningActivity screening = next(select);
        final ListView left = (ListView) screening.findViewById(R.id.customer_id_screening_list);
        // Screening categories fill asynchronously, so at least two rows are awaited before 类型 is
        // chosen.
        waitFor(() -> left.getAdapter().getCount() >= 2);
        clickRow(left, "类型");
        clickRow((ExpandableListView) screening.findViewById(R.id.customer_id_screening_exlist), "商超");
        // Screening's own result code and intent are passed on unchanged. The list losing 便民超市中关村店
        // shows that the 商超 filter took effect.
        shadowOf(select).receiveResult(screening.getIntent(), shadowOf(screening).getResultCode(), shadowOf(screening).getResultIntent());
        waitFor(() -> !texts(list).contains("便民超市中关村店"));

        select.findViewById(R.id.cm_id_switchbar_left).performClick();
        final CMSearchingActivity search = next(select);
        ((EditText) search.findViewById(R.id.customer_id_et_searchtext)).setText("好邻居");
        // The button with the cancel id runs the search here, and its results fill asynchronously.
        search.findViewById(R.id.customer_id_but_cancel).performClick();
        final ListView found = (ListView) search.findViewById(R.id.customer_id_search_listView);
        waitFor(() -> texts(found).contains("好邻居便利店"));
        clickRow(found, "好邻居便利店");
        // Picking a row finishes the search with code 100. Once that is delivered, the select
        // screen's result carries cmid 50000003 and the code it was given.
        assertEquals(100, shadowOf(search).getResultCode());
        shadowOf(select).receiveResult(search.getIntent(), 100, shadowOf(search).getResultIntent());
        Intent back = shadowOf(select).getResultIntent();
        assertEquals("50000003", back.getStringExtra("cmid"));
        assertEquals("visit", back.getStringExtra("code"));
    }

    @Test
    public void orderPickReturnsTheCustomersCode() throws Exception {
        LoginTest.loginMain();
        // The order picker is driven by superTradeType rather than a jsonStr extra.
        OfflineCmSelectOrderActivity select = build(OfflineCmSelectOrderActivity.class, new Intent().putExtra("superTradeType", "1"));
        final ListView list = (ListView) select.findViewById(R.id.cm_id_main_listView);
        waitFor(() -> texts(list).contains("便民超市中关村店"));
        clickRow(list, "便民超市中关村店");
        // One row click finishes with RESULT_OK and the customer's code C0002, not its id.
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals("C0002", shadowOf(select).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void storeFormPicksItsAgencyAndArea() throws Exception {
        LoginTest.loginMain();
        // Trade type 3 gives a form that has an AgencyView field.
        CMAddCustomerActivity add = addScreen("3");
        AgencyView agency = field(add, AgencyView.class);
        agency.findViewById(R.id.custview_id_agencypicker_inputtext).performClick();
        final OfflineCmSelectMultiModeActivity multi = next(add);
        final ListView list = (ListView) multi.findViewById(R.id.cm_id_main_listView);
        waitFor(() -> texts(list).contains("华北经销公司"));
        clickRow(list, "华北经销公司");
        // The select button counts ticked rows, so a single tick reads 确定(1).
        assertEquals("确定(1)", ((android.widget.Button) multi.findViewById(R.id.cm_id_select_btn)).getText().toString());
        multi.findViewById(R.id.cm_id_select_btn).performClick();
        shadowOf(add).receiveResult(multi.getIntent(), Activity.RESULT_OK, shadowOf(multi).getResultIntent());
        // The agency field's value is the picked customer's id.
        assertEquals("50000001", agency.getValue());
        // The more button opens the full agency list, which must include the picked agency.
        agency.findViewById(R.id.custview_id_agencypicker_more).performClick();
        CMAllSelectAgencyActivity all = next(add);
        assertTrue(texts(all.findViewById(R.id.cm_id_allselectagency_listView)).contains("华北经销公司"));

        // A second form is opened with trade type 1, which has an area picker.
        CMAddCustomerActivity customer = addScreen("1");
        CustomerareapickerView area = field(customer, CustomerareapickerView.class);
        area.findViewById(R.id.custview_id_supercmpicker_inputtext).performClick();
        final CMCustViewAreaActivity areas = next(customer);
        final ExpandableListView right = (ExpandableListView) areas.findViewById(R.id.customer_id_screening_exlist);
        waitFor(() -> texts(right).contains("朝阳区"));
        clickRow(right, "朝阳区");
        shadowOf(customer).receiveResult(areas.getIntent(), Activity.RESULT_OK, shadowOf(areas).getResultIntent());
        // Picking 朝阳区 sets the area field's value to "2".
        assertEquals("2", area.getValue());
    }

    @Test
    public void screeningOpensTheDistrictsSecondLevel() throws Exception {
        LoginTest.loginMain();
        final OfflineCmSelectActivity select = build(OfflineCmSelectActivity.class, new Intent().putExtra("jsonStr", "{\"tradeType\":\"1\"}"));
        final ListView list = (ListView) select.findViewById(R.id.cm_id_main_listView);
        waitFor(() -> texts(list).contains("便民超市中关村店"));
        select.findViewById(R.id.cm_id_switchbar_right).performClick();
        final CMScreeningActivity screening = next(select);
        final ExpandableListView districts = (ExpandableListView) screening.findViewById(R.id.customer_id_screening_exlist);
        waitFor(() -> texts(districts).contains("朝阳区"));
        // Clicking a district opens a second-level screening screen instead of returning at once.
        clickRow(districts, "朝阳区");
        final CMScreeningChildActivity child = next(screening);
        final ListView left = (ListView) child.findViewById(R.id.customer_id_screening_list);
        final ExpandableListView right = (ExpandableListView) child.findViewById(R.id.customer_id_screening_exlist);
        // The click on 望京街道 is repeated on each poll until the right list offers 所有望京街道.
        waitFor(() -> {
            clickRow(left, "望京街道");
            return texts(right).contains("所有望京街道");
        });
        clickRow(right, "所有望京街道");
        // Results travel up two levels in order: the child's goes to screening, then screening's
        // goes to the select screen.
        shadowOf(screening).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(select).receiveResult(screening.getIntent(), shadowOf(screening).getResultCode(), shadowOf(screening).getResultIntent());
        waitFor(() -> !texts(list).contains("便民超市中关村店"));
        // After the district filter, 好邻居便利店 stays while 便民超市中关村店 is gone.
        assertTrue(texts(list).contains("好邻居便利店"));
    }

    @Test
    public void multiPickSearchReturnsTheTickedCustomers() throws Exception {
        LoginTest.loginMain();
        // The multi picker is built for trade type 2, with an empty customerIds value and code
        // AgencyView.
        final OfflineCmSelectMultiModeActivity multi = build(OfflineCmSelectMultiModeActivity.class, new Intent()
                .putExtra("superTradeType", "2").putExtra("jsonStr", "{\"customerIds\":\"\"}").putExtra("code", "AgencyView"));
        waitFor(() -> texts(multi.findViewById(R.id.cm_id_main_listView)).contains("华北经销公司"));
        multi.findViewById(R.id.cm_id_switchbar_left).performClick();
        // The search screen is built from the intent that the left switch-bar tap started, after a
        // parcel round trip.
        final CMSearchingMultiModeActivity search = build(CMSearchingMultiModeActivity.class, marshalled(shadowOf(multi).getNextStartedActivity()));
        ((EditText) search.findViewById(R.id.customer_id_et_searchtext)).setText("华北");
        search.findViewById(R.id.customer_id_but_cancel).performClick();
        final ListView found = (ListView) search.findViewById(R.id.customer_id_search_listView);
        waitFor(() -> texts(found).contains("华北经销公司"));
        clickRow(found, "华北经销公司");
        // The search's select button returns the ticked rows. That result intent is also copied
        // through a parcel before reaching the multi picker.
        search.findViewById(R.id.customer_id_search_select_btn).performClick();
        shadowOf(multi).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), marshalled(shadowOf(search).getResultIntent()));
        multi.findViewById(R.id.cm_id_select_btn).performClick();
        // selectCustomerInfos is read back as a serialised ArrayList of CMCustomerInfo through an
        // unchecked cast. One entry, with id 50000001, is expected.
        ArrayList<CMCustomerInfo> picked = (ArrayList<CMCustomerInfo>) shadowOf(multi).getResultIntent().getSerializableExtra("selectCustomerInfos");
        assertEquals(1, picked.size());
        assertEquals("50000001", picked.get(0).id);
    }
}
