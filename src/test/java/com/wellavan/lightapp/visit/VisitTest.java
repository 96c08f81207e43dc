/*
 * Tests visit planning and recording: the paged and searchable plan list, recording a planned
 * visit with a photo, an ad hoc visit that needs a customer, and the refusals when there is no
 * location fix or the customer is unknown. Pages are reached through openFromMenu or built
 * directly with Robolectric, and results are fed back through onActivityResult or receiveResult
 * with request codes 101 (customer picked) and 202 (photo directory). The fixAt, dialogWith and
 * started helpers come from KaoQinTest and set the location fix, find a dialog by its text and
 * read a started intent. A test recording a visit waits for the location first, because saving
 * without a fix is refused.
 */
package com.wellavan.lightapp.visit;

import static com.wellavan.lightapp.kaoqin.KaoQinTest.dialogWith;
import static com.wellavan.lightapp.kaoqin.KaoQinTest.fixAt;
import static com.wellavan.lightapp.kaoqin.KaoQinTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginTest;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class VisitTest extends AppTestBase {

    /**
     * The coordinates passed to fixAt; waitLocated expects the location text to begin with LAT and
     * a comma.
     */
    static final double LAT = 39.9087, LNG = 116.4606;

    /** Main menu 客户 -> the named row. */
    static <T extends Activity> T openFromMenu(LoginMainActivity main, String item) throws Exception {
        main.findViewById(R.id.id_menu_item2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView page = LoginTest.findList(main, "拜访计划");
        // Clicks each row of the 拜访计划 page whose text starts with item; next(main) then returns
        // the activity that was started.
        for (int i = 0; i < page.getAdapter().getCount(); i++) {
            View row = page.getAdapter().getView(i, null, page);
            if (texts(row).startsWith(item)) {
                row.performClick();
            }
        }
        return next(main);
    }

    /**
     * The plan list has header or footer views, so its adapter is a HeaderViewListAdapter;
     * unwrapping it gives counts and positions of the plans alone.
     */
    static ListAdapter plans(VisitManagerActivity vm) {
        return ((HeaderViewListAdapter) ((ListView) vm.findViewById(R.id.visit_visitmanager_listView)).getAdapter())
                .getWrappedAdapter();
    }

    static String row(VisitManagerActivity vm, int i) {
        return texts(plans(vm).getView(i, null, null));
    }

    static VisitPlanActivity temporary() {
        return Robolectric.buildActivity(VisitPlanActivity.class, new Intent().putExtra("from", "nothing")).setup().get();
    }

    static void pickCustomer(VisitPlanActivity plan, String cmid, String name) {
        // Request code 101 with cmid and name extras is how the page receives a picked customer.
        plan.onActivityResult(101, Activity.RESULT_OK, new Intent().putExtra("cmid", cmid).putExtra("name", name));
    }

    static void waitLocated(VisitPlanActivity plan) throws Exception {
        final TextView loc = (TextView) plan.findViewById(R.id.visit_plan_tv_location);
        waitFor(() -> loc.getText().toString().startsWith(LAT + ","));
    }

    @Test
    public void plannedVisitsFromTheMenuArePagedAndSearched() throws Exception {
        final VisitManagerActivity vm = openFromMenu(LoginTest.loginMain(), "拜访计划");
        // The first page holds 10 plans, the footer loads 2 more, and searching 便民 replaces the
        // list with its 6 matches.
        waitFor(() -> plans(vm).getCount() == 10);
        assertEquals("华北经销公司\n新品陈列检查\n", row(vm, 0));
        vm.findViewById(R.id.footer_ll).performClick(); // more
        waitFor(() -> plans(vm).getCount() == 12);
        ((EditText) vm.findViewById(R.id.visit_visitmanager_et)).setText("便民");
        vm.findViewById(R.id.visit_visitmanager_btn).performClick();
        waitFor(() -> plans(vm).getCount() == 6);
        assertEquals("便民超市中关村店\n补货沟通\n", row(vm, 0));
    }

    @Test
    public void recordingAPlannedVisitWithAPhotoClosesItsPlanAndStartsTheUpload() throws Exception {
        fixAt(LAT, LNG);
        LoginTest.loginMain();
        final VisitManagerActivity vm = Robolectric.buildActivity(VisitManagerActivity.class).setup().get();
        waitFor(() -> plans(vm).getCount() == 10);
        ListView list = (ListView) vm.findViewById(R.id.visit_visitmanager_listView);
        // Position 1 in the list's own adapter is plan 0, because one header row comes first; the
        // plan page shows its content 新品陈列检查.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        Intent it = started(vm);
        // The plan page is built by hand from the intent the list started.
        VisitPlanActivity plan = Robolectric.buildActivity(VisitPlanActivity.class, it).setup().get();
        assertEquals("新品陈列检查", ((TextView) plan.findViewById(R.id.visit_plan_tv_visitcontent)).getText().toString());
        waitLocated(plan);
        File dir = Files.createTempDirectory("visit").toFile();
        // An 8x8 JPEG in a temporary directory stands for the camera's output; its directory is
        // handed over with request code 202.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg",
                new File(dir, "20240506_CAMERA.jpg"));
        plan.onActivityResult(202, Activity.RESULT_OK, new Intent().putExtra("dir", dir.getPath()));
        ((EditText) plan.findViewById(R.id.cm_contactdetails_tv_remarks)).setText("陈列已检查");
        plan.findViewById(R.id.visit_topbar_tv_right).performClick();
        dialogWith("拜访成功").findViewById(R.id.button3).performClick();
        String services = "";
        // Drains every service the plan started; the upload service must be among them.
        for (Intent s = shadowOf(plan).getNextStartedService(); s != null; s = shadowOf(plan).getNextStartedService()) {
            services += s.getComponent().getClassName() + "\n";
        }
        assertTrue(services.contains("com.welmerex.upload.UpLoadService\n"));
        // After recording, the page finishes with result code 103, which the list receives next.
        assertEquals(103, shadowOf(plan).getResultCode());

        shadowOf(vm).receiveResult(it, 103, shadowOf(plan).getResultIntent());
        // Given the result, the list reloads: 10 plans again, with the recorded plan gone from the
        // top and 便民超市中关村店 first.
        waitFor(() -> plans(vm).getCount() == 10 && row(vm, 0).equals("便民超市中关村店\n补货沟通\n"));
    }

    @Test
    public void anAdHocVisitNeedsACustomerAndThenCountsAsTodaysVisit() throws Exception {
        fixAt(LAT, LNG);
        final VisitPlanActivity plan = openFromMenu(LoginTest.loginMain(), "临时拜访");
        waitLocated(plan);
        ((EditText) plan.findViewById(R.id.cm_contactdetails_tv_remarks)).setText("初次拜访");
        plan.findViewById(R.id.visit_topbar_tv_right).performClick();
        // Saving without a customer brings up the choose-customer dialog before the customer is
        // picked.
        dialogWith(plan.getString(R.string.visit_str_choosecustomer)).findViewById(R.id.button3).performClick();
        pickCustomer(plan, "50000003", "好邻居便利店");
        // The customer's status check ("not visited yet") answers before the visit is saved; nothing shows it.
        waitFor(() -> "0".equals(org.robolectric.util.ReflectionHelpers.getField(plan, "check_visit_status")));
        // Saving now succeeds and the page ends with RESULT_OK.
        plan.findViewById(R.id.visit_topbar_tv_right).performClick();
        dialogWith("拜访成功").findViewById(R.id.button3).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(plan).getResultCode());

        // The status check of that customer now answers "visited today"; "重新选择" clears the customer.
        VisitPlanActivity again = temporary();
        pickCustomer(again, "50000003", "好邻居便利店");
        dialogWith(again.getString(R.string.visit_str_havevisit)).findViewById(R.id.button2).performClick();
        assertEquals("", ((TextView) again.findViewById(R.id.visit_plan_tv_visitcustomer)).getText().toString());
    }

    @Test
    public void aVisitWithoutAFixIsRefusedAndAnUnknownCustomerClosesThePage() throws Exception {
        LoginTest.loginMain();
        final VisitPlanActivity plan = temporary();
        final TextView loc = (TextView) plan.findViewById(R.id.visit_plan_tv_location);
        // Without fixAt there is no fix, so the location text becomes the positionfail string.
        waitFor(() -> loc.getText().toString().equals(plan.getString(R.string.visit_str_positionfail)));
        pickCustomer(plan, "50000001", "华北经销公司");
        ((EditText) plan.findViewById(R.id.cm_contactdetails_tv_remarks)).setText("路过拜访");
        plan.findViewById(R.id.visit_topbar_tv_right).performClick();
        // Saving without a fix is refused with the 没有定位信息 dialog.
        dialogWith("没有定位信息").findViewById(R.id.button3).performClick();

        // A status check that fails (code not "") shows its message and confirming closes the page.
        final VisitPlanActivity other = temporary();
        pickCustomer(other, "59999999", "已删除的客户");
        dialogWith("客户不存在").findViewById(R.id.button3).performClick();
        // Confirming the 客户不存在 dialog must finish the page.
        assertTrue(other.isFinishing());
    }
}
