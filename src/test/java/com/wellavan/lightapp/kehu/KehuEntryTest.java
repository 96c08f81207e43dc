package com.wellavan.lightapp.kehu;

import static org.junit.Assert.assertTrue;

import com.welmerex.imobii.client.R;

import org.junit.Test;

public class KehuEntryTest extends KehuTestBase {

    @Test
    public void managerListOpensACustomersDetailsAndBasicInfo() throws Exception {
        CustomerManagerActivity manager = openMenu(0);
        clickRow((android.widget.ListView) manager.findViewById(R.id.cm_id_main_listView), "华北经销公司");
        final CMCustomerDetailsActivity details = next(manager);
        waitFor(() -> texts(details.getWindow().getDecorView()).contains("北京市朝阳区建国路1号"));
        details.findViewById(R.id.cm_customerdetails_relation_button0).performClick();
        CMCustomerBasicInfoActivity basic = next(details);
        String shown = texts(basic.getWindow().getDecorView());
        assertTrue(shown, shown.contains("C0001") && shown.contains("朝阳区"));
    }
}
