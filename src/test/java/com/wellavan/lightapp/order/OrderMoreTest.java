/*
 * Robolectric tests of further order flows against the test backend: the single-customer home,
 * copying a customer's order into a new order, opening an order's product list, narrowing the
 * order list by order number, and the submitter picker for a user without staff. Where a test
 * needs different data, it changes backend state through server.state before opening the order
 * home. Saved orders are read back from the backend to check what a flow stored.
 */
package com.wellavan.lightapp.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import backend.BackendState;

import com.welmerex.imobii.client.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Single-customer mode, copying an order, an order's product list, order search. */
public class OrderMoreTest extends OrderTestBase {

    @Test
    public void oneApprovedCustomerOpensTheSingleCustomerHome() throws Exception {
        // Customer 50000003 is approved and "cm" is marked changed before openOrder, so the home
        // picked when the order screen opens sees the change.
        JSONObject other = BackendState.find(server.state.customers, "id", "50000003");
        other.put("approval", "1");
        server.state.changed("cm");
        Activity home = openOrder();
        // With this approval the order home opens as the single-customer product selection, which
        // lists products at once.
        assertTrue(home instanceof OrderSelectProductSingleCustomerModeActivity);
        waitFor(() -> rows((ListView) home.findViewById(R.id.order_selectproduct_lv)).contains("原味薯片"));
    }

    @Test
    public void anOrderOfTheCustomerIsCopiedIntoANewOrder() throws Exception {
        Activity home = openOrder();
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("好邻居便利店"));
        ((ListView) home.findViewById(R.id.order_main_order_report_lv)).performItemClick(null, 2, 0);
        OrderSelectProductActivity select = next(home);
        select.findViewById(R.id.order_selectproduct_copy_order_ll).performClick();
        OrderListActivity list = next(select);
        ListView orders = (ListView) list.findViewById(R.id.order_list_lv);
        waitFor(() -> rows(orders).contains("DD202401060002"));
        // DD202401050001 is not offered for copying on this list, and position 1 is then picked.
        assertFalse(rows(orders).contains("DD202401050001"));
        orders.performItemClick(null, 1, 0);
        OrderCopyActivity copy = next(list);
        assertTrue(rows((ListView) copy.findViewById(R.id.order_copy_lv)).contains("原味薯片"));
        copy.findViewById(R.id.order_topbar_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.order_succeed_order_code_tv) != null);
        String text = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // The success dialog's new order number is found as DD followed by twelve digits; for
        // example, DD202401060002 splits as DD, 2024, 01, 06, 0002.
        java.util.regex.Matcher no = java.util.regex.Pattern.compile("DD\\d{12}").matcher(text);
        assertTrue(text, no.find());
        JSONObject saved = serverOrder(server, no.group());
        assertEquals("50000003", saved.getString("cmId"));
        assertEquals(2, saved.getJSONArray("products").length());
        // The saved copy belongs to customer 50000003, holds two products and totals 30.00.
        assertEquals("30.00", saved.getString("orderAmount"));
    }

    @Test
    public void itemCountOfAnOrderOpensItsProductList() throws Exception {
        Activity home = openOrder();
        ListView orders = OrderManageTest.orderList(home);
        row(orders, "DD202401060002").findViewById(R.id.order_search_type_ll).performClick();
        // The item-count area starts an activity, which the test builds from the started intent to
        // read its count of 2 and its total of 28.00.
        Intent started = shadowOf(home).getNextStartedActivity();
        OrderProductListActivity products = org.robolectric.Robolectric.buildActivity(OrderProductListActivity.class, started)
                .setup().get();
        assertEquals("2", texts(products.findViewById(R.id.order_productlist_count)).trim());
        assertEquals("28.00", texts(products.findViewById(R.id.order_productlist_price)).trim());
        assertTrue(rows((ListView) products.findViewById(R.id.order_productlist_lv)).contains("柠檬汽水500ml"));
    }

    @Test
    public void searchByOrderNumberNarrowsTheList() throws Exception {
        Activity home = openOrder();
        ListView orders = OrderManageTest.orderList(home);
        assertTrue(rows(orders).contains("DD202401050001"));
        home.findViewById(R.id.order_topbar_search).performClick();
        OrderSearchActivity search = next(home);
        ((EditText) search.findViewById(R.id.order_search_ordercode_et)).setText("DD202401060002");
        search.findViewById(R.id.order_search_btn).performClick();
        // The search result is handed to the home by hand, and the list then reloads without
        // DD202401050001.
        shadowOf(home).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor(() -> !rows(orders).contains("DD202401050001"));
        assertTrue(rows(orders).contains("DD202401060002"));
    }

    @Test
    public void submitterPickerOfAUserWithoutStaffListsOnlyHerself() throws Exception {
        // Logged in as lisi with 654321, the picker reached from search lists 李四 and neither of
        // the other two names.
        Activity home = openOrder("lisi", "654321");
        home.findViewById(R.id.order_topbar_search).performClick();
        OrderSearchActivity search = next(home);
        search.findViewById(R.id.order_search_submit_ll).performClick();
        Activity picker = next(search);
        ListView people = (ListView) picker.findViewById(R.id.directoryselectsinglemode_lv);
        waitFor(() -> rows(people).contains("李四"));
        assertFalse(rows(people), rows(people).contains("张三") || rows(people).contains("赵经理"));
    }
}
