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
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The order tests' base: each test starts as a fresh app process would (the order singletons unset). */
public abstract class OrderTestBase extends AppTestBase {

    @Before
    public void freshProcess() throws Exception {
        for (Class<?> c : new Class<?>[] {com.wellavan.lightapp.order.database.OrderManager.class,
                com.wellavan.lightapp.order.data.OrderProductDataManager.class,
                com.wellavan.lightapp.order.data.OrderPreferenceUtils.class,
                com.wellavan.lightapp.order.util.OrderActivityManager.class,
                com.wellavan.lightapp.order.data.OrderObserverManager.class,
                com.welmerex.custom.login.database.OfflineDataManager.class}) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && f.getType() == c
                        || f.getName().equals("mObserable")) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        com.wellavan.lightapp.order.data.OrderPreferenceUtils.IS_FOR_OREDR_REPORT = true;
        com.wellavan.lightapp.order.model.OrderConstant.isFirstOrderList = true;
        com.wellavan.lightapp.order.model.OrderConstant.IS_SINGLE_CUSTOMER = false;
        com.wellavan.lightapp.order.model.OrderConstant.IS_TO_SELECTPRODUCR = false;
    }

    /** Logs in and opens 订单 from the 客户 menu page: the entry gate routes to the order home. */
    static Activity openOrder() throws Exception {
        return openOrder("zhangsan", "123456");
    }

    /** Logs the user in and opens 订单 the same way. */
    static Activity openOrder(String user, String password) throws Exception {
        giveLocation();
        Activity main = LoginTest.loginMain(user, password);
        main.findViewById(R.id.id_menu_item2).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ListView page = LoginTest.findList(main, "客户管理");
        page.getAdapter().getView(4, null, page).performClick();
        Activity init = next(main);
        assertTrue(init instanceof OrderInitActivity);
        Activity home = next(init);
        // The home locates, then lists its customers and checks the offline data (refresh header, a progress dialog
        // while it downloads): all of it is over before a test goes on, so none of its answers lands in later steps.
        waitFor(() -> !texts(home.getWindow().getDecorView()).contains("正在刷新")
                && ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));
        return home;
    }

    /** A GPS fix near the customers in Haidian. */
    static void giveLocation() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.98);
        fix.setLongitude(116.32);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Taps the first customer of the order home: product selection opens with the served products. */
    static OrderSelectProductActivity selectProducts(Activity home) throws Exception {
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("便民超市中关村店"));
        ListView customers = (ListView) home.findViewById(R.id.order_main_order_report_lv);
        customers.performItemClick(null, 1, 0);
        OrderSelectProductActivity select = next(home);
        waitFor(() -> rows((ListView) select.findViewById(R.id.order_selectproduct_lv)).contains("原味薯片"));
        return select;
    }

    /** The texts of all rows of the list, as its adapter draws them. */
    static String rows(ListView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            sb.append(texts(list.getAdapter().getView(i, null, list)));
        }
        return sb.toString();
    }

    /** The row of the list showing the text, as its adapter draws it. */
    static View row(ListView list, String text) {
        android.widget.ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            View v = a.getView(i, null, list);
            if (texts(v).contains(text)) {
                return v;
            }
        }
        throw new AssertionError(text);
    }

    /** The order the server lists under the number (as the current login sees it). */
    static JSONObject serverOrder(backend.BackendServer server, String orderNo) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.baseUrl()
                + "/app/order/client/v1/getOrders.action").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("auth-code", ActivityUtil.getPreference(RuntimeEnvironment.getApplication(), "_token", ""));
        c.getOutputStream().write(("condition.order_no=" + orderNo).getBytes("UTF-8"));
        String body = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
        return new JSONObject(body).getJSONArray("data").getJSONObject(0);
    }
}
