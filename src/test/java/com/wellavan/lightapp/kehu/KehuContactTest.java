/*
 * Walks the contact list reached from a customer's details. The add form is first submitted empty
 * and then with a malformed email, to see the validation dialogs. It is then filled and saved, and
 * the server's linkmen array and linkmanName are checked. The result is handed back to the contact
 * list, whose row delete button removes the contact on the server as well.
 */
package com.wellavan.lightapp.kehu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.welmerex.imobii.client.R;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class KehuContactTest extends KehuTestBase {

    @Test
    public void contactAddedAndDeletedOnTheServerFromTheDetails() throws Exception {
        CMCustomerDetailsActivity details = details();
        details.findViewById(R.id.cm_customerdetails_relation_button1).performClick();
        final CMContactActivity contacts = next(details);
        contacts.findViewById(R.id.cm_topbar_tv_right).performClick();
        final CMAddNewContactActivity add = next(contacts);
        add.findViewById(R.id.cm_topbar_tv_right).performClick();
        // An empty name is reported in a dialog. Each dialog is dismissed before the next attempt,
        // so dialogText reads only the newest one.
        assertTrue(dialogText().contains("联系人姓名不能为空"));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) add.findViewById(R.id.cm_addnewcontact_et_name)).setText("周采购");
        ((EditText) add.findViewById(R.id.cm_addnewcontact_et_email)).setText("zhou@");
        add.findViewById(R.id.cm_topbar_tv_right).performClick();
        // "zhou@" has nothing after the at sign, and the form rejects it.
        assertTrue(dialogText().contains("邮箱格式不正确"));
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) add.findViewById(R.id.cm_addnewcontact_et_email)).setText("zhou@hb.example");
        ((EditText) add.findViewById(R.id.cm_addnewcontact_et_phone)).setText("13911112222");
        // Tapping the is-main row opens an AlertDialog list, and 是 is chosen from its ListView.
        add.findViewById(R.id.cm_addnewcontact_rl_ismain).performClick();
        clickRow(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView(), "是");
        add.findViewById(R.id.cm_topbar_tv_right).performClick();
        // Saving is asynchronous: the success dialog is awaited and its button3 pressed before the
        // result code is read.
        waitFor(() -> dialogText().contains("保存成功"));
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        assertEquals(108, shadowOf(add).getResultCode());
        // men is the array object the server record holds now. The last assertion reads it again
        // after the delete, so it needs the server to change that same array in place.
        JSONArray men = backend.BackendState.find(server.state.customers, "id", "50000001").getJSONArray("linkmen");
        assertEquals("13911112222", men.getJSONObject(0).getString("mobile"));
        assertEquals("周采购", backend.BackendState.find(server.state.customers, "id", "50000001").getString("linkmanName"));

        Intent addIntent = add.getIntent();
        shadowOf(contacts).receiveResult(addIntent, 108, shadowOf(add).getResultIntent());
        ListView list = (ListView) contacts.findViewById(R.id.cm_contact_listView);
        // getView builds row 0 straight from the adapter, so the new contact is seen without a
        // layout pass.
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("周采购"));
        list.getAdapter().getView(0, null, list).findViewById(R.id.cm_contact_btn_delete).performClick();
        // Confirms the delete prompt with its positive button, then polls until the adapter is
        // empty.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        waitFor(() -> list.getAdapter().getCount() == 0);
        assertEquals(0, men.length());
    }
}
