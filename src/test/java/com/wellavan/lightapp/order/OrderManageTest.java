/*
 * Robolectric tests of order management against the test backend: confirming a pending order from
 * the order list with an edited total, refusing an empty total, cancelling a pushed order with a
 * reason, refusing a reason over 50 characters, and refusing to submit a copied order that holds a
 * deleted product. Each test opens the order home through OrderTest.openOrder and checks the
 * outcome in the backend's stored order. There, status "0" holds before any action in these tests,
 * "1" follows a confirm and "2" follows a cancel.
 */
package com.wellavan.lightapp.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.welmerex.gaea.client.html.js.JSFunctionUtils;
import com.welmerex.imobii.client.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Order management: the list, confirm, cancel, order again. */
public class OrderManageTest extends OrderTestBase {

    /** The order home switched to its order list, loaded. */
    static ListView orderList(Activity home) throws Exception {
        // The home shows its order list only after the switch-bar tab is clicked, and the wait
        // ends once DD202401060002 has arrived.
        home.findViewById(R.id.order_switchbar_ordersearch_tv).performClick();
        ListView orders = (ListView) home.findViewById(R.id.order_main_order_search_lv);
        waitFor(() -> OrderTest.rows(orders).contains("DD202401060002"));
        return orders;
    }

    @Test
    public void pendingOrderIsConfirmedFromTheListWithEditedCounts() throws Exception {
        Activity home = OrderTest.openOrder();
        ListView orders = orderList(home);
        assertTrue(OrderTest.rows(orders).contains("好邻居便利店"));
        OrderTest.row(orders, "DD202401060002").findViewById(R.id.order_search_confirm_btn).performClick();
        OrderDetailActivity detail = next(home);
        ListView lines = (ListView) detail.findViewById(R.id.order_detail_product_lv);
        assertTrue(OrderTest.rows(lines).contains("原味薯片"));
        EditText total = (EditText) detail.findViewById(R.id.order_detail_total_pirce_et);
        // The confirm screen starts from the order's total of 28.00, and the edited 27.00 must
        // reach the backend as actualAmount.
        assertEquals("28.00", total.getText().toString());
        total.setText("27.00");
        detail.findViewById(R.id.order_detail_ok_btn).performClick();
        // The detail's result is handed back to the home by hand, so the home's result handling
        // runs before the backend status is polled.
        shadowOf(home).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor(() -> "1".equals(OrderTest.serverOrder(server, "DD202401060002").getString("orderStatus")));
        assertEquals("27.00", OrderTest.serverOrder(server, "DD202401060002").getString("actualAmount"));
    }

    @Test
    public void emptyConfirmedTotalIsRefusedWithAMessage() throws Exception {
        Activity home = OrderTest.openOrder();
        ListView orders = orderList(home);
        OrderTest.row(orders, "DD202401060002").findViewById(R.id.order_search_confirm_btn).performClick();
        OrderDetailActivity detail = next(home);
        ((EditText) detail.findViewById(R.id.order_detail_total_pirce_et)).setText("");
        detail.findViewById(R.id.order_detail_ok_btn).performClick();
        assertEquals("订单金额不能为空", ShadowToast.getTextOfLatestToast());
        // The refused confirm keeps the detail open and leaves the backend order at status 0.
        assertTrue(!detail.isFinishing());
        assertEquals("0", OrderTest.serverOrder(server, "DD202401060002").getString("orderStatus"));
    }

    @Test
    public void pushOpensTheOrderAndCancelsItWithItsReason() throws Exception {
        Activity main = OrderTest.openOrder();
        // Calls the script function with the order number as its only argument, opening the detail
        // without the list.
        JSFunctionUtils.jsFunction_startOrderDetail(null, null, new Object[] {"DD202401060002"}, null);
        OrderDetailActivity detail = next(main);
        // The detail loads its order asynchronously, so the wait needs both the cancel button and
        // the customer's name before clicking.
        waitFor(() -> detail.findViewById(R.id.order_detail_cancle_btn) != null
                && texts(detail.getWindow().getDecorView()).contains("好邻居便利店"));
        detail.findViewById(R.id.order_detail_cancle_btn).performClick();
        // The cancel reason is typed into the latest popup window the application showed, not into
        // the activity's own views.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText reason = (EditText) popup.getContentView().findViewById(R.id.order_canclewindow_et);
        reason.setText("客户要求取消");
        popup.getContentView().findViewById(R.id.order_canclewindow_btn).performClick();
        waitFor(() -> detail.isFinishing());
        assertEquals("2", OrderTest.serverOrder(server, "DD202401060002").getString("orderStatus"));
        assertEquals("客户要求取消", OrderTest.serverOrder(server, "DD202401060002").getString("cancelReason"));
    }

    @Test
    public void cancelReasonOverFiftyCharactersIsRefused() throws Exception {
        Activity main = OrderTest.openOrder();
        JSFunctionUtils.jsFunction_startOrderDetail(null, null, new Object[] {"DD202401060002"}, null);
        OrderDetailActivity detail = next(main);
        waitFor(() -> detail.findViewById(R.id.order_detail_cancle_btn) != null
                && texts(detail.getWindow().getDecorView()).contains("好邻居便利店"));
        detail.findViewById(R.id.order_detail_cancle_btn).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) popup.getContentView().findViewById(R.id.order_canclewindow_et)).setText(new String(new char[51]).replace('\0', '退'));
        popup.getContentView().findViewById(R.id.order_canclewindow_btn).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("50"));
        // After the refusal the popup stays up and the order stays at status 0.
        assertTrue(popup.isShowing());
        assertEquals("0", OrderTest.serverOrder(server, "DD202401060002").getString("orderStatus"));
    }

    @Test
    public void orderAgainWithADeletedProductCannotBeSubmitted() throws Exception {
        Activity home = OrderTest.openOrder();
        ListView orders = orderList(home);
        // The copied cart holds 旧款饼干, which the submit check treats as deleted: a toast shows and
        // no activity is started.
        OrderTest.row(orders, "DD202401050001").findViewById(R.id.order_search_copy_tv).performClick();
        OrderCartActivity cart = next(home);
        assertTrue(OrderTest.rows((ListView) cart.findViewById(R.id.order_cart_product_lv)).contains("旧款饼干"));
        cart.findViewById(R.id.order_topbar_submit).performClick();
        assertEquals("购物车中有已删除的商品!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }
}
