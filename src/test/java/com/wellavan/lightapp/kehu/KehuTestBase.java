package com.wellavan.lightapp.kehu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginTest;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Customer-area helpers: a GPS fix in Beijing, the two menu entries, list rows by text. */
public abstract class KehuTestBase extends AppTestBase {

    @Before
    public void giveFix() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.98);
        fix.setLongitude(116.32);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Logs in and opens the customer menu's row (0 = 客户管理, 1 = 客户标注); waits for the list to show a customer. */
    protected <T extends Activity> T openMenu(int row) throws Exception {
        LoginMainActivity main = LoginTest.loginMain();
        main.findViewById(R.id.id_menu_item2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView page = LoginTest.findList(main, "客户管理");
        page.getAdapter().getView(row, null, page).performClick();
        final T list = next(main);
        // the list may show the stored customers before its offline check (refresh header, a progress dialog while
        // it downloads) is over: that is waited for too, so none of its answers lands in later steps
        waitFor(() -> texts(list.findViewById(R.id.cm_id_main_listView)).contains("好邻居便利店")
                && !texts(list.findViewById(R.id.cm_id_main_listView)).contains("正在刷新")
                && ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        return list;
    }

    /** Clicks the row of an AdapterView whose text contains the given text. */
    protected static void clickRow(android.widget.AdapterView<?> list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            if (texts(row).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + texts(list));
    }

    /**
     * Manager list → details of 华北经销公司, its details answer in: the screen shows the address the list handed it at
     * once, so 基本信息 is tapped, as a person does after the toast, until it opens (that start is dropped).
     */
    protected CMCustomerDetailsActivity details() throws Exception {
        CustomerManagerActivity manager = openMenu(0);
        clickRow((ListView) manager.findViewById(R.id.cm_id_main_listView), "华北经销公司");
        final CMCustomerDetailsActivity details = next(manager);
        waitFor(() -> {
            details.findViewById(R.id.cm_customerdetails_relation_button0).performClick();
            return shadowOf(details).getNextStartedActivity() != null;
        });
        return details;
    }

    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? texts(d.getWindow().getDecorView()) : "";
    }

}
