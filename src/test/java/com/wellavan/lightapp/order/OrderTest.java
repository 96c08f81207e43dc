/*
 * Drives the order module end to end through the screens of the app under Robolectric, each test
 * starting from openOrder, which logs in and lands on the multi-customer order home. The second
 * test walks one product through the cart popup, the cart screen and the order form, confirms the
 * submit dialog, then takes the new order's number from the success dialog and checks it twice:
 * once in the home's order list and once in the order the server stored. Each step uses the
 * activity that next() took from the step before, so the steps must run in this order.
 */
package com.wellavan.lightapp.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.welmerex.custom.login.LoginTest;
import com.welmerex.imobii.client.R;
import com.welmerex.test.AppTestBase;

import com.welmerex.gaea.client.util.ActivityUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class OrderTest extends OrderTestBase {

    @Test
    public void menuOpensTheMultiCustomerOrderHome() throws Exception {
        Activity home = openOrder();
        // The home must be OrderMainActivity, the multi-customer screen; the wait then polls until
        // the customer list has loaded from the server.
        assertTrue(home instanceof OrderMainActivity);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("便民超市中关村店"));
    }

    @Test
    public void productsGoThroughCartWindowCartAndOrderFormToTheServer() throws Exception {
        Activity home = openOrder();
        OrderSelectProductActivity select = selectProducts(home);
        assertTrue(texts(select.findViewById(R.id.order_selectproduct_customer_name_tv)).contains("便民超市中关村店"));
        // 旧款饼干 must not be among the rows the adapter draws, so the served product list leaves it
        // out.
        assertTrue(!rows((ListView) select.findViewById(R.id.order_selectproduct_lv)).contains("旧款饼干"));
        row((ListView) select.findViewById(R.id.order_selectproduct_lv), "可乐330ml").findViewById(R.id.rlCart).performClick();
        // The cart button opens a PopupWindow, not an activity, so its sheet is taken from the
        // latest popup Robolectric recorded.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View sheet = popup.getContentView();
        ((EditText) sheet.findViewById(R.id.order_cartwindow_productcount_et)).setText("4");
        // Setting the count to 4 makes the sheet recompute the fee: 14.00 for 4 units, which is
        // 3.50 each.
        assertEquals("14.00", ((TextView) sheet.findViewById(R.id.order_cartwindow_fee_tv)).getText().toString());
        sheet.findViewById(R.id.order_cartwindow_cart_btn).performClick();
        // onCartClick is called directly with the top-bar cart view, and next(select) takes the
        // activity it started.
        select.onCartClick(select.findViewById(R.id.order_topbar_cart_rl));
        OrderCartActivity cart = next(select);
        assertTrue(texts(cart.getWindow().getDecorView()).contains("可乐330ml"));
        cart.findViewById(R.id.order_topbar_submit).performClick();
        OrderInfoActivity info = next(cart);
        // The order form carries the cart's total unchanged; the 13.50 entered next is what the
        // server is later expected to store as discountAmount.
        assertEquals("14.00", ((TextView) info.findViewById(R.id.order_info_price_tv)).getText().toString());
        ((EditText) info.findViewById(R.id.order_info_discount_price_et)).setText("13.50");
        info.findViewById(R.id.order_topbar_submit).performClick();
        // button1 confirms the submit dialog; the success dialog with the order code appears only
        // after the server answers, hence the wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.order_succeed_order_code_tv) != null);
        String text = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The dialog text doubles as the failure message; it must hold the DD order-number prefix
        // and the discounted 13.5.
        assertTrue(text, text.contains("DD") && text.contains("13.5"));
        // "view orders": the order screens close and the home shows its order list, the new order first
        ShadowDialog.getLatestDialog().findViewById(R.id.order_succeed_view_order_btn).performClick();
        // Closing the order screens is simulated by giving the home a RESULT_CANCELED for the
        // intent that opened product selection.
        shadowOf(home).receiveResult(select.getIntent(), Activity.RESULT_CANCELED, null);
        ListView orders = (ListView) home.findViewById(R.id.order_main_order_search_lv);
        // An order number is DD followed by 12 digits, and the first match in the dialog text is
        // taken as the new order.
        java.util.regex.Matcher no = java.util.regex.Pattern.compile("DD\\d{12}").matcher(text);
        assertTrue(no.find());
        waitFor(() -> rows(orders).contains(no.group()));
        // serverOrder asks getOrders.action under the current login's token, so these checks read
        // what was saved, not what the screen showed.
        JSONObject saved = serverOrder(server, no.group());
        assertEquals("14.00", saved.getString("orderAmount"));
        assertEquals("13.50", saved.getString("discountAmount"));
        // The count may come back as 4.0, so .0 is stripped before comparing.
        assertEquals("4", saved.getJSONArray("products").getJSONObject(0).getString("orderCount").replace(".0", ""));
        assertEquals("1", saved.getJSONArray("products").getJSONObject(0).getString("status"));
    }

}
