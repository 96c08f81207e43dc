/*
 * Checks that the details screen reached from the manager list shows the customer's address. It
 * also checks that the relation buttons open the basic-info, stores and visit-record screens. The
 * visit details screen is built on its own, with no intent extras.
 */
package com.wellavan.lightapp.kehu;

import static org.junit.Assert.assertTrue;

import com.welmerex.imobii.client.R;

import org.junit.Test;

public class KehuEntryTest extends KehuTestBase {

    @Test
    public void managerListOpensACustomersDetailsAndBasicInfo() throws Exception {
        CMCustomerDetailsActivity details = details();
        assertTrue(texts(details.getWindow().getDecorView()).contains("北京市朝阳区建国路1号"));
        details.findViewById(R.id.cm_customerdetails_relation_button0).performClick();
        CMCustomerBasicInfoActivity basic = next(details);
        String shown = texts(basic.getWindow().getDecorView());
        // The whole screen text is the assertion message, so a failure shows what was on screen.
        assertTrue(shown, shown.contains("C0001") && shown.contains("朝阳区"));
    }

    @Test
    public void detailsOpenTheAgencysStoresAndTheVisitRecords() throws Exception {
        CMCustomerDetailsActivity details = details();
        details.findViewById(R.id.cm_customerdetails_relation_button2).performClick();
        final RelationListActivity stores = next(details);
        // The stores list fills asynchronously, so a known store name is awaited before checking
        // for 门店.
        waitFor(() -> texts(stores.getWindow().getDecorView()).contains("便民超市中关村店"));
        assertTrue(texts(stores.getWindow().getDecorView()).contains("门店"));
        details.findViewById(R.id.cm_customerdetails_relation_button3).performClick();
        // The details screen stays open after the stores screen starts, so its fourth relation
        // button can be tapped next.
        CMVisitRecordActivity visits = next(details);
        assertTrue(texts(visits.getWindow().getDecorView()).contains("拜访记录"));
        CMVisitDetailsActivity visit = org.robolectric.Robolectric.buildActivity(CMVisitDetailsActivity.class).setup().get();
        assertTrue(texts(visit.getWindow().getDecorView()).contains("拜访详情"));
    }
}
