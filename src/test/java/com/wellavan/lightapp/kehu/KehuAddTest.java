/*
 * Robolectric tests for adding customers and stores on CMAddCustomerActivity. They check the
 * form's local rules, the server's rules, and what the test server stores. One test goes the whole
 * way, from the customer manager's add popup through the type, level, photo and map fields to the
 * saved record, the upload queue and the refreshed list. Another adds a store tied to an agency
 * and finds it in that agency's store list, and a third opens the add screen directly and steps
 * through each rejection. Fields in the dynamic list are found by their view class, and pickers
 * are filled either through their dialogs or by setting values directly.
 */
package com.wellavan.lightapp.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import com.welmerex.custom.login.database.OfflineDataManager;
import com.welmerex.imobii.client.R;
import com.welmerex.upload.dbbase.UploadDbManager;
import com.wellavan.lightapp.kaoqin.KaoQinMapActivity;
import com.wellavan.lightapp.kehu.view.AgencyView;
import com.wellavan.lightapp.kehu.view.CameraTextView;
import com.wellavan.lightapp.kehu.view.CustomertypepickerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;

public class KehuAddTest extends KehuTestBase {

    private static PopupWindow popup() {
        // The most recent popup shown anywhere in the application, used both for the add-type menu
        // and for the location sheet.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The add screen for a trade type, its custom fields loaded. */
    private static CMAddCustomerActivity addScreen(String tradeType) throws Exception {
        // HashMap is Serializable, so the trade type goes in as a serializable extra under
        // jsonhashmap.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("tradeType", tradeType);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CMAddCustomerActivity.class).putExtra("jsonhashmap", map);
        final CMAddCustomerActivity add = org.robolectric.Robolectric.buildActivity(CMAddCustomerActivity.class, intent).setup().get();
        // Returns only once the field list for the type is visible, so callers can fill it right
        // away.
        waitFor(() -> add.findViewById(R.id.cm_addcustomer_ll_list).getVisibility() == View.VISIBLE);
        return add;
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void addedCustomerWithMapPositionAndPhotoIsSavedListedAndQueued() throws Exception {
        // openMenu(0) opens the customer manager, whose top-right button shows the add popup.
        final CustomerManagerActivity manager = openMenu(0);
        manager.findViewById(R.id.cm_topbar_tv_right).performClick();
        clickRow((ListView) popup().getContentView().findViewById(R.id.cm_addlvPopup), "客户");
        final CMAddCustomerActivity add = next(manager);
        waitFor(() -> add.findViewById(R.id.cm_addcustomer_ll_list).getVisibility() == View.VISIBLE);
        LinearLayout fields = (LinearLayout) add.findViewById(R.id.cm_addcustomer_ll_list);
        // The form for this type shows no 共享人员 field.
        assertFalse(texts(fields).contains("共享人员"));
        type(add, R.id.cm_addcustomer_et_customername, "新华书店王府井店");
        // A name containing & is saved as a single contact name, as the linkmen check below shows.
        type(add, R.id.cm_addcustomer_et_linkname, "刘经理&王助理");
        type(add, R.id.cm_addcustomer_et_linkmobile, "13900000009");
        // type picker (dialog), level radio
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof CustomertypepickerView) {
                // Clicking the picker's input opens a list dialog. The next line answers it with
                // 便利店, which the server stores as typeId 2.
                fields.getChildAt(i).findViewById(R.id.custview_id_supercmpicker_inputtext).performClick();
            }
        }
        clickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.selectlistView), "便利店");
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        // The level radio is found by its label, and the first matching view is taken.
        fields.findViewsWithText(found, "B类", View.FIND_VIEWS_WITH_TEXT);
        ((RadioButton) found.get(0)).performClick();
        // a photo taken for the photo field
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cmcam");
        dir.mkdirs();
        // Writes a small file named as a camera shot into cmcam, and each CameraTextView is then
        // pointed at that folder.
        new FileOutputStream(new File(dir, "1_CAMERA.jpg")).write(new byte[] {1, 2, 3});
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof CameraTextView) {
                ((CameraTextView) fields.getChildAt(i)).setPhotos(dir.getPath());
            }
        }
        // position picked on the map, once the screen's own fix is in (it fills the address, which is cleared for the pick)
        waitFor(() -> !texts(add.findViewById(R.id.cm_addcustomer_et_loc)).contains("定位中"));
        // With the address cleared, the map pick fills it, so the saved addr comes from the pick.
        type(add, R.id.cm_addcustomer_et_address, "");
        add.findViewById(R.id.cm_addcustomer_et_loc).performClick();
        popup().getContentView().findViewById(R.id.btn_2).performClick();
        // Takes the launched picker's intent and checks it, without running the map screen.
        Intent map = shadowOf(add).getNextStartedActivity();
        assertEquals(KaoQinMapActivity.class.getName(), map.getComponent().getClassName());
        // Delivers the pick as the map would: latitude, longitude, address and loctype 1, with
        // RequestCode as the result code.
        shadowOf(add).receiveResult(map, KaoQinMapActivity.RequestCode, new Intent().putExtra("latt", 39.915)
                .putExtra("lntt", 116.404).putExtra("addr", "北京市东城区王府井大街").putExtra("loctype", 1));
        // The queue size is read before submitting, so the check below needs exactly one new
        // upload task, whatever was queued before.
        int queued = UploadDbManager.getInstance(add).getTaskItems().size();
        add.findViewById(R.id.cm_topbar_tv_right).performClick();
        waitFor(() -> add.isFinishing());

        // 111 is the result code passed back to the manager below, after which its list shows the
        // new customer.
        assertEquals(111, shadowOf(add).getResultCode());
        JSONObject saved = backend.BackendState.find(server.state.customers, "name", "新华书店王府井店");
        assertEquals("39.915", saved.getString("lat"));
        assertEquals("2", saved.getString("typeId"));
        assertEquals("B类", saved.getJSONObject("fields").getString("level"));
        assertEquals("北京市东城区王府井大街", saved.getString("addr"));
        // py holds the first pinyin letter of each of the name's eight characters.
        assertEquals("xhsdwfjd", saved.getString("py"));
        assertEquals("刘经理&王助理", saved.getJSONArray("linkmen").getJSONObject(0).getString("name"));
        assertEquals(queued + 1, UploadDbManager.getInstance(add).getTaskItems().size());
        shadowOf(manager).receiveResult(add.getIntent(), 111, shadowOf(add).getResultIntent());
        waitFor(() -> texts(manager.findViewById(R.id.cm_id_main_listView)).contains("新华书店王府井店"));
    }

    @Test
    public void storeAddedWithItsAgencyIsListedUnderTheAgency() throws Exception {
        // Tenant demo's cmTradeType in the backend state is widened to 1,2,3 before the manager
        // opens.
        backend.BackendState.find(server.state.tenants, "code", "demo").put("cmTradeType", "1,2,3");
        // On this user's own offline store, its download over (relations come last), so that no other test's store is read.
        OfflineDataManager.getInstance(RuntimeEnvironment.getApplication()).closeDataBase();
        final CustomerManagerActivity manager = openMenu(0);
        // The add starts only after this user's offline store has a cmrelation timestamp.
        waitFor(() -> OfflineDataManager.getInstance(manager).queryTimeStamp().containsKey("cmrelation"));
        manager.findViewById(R.id.cm_topbar_tv_right).performClick();
        clickRow((ListView) popup().getContentView().findViewById(R.id.cm_addlvPopup), "门店");
        final CMAddCustomerActivity add = next(manager);
        waitFor(() -> add.findViewById(R.id.cm_addcustomer_ll_list).getVisibility() == View.VISIBLE);
        type(add, R.id.cm_addcustomer_et_customername, "西单便利店");
        LinearLayout fields = (LinearLayout) add.findViewById(R.id.cm_addcustomer_ll_list);
        // The agency field is set straight to an id rather than through its picker.
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof AgencyView) {
                ((AgencyView) fields.getChildAt(i)).setValue("50000001");
            }
        }
        add.findViewById(R.id.cm_topbar_tv_right).performClick();
        waitFor(() -> add.isFinishing());
        // The store's agency id is expected to belong to 华北经销公司, whose details are opened from the
        // manager list.
        clickRow((ListView) manager.findViewById(R.id.cm_id_main_listView), "华北经销公司");
        CMCustomerDetailsActivity details = next(manager);
        // its details answer in: only then is the agency known and the button its store list
        waitFor(() -> texts(details.findViewById(R.id.cm_customerdetails_relation_button2)).contains("门店列表"));
        details.findViewById(R.id.cm_customerdetails_relation_button2).performClick();
        final RelationListActivity stores = next(details);
        // The new store must appear in that agency's store list, which shows that the saved agency
        // id links the two.
        waitFor(() -> texts(stores.findViewById(R.id.cm_id_relationlist_listView)).contains("西单便利店"));
    }

    /** Shows the alert's message and closes it with its button (which enables submit again). */
    private static String alert() {
        // The text is read before the click, because the click closes the dialog.
        String t = dialogText();
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        return t;
    }

    @Test
    public void addFormNeedsNameAndRequiredFieldsAndTheServerChecksMobileAndDuplicates() throws Exception {
        com.welmerex.custom.login.LoginTest.loginMain();
        // Started directly with trade type 1, without the manager popup.
        final CMAddCustomerActivity add = addScreen("1");
        add.findViewById(R.id.cm_topbar_tv_right).performClick();
        // The local checks run in order: the name first, then the required type.
        assertTrue(alert().contains("客户名称不能为空"));
        type(add, R.id.cm_addcustomer_et_customername, "好邻居便利店");
        add.findViewById(R.id.cm_topbar_tv_right).performClick();
        assertTrue(alert().contains("客户类型不能为空"));
        LinearLayout fields = (LinearLayout) add.findViewById(R.id.cm_addcustomer_ll_list);
        // The type is set to value 1 with display text 商超, without opening the picker dialog.
        for (int i = 0; i < fields.getChildCount(); i++) {
            if (fields.getChildAt(i) instanceof CustomertypepickerView) {
                ((CustomertypepickerView) fields.getChildAt(i)).setValue("1");
                ((CustomertypepickerView) fields.getChildAt(i)).setDisplayValue("商超");
            }
        }
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        fields.findViewsWithText(found, "A类", View.FIND_VIEWS_WITH_TEXT);
        ((RadioButton) found.get(0)).performClick();
        // A five-digit mobile number passes the local checks, so only the server can reject it.
        type(add, R.id.cm_addcustomer_et_linkmobile, "12345");
        add.findViewById(R.id.cm_topbar_tv_right).performClick();
        // The server answers with a toast. It reports the duplicate name before the mobile format,
        // and the submit button stays enabled for another try.
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("名称已存在"));
        assertTrue(add.findViewById(R.id.cm_topbar_tv_right).isEnabled());
        // With a new name, the server's next complaint is the mobile format, and the screen stays
        // open.
        type(add, R.id.cm_addcustomer_et_customername, "好邻居便利店二店");
        add.findViewById(R.id.cm_topbar_tv_right).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("手机号码格式不正确"));
        assertFalse(add.isFinishing());
    }
}
