/*
 * Robolectric tests for finding products and filling the cart: the type tree down to a leaf type,
 * keyword search with its kept history, favourites deleted on the server, recently ordered
 * products, the product detail's price, count and favourite controls, what a user who may not
 * create orders gets, and a scanned QR code. Most tests open product selection through openOrder
 * and selectProducts. Each later screen is reached from a click, and its activity is taken with
 * next.
 */
package com.wellavan.lightapp.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.EditText;
import android.widget.ListView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welmerex.custom.login.LoginHomeActivity;
import com.welmerex.custom.login.LoginTest;
import com.welmerex.imobii.client.R;
import com.wellavan.lightapp.order.data.OrderProductDataManager;
import com.wellavan.lightapp.order.qr.OrderCaptureActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Finding products (types, search, favourites, recent, scan) and putting them in the cart. */
public class OrderProductTest extends OrderTestBase {

    @Test
    public void typeTreeLeadsToTheProductsOfALeafType() throws Exception {
        OrderSelectProductActivity select = selectProducts(openOrder());
        select.findViewById(R.id.order_selectproduct_product_type_ll).performClick();
        OrderProductTypeSelectActivity top = next(select);
        ListView types = (ListView) top.findViewById(R.id.lvProductTypelist);
        waitFor(() -> rows(types).contains("休闲食品"));
        // Position 0 of the top level opens a second type screen. Position 1 there opens product
        // search for that type, which holds 橙汁1L but not 可乐330ml.
        types.performItemClick(null, 0, 0);
        OrderProductTypeSelectActivity drinks = next(top);
        ListView sub = (ListView) drinks.findViewById(R.id.lvProductTypelist);
        waitFor(() -> rows(sub).contains("果汁"));
        sub.performItemClick(null, 1, 0);
        OrderProductSearchActivity found = next(drinks);
        ListView list = (ListView) found.findViewById(R.id.order_selectproduct_lv);
        waitFor(() -> rows(list).contains("橙汁1L"));
        assertFalse(rows(list).contains("可乐330ml"));
    }

    @Test
    public void keywordSearchFindsProductsAndIsKeptInHistory() throws Exception {
        OrderSelectProductActivity select = selectProducts(openOrder());
        select.findViewById(R.id.order_selectproduct_et).performClick();
        OrderProductSearchActivity search = next(select);
        EditText box = (EditText) search.findViewById(R.id.order_productsearch_et);
        // The box is given focus and also set as the activity's current focus, as a tap on it
        // would leave them, before the search button is clicked.
        box.requestFocus();
        box.setText("汽水");
        shadowOf(search).setCurrentFocus(box);
        search.findViewById(R.id.btnSearch1).performClick();
        ListView list = (ListView) search.findViewById(R.id.order_selectproduct_lv);
        waitFor(() -> rows(list).contains("柠檬汽水500ml"));
        // A new search activity shows 汽水 in its history layout, so the keyword outlives the
        // activity that searched for it.
        OrderProductSearchActivity again = Robolectric.buildActivity(OrderProductSearchActivity.class).setup().get();
        assertTrue(texts(again.findViewById(R.id.id_flowlayout)).contains("汽水"));
    }

    @Test
    public void favouritesAreListedAndDeletedOnTheServer() throws Exception {
        OrderSelectProductActivity select = selectProducts(openOrder());
        select.findViewById(R.id.order_selectproduct_product_collection_ll).performClick();
        OrderProductCollectionActivity favs = next(select);
        ListView list = (ListView) favs.findViewById(R.id.order_productcollection_lv);
        waitFor(() -> rows(list).contains("橙汁1L"));
        favs.findViewById(R.id.order_productcollection_manager_btn).performClick();
        favs.findViewById(R.id.order_productcollection_operation_cb).performClick();
        // The OK button's tag changes after the checkbox click, and the test waits for the value
        // "2" before deleting.
        waitFor(() -> "2".equals(favs.findViewById(R.id.order_productcollection_operation_ok).getTag()));
        favs.findViewById(R.id.order_productcollection_operation_ok).performClick();
        waitFor(() -> !rows(list).contains("橙汁1L"));
        // A reopened favourites screen loads from the server and finds nothing, so the deletion
        // was made there and not only in the open list.
        OrderProductCollectionActivity reopened = Robolectric.buildActivity(OrderProductCollectionActivity.class).setup().get();
        waitFor(() -> reopened.findViewById(R.id.tv_nodata).getVisibility() == android.view.View.VISIBLE);
    }

    @Test
    public void recentlyOrderedShowsTheProductsStillSold() throws Exception {
        OrderSelectProductActivity select = selectProducts(openOrder());
        select.findViewById(R.id.order_selectproduct_recent_order_ll).performClick();
        OrderRecentlyActivity recent = next(select);
        ListView list = (ListView) recent.findViewById(R.id.order_productrecently_lv);
        waitFor(() -> rows(list).contains("可乐330ml"));
        // Recently ordered lists 可乐330ml but leaves out 旧款饼干.
        assertFalse(rows(list).contains("旧款饼干"));
    }

    @Test
    public void productDetailAddsToTheCartAndMarksAFavourite() throws Exception {
        OrderSelectProductActivity select = selectProducts(openOrder());
        ((ListView) select.findViewById(R.id.order_selectproduct_lv)).performItemClick(null, 4, 0);
        OrderProductDetailActivity detail = next(select);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("原味薯片"));
        ((EditText) detail.findViewById(R.id.order_cartwindow_productprice_et)).setText("5.5");
        ((EditText) detail.findViewById(R.id.order_cartwindow_productcount_et)).setText("3");
        // The fee is price times count, 5.5 × 3 = 16.50, shown with two decimals.
        assertEquals("16.50", texts(detail.findViewById(R.id.order_cartwindow_fee_tv)).trim());
        detail.findViewById(R.id.order_cartwindow_cart_btn).performClick();
        // The cart's first product carries the edited price 5.5, so 5.5 × 3 gives 16.5 within
        // 0.001.
        assertEquals(16.5, OrderProductDataManager.getInstance(detail).getDatalist().get(0).getPrice() * 3, 0.001);
        detail.findViewById(R.id.order_cartwindow_collection_btn).performClick();
        // Favourite state is polled until the cart's first product is in the collection.
        waitFor(() -> server.baseUrl() != null && OrderProductDataManager.getInstance(detail).collectionContains(
                OrderProductDataManager.getInstance(detail).getDatalist().get(0)));
    }

    @Test
    public void countOverTheLimitIsRolledBackWithAMessage() throws Exception {
        OrderSelectProductActivity select = selectProducts(openOrder());
        ((ListView) select.findViewById(R.id.order_selectproduct_lv)).performItemClick(null, 4, 0);
        OrderProductDetailActivity detail = next(select);
        EditText count = (EditText) detail.findViewById(R.id.order_cartwindow_productcount_et);
        count.setText("3");
        // 1000000 is over the 999999.99 limit, so the field rolls back to the earlier 3 and a
        // toast names the limit.
        count.setText("1000000");
        assertEquals("3", count.getText().toString());
        assertEquals("商品数量不能超过999999.99", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userWithoutCreatePermissionGetsTheOrderListAndCannotChangePrices() throws Exception {
        giveLocation();
        LoginHomeActivity login = Robolectric.buildActivity(LoginHomeActivity.class).setup().get();
        LoginTest.login(login, "demo", "lisi", "654321");
        Activity main = next(login);
        // For this user the order entry leads straight to the order list, and row 1 has no
        // order-again text.
        Activity init = Robolectric.buildActivity(OrderInitActivity.class).setup().get();
        OrderListActivity list = next(init);
        ListView orders = (ListView) list.findViewById(R.id.order_list_lv);
        waitFor(() -> rows(orders).contains("DD202401060002"));
        assertFalse(texts(orders.getAdapter().getView(1, null, orders)).contains("再来一单"));
        // A product built in the test is passed to the detail screen, whose price field is
        // disabled for this user.
        com.wellavan.lightapp.order.model.Product p = new com.wellavan.lightapp.order.model.Product();
        p.setId("P001");
        p.setName("可乐330ml");
        p.setPrice(3.5);
        OrderProductDetailActivity detail = Robolectric.buildActivity(OrderProductDetailActivity.class,
                new Intent(main, OrderProductDetailActivity.class).putExtra("product", p)).setup().get();
        assertFalse(detail.findViewById(R.id.order_cartwindow_productprice_et).isEnabled());
    }

    @Test
    public void scannedBarcodeIsDecodedAndOpensItsProduct() throws Exception {
        OrderSelectProductActivity select = selectProducts(openOrder());
        select.findViewById(R.id.order_selectproduct_qr_btn).performClick();
        Intent scan = shadowOf(select).getNextStartedActivity();
        OrderCaptureActivity capture = Robolectric.buildActivity(OrderCaptureActivity.class, scan).setup().get();
        // The camera gives landscape frames (width x height); the screen shows them turned a quarter right.
        int width = 640;
        int height = 480;
        Camera camera = Camera.open();
        Camera.Parameters params = camera.getParameters();
        params.setPreviewSize(width, height);
        camera.setParameters(params);
        // The code is encoded 480 wide and 640 tall, the upright screen shape, so turning the
        // frame a quarter right gives back the code.
        BitMatrix code = new QRCodeWriter().encode("6901234567922", BarcodeFormat.QR_CODE, height, width);
        // 640 × 480 × 3 / 2 = 460800 bytes, the Camera's default NV21 layout: a 307200-byte
        // luminance plane followed by 153600 chroma bytes. Only the luminance plane is filled, and
        // the chroma bytes stay zero.
        byte[] frame = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Frame pixel (x, y) takes code pixel (479 − y, x), so frame (0, 0) shows the
                // code's top-right corner. Dark modules become luminance 0 and light ones 255.
                frame[x + y * width] = code.get(height - 1 - y, x) ? 0 : (byte) 255;
            }
        }
        // The frame goes straight to the preview callback, and the wait ends when decoding has
        // finished the capture activity.
        capture.onPreviewFrame(frame, camera);
        waitFor(() -> capture.isFinishing());
        Intent result = shadowOf(capture).getResultIntent();
        assertEquals("6901234567922", result.getBundleExtra("qrResult").getString("result"));
        // The scan result is handed back to product selection, which opens search and then the
        // detail of 原味薯片 for code 6901234567922.
        shadowOf(select).receiveResult(scan, Activity.RESULT_OK, result);
        OrderProductSearchActivity search = next(select);
        OrderProductDetailActivity detail = next(search);
        assertTrue(texts(detail.getWindow().getDecorView()).contains("原味薯片"));
    }
}
