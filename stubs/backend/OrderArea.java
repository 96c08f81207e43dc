// Stands in for the business backend: the order light app's paths (/app/order/client/v1/...).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Products and types from /backend/order.json, permissions per user, favourites per user, and the orders:
 * saved ones are listed afterwards with their lines and amounts; confirm and cancel change their status.
 * Business refusals of confirm/cancel answer code "-1" (the app shows their message); others code "0".
 */
final class OrderArea {

    private static final String P = "/app/order/client/v1/";

    private final JSONObject securities;
    private final JSONObject photo;
    private final List<JSONObject> types;
    private final List<JSONObject> products;
    private final JSONObject favourites;
    private final List<JSONObject> orders;
    private final BackendState state;
    private int seq;

    private OrderArea(BackendState state, JSONObject seed) throws Exception {
        this.state = state;
        securities = seed.getJSONObject("securities");
        photo = seed.getJSONObject("photo");
        types = list(seed.getJSONArray("productTypes"));
        products = list(seed.getJSONArray("products"));
        favourites = seed.getJSONObject("favourites");
        orders = list(seed.getJSONArray("orders"));
        seq = orders.size();
    }

    private static List<JSONObject> list(JSONArray arr) throws Exception {
        List<JSONObject> l = new ArrayList<JSONObject>();
        for (int i = 0; i < arr.length(); i++) {
            l.add(arr.getJSONObject(i));
        }
        return l;
    }

    static void register(BackendServer server) throws IOException {
        InputStream in = OrderArea.class.getResourceAsStream("/backend/order.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        final OrderArea area;
        try {
            area = new OrderArea(server.state, new JSONObject(new String(out.toByteArray(), "UTF-8")));
        } catch (Exception e) {
            throw new IOException("bad order seed: " + e.getMessage(), e);
        }
        server.on(P, new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                JSONObject user = call.user();
                String name = call.path.substring(P.length());
                synchronized (area) {
                    return area.answer(name, call, user).toString();
                }
            }
        });
    }

    private JSONObject answer(String name, Call call, JSONObject user) throws Exception {
        String uid = user.getString("id");
        JSONObject rsp = new JSONObject().put("code", "1").put("message", "");
        if ("getOpSecuritys.action".equals(name)) {
            JSONObject sec = securities.optJSONObject(uid);
            rsp.put("data", sec == null ? new JSONArray() : sec.getJSONArray("ops"));
            rsp.put("params", new JSONObject().put("isPriceModify", sec != null && sec.optBoolean("isPriceModify")));
        } else if ("getParams.action".equals(name)) {
            rsp.put("photo", photo);
        } else if ("getProductTypes.action".equals(name)) {
            String parent = call.param("condition.parent_id");
            JSONArray data = new JSONArray();
            for (JSONObject t : types) {
                if (parent.equals(t.getString("parentId"))) {
                    data.put(new JSONObject().put("id", t.getString("id")).put("parentId", parent)
                            .put("name", t.getString("name")).put("isLeaf", String.valueOf(children(t.getString("id")).isEmpty())));
                }
            }
            int num = 0;
            for (JSONObject p : products) {
                num += !p.optBoolean("deleted") && under(p.getString("classId"), parent) ? 1 : 0;
            }
            rsp.put("data", data).put("num", num);
        } else if ("getProducts.action".equals(name)) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            String classId = call.param("condition.class_id");
            String classPid = call.param("condition.class_pid");
            String code = call.param("condition.code");
            for (JSONObject p : products) {
                if (!p.optBoolean("deleted")
                        && (classId.length() == 0 || classId.equals(p.getString("classId")))
                        && (classPid.length() == 0 || under(p.getString("classId"), classPid))
                        && (code.length() == 0 || p.getString("name").contains(code) || p.getString("code").contains(code)
                        || p.getString("barcode").equals(code))) {
                    found.add(p);
                }
            }
            page(rsp, found, call.param("condition.page"), call.param("condition.rows"), false);
        } else if ("getCatalogProducts.action".equals(name)) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (String id : favouritesOf(uid)) {
                if (!product(id).optBoolean("deleted")) {
                    found.add(product(id));
                }
            }
            page(rsp, found, "1", "0", false);
        } else if ("getLatelyProducts.action".equals(name)) {
            Set<String> ids = new LinkedHashSet<String>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                JSONObject o = orders.get(i);
                JSONArray lines = o.getJSONArray("products");
                for (int j = 0; uid.equals(o.getString("submitEmpId")) && j < lines.length(); j++) {
                    ids.add(lines.getJSONObject(j).getString("id"));
                }
            }
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (String id : ids) {
                if (!product(id).optBoolean("deleted")) {
                    found.add(product(id));
                }
            }
            page(rsp, found, "1", "0", false);
        } else if ("addCollectProduct.action".equals(name)) {
            String id = call.param("data.product_id");
            if (product(id) == null) {
                throw new BackendState.Refused("商品不存在");
            }
            Set<String> favs = favouritesOf(uid);
            favs.add(id);
            favourites.put(uid, new JSONArray(favs));
        } else if ("delCollectProduct.action".equals(name)) {
            Set<String> favs = favouritesOf(uid);
            for (String id : call.param("data.product_ids").split(",")) {
                favs.remove(id);
            }
            favourites.put(uid, new JSONArray(favs));
        } else if ("saveOrder.action".equals(name)) {
            rsp.put("data", save(call, user).toString());
        } else if ("getOrders.action".equals(name)) {
            List<JSONObject> found = new ArrayList<JSONObject>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                JSONObject o = orders.get(i);
                if (o.getString("tenant").equals(user.getString("tenant"))
                        && match(call, "condition.order_no", o.getString("orderNo"))
                        && match(call, "condition.order_status", o.getString("orderStatus"))
                        && match(call, "condition.cm_id", o.getString("cmId"))
                        && match(call, "condition.dealer", o.getString("dealer"))
                        && match(call, "condition.submit_emp_id", o.getString("submitEmpId"))
                        && o.getString("orderDate").compareTo(call.param("condition.order_date_begin")) >= 0
                        && (call.param("condition.order_date_end").length() == 0
                        || o.getString("orderDate").compareTo(call.param("condition.order_date_end")) <= 0)) {
                    found.add(o);
                }
            }
            page(rsp, found, call.param("condition.page"), call.param("condition.rows"), true);
        } else if ("confirmOrder.action".equals(name) || "cancelOrder.action".equals(name)) {
            JSONObject o = BackendState.find(orders, "id", call.param("data.id"));
            String refusal = !ops(uid).contains("CONFIRM") ? "没有确认或作废订单的权限"
                    : o == null ? "订单不存在" : !"0".equals(o.getString("orderStatus")) ? "订单已处理，不能再次操作" : null;
            if (refusal != null) {
                return rsp.put("code", "-1").put("message", refusal);
            }
            if ("cancelOrder.action".equals(name)) {
                String reason = call.param("data.cancel_reason");
                if (reason.length() > 50) {
                    return rsp.put("code", "-1").put("message", "作废原因不能超过50个字");
                }
                o.put("orderStatus", "2").put("cancelReason", reason);
            } else {
                JSONArray counts = jsonField(call, "data.products");
                JSONArray lines = o.getJSONArray("products");
                for (int i = 0; i < counts.length(); i++) {
                    for (int j = 0; j < lines.length(); j++) {
                        if (lines.getJSONObject(j).getString("id").equals(counts.getJSONObject(i).getString("id"))) {
                            lines.getJSONObject(j).put("confirmCount", counts.getJSONObject(i).getString("confirm_count"));
                        }
                    }
                }
                o.put("orderStatus", "1").put("actualAmount", money(Double.parseDouble(call.param("data.actual_amount"))));
            }
            o.put("confirmTime", now("yyyy-MM-dd HH:mm:ss")).put("confirmEmpId", uid);
        } else {
            throw new BackendState.Refused("未知请求: " + name);
        }
        return rsp;
    }

    /** A new order from the form; refused for an unknown customer, no lines, a deleted product, a price change without the permission. */
    private JSONObject save(Call call, JSONObject user) throws Exception {
        String uid = user.getString("id");
        if (!ops(uid).contains("ADD")) {
            throw new BackendState.Refused("没有下单的权限");
        }
        String cmId = call.param("data.cm_id");
        if (BackendState.find(state.customers, "id", cmId) == null) {
            throw new BackendState.Refused("客户不存在");
        }
        JSONArray sent = jsonField(call, "data.products");
        if (sent == null || sent.length() == 0) {
            throw new BackendState.Refused("订单中没有商品");
        }
        boolean priceModify = securities.getJSONObject(uid).optBoolean("isPriceModify");
        JSONArray lines = new JSONArray();
        double amount = 0;
        for (int i = 0; i < sent.length(); i++) {
            JSONObject s = sent.getJSONObject(i);
            JSONObject p = product(s.getString("id"));
            if (p == null || p.optBoolean("deleted")) {
                throw new BackendState.Refused("商品已删除: " + (p == null ? s.getString("id") : p.getString("name")));
            }
            double price = s.getDouble("price");
            double count = s.getDouble("order_count");
            if (!priceModify && Math.abs(price - p.getDouble("price")) > 0.001) {
                throw new BackendState.Refused("没有修改商品价格的权限");
            }
            if (count <= 0) {
                throw new BackendState.Refused("商品数量必须大于0");
            }
            amount += price * count;
            lines.put(new JSONObject().put("id", p.getString("id")).put("price", money(price))
                    .put("orderCount", s.getString("order_count")).put("confirmCount", s.getString("order_count"))
                    .put("productRemarks", s.optString("remarks")));
        }
        double discount = Double.parseDouble(call.param("data.discount_amount"));
        if (discount > amount + 0.001) {
            throw new BackendState.Refused("优惠后金额不能大于订单金额");
        }
        seq++;
        String orderNo = "DD" + now("yyyyMMdd") + String.format(Locale.US, "%04d", seq);
        JSONObject o = new JSONObject().put("id", String.valueOf(90000000 + seq)).put("orderNo", orderNo)
                .put("tenant", user.getString("tenant")).put("orderDate", now("yyyy-MM-dd")).put("submitEmpId", uid)
                .put("submitTime", now("yyyy-MM-dd HH:mm:ss")).put("cmId", cmId).put("dealer", call.param("data.dealer"))
                .put("orderStatus", "0").put("orderAmount", money(amount)).put("discountAmount", money(discount))
                .put("actualAmount", "0").put("orderRemark", call.param("data.order_remark"))
                .put("consignmentDate", call.param("data.consignment_date")).put("locationA", call.param("data.location_a"))
                .put("locationC", call.param("data.location_c")).put("pictures", call.param("data.pictures"))
                .put("confirmTime", "").put("confirmEmpId", "").put("cancelReason", "").put("products", lines);
        orders.add(o);
        return new JSONObject().put("orderNo", orderNo).put("orderAmount", money(discount))
                .put("uploadUrl", UploadArea.url(call)).put("uploadDir", "order/" + orderNo);
    }

    /** Adds total and one page of rows (rows "0" = all) as the app reads them. */
    private void page(JSONObject rsp, List<JSONObject> found, String page, String rows, boolean asOrders) throws Exception {
        int size = rows.length() == 0 || "0".equals(rows) ? found.size() : Integer.parseInt(rows);
        int from = (page.length() == 0 ? 0 : Integer.parseInt(page) - 1) * size;
        JSONArray data = new JSONArray();
        for (int i = from; i < found.size() && i < from + size; i++) {
            data.put(asOrders ? orderJson(found.get(i)) : productJson(found.get(i)));
        }
        rsp.put("total", found.size()).put("data", data);
    }

    private static JSONObject productJson(JSONObject p) throws Exception {
        JSONObject j = new JSONObject();
        for (String k : new String[] {"id", "name", "code", "barcode", "pkgId", "pkgName", "picture", "price"}) {
            j.put(k, p.getString(k));
        }
        return j;
    }

    /** An order with names filled in and its lines; a line of a deleted product has status "0". */
    private JSONObject orderJson(JSONObject o) throws Exception {
        JSONObject j = new JSONObject(o.toString());
        j.remove("tenant");
        j.put("submitEmpName", empName(o.getString("submitEmpId"))).put("confirmEmpName", empName(o.getString("confirmEmpId")));
        j.put("cmName", cmName(o.getString("cmId"))).put("dealerName", cmName(o.getString("dealer")));
        JSONArray lines = j.getJSONArray("products");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject l = lines.getJSONObject(i);
            JSONObject p = product(l.getString("id"));
            l.put("name", p.getString("name")).put("code", p.getString("code")).put("pkgId", p.getString("pkgId"))
                    .put("pkgName", p.getString("pkgName")).put("productPic", p.getString("picture"))
                    .put("confirmAmount", money(l.getDouble("price") * l.getDouble("confirmCount")))
                    .put("status", p.optBoolean("deleted") ? "0" : "1");
        }
        return j;
    }

    private String empName(String id) {
        JSONObject e = state.employee(id);
        return e == null ? "" : e.optString("name");
    }

    private String cmName(String id) {
        JSONObject c = BackendState.find(state.customers, "id", id);
        return c == null ? "" : c.optString("name");
    }

    private static boolean match(Call call, String key, String value) {
        return call.param(key).length() == 0 || call.param(key).equals(value);
    }

    /** The JSON array sent in the field, or null when the field is empty or absent. */
    private static JSONArray jsonField(Call call, String key) throws Exception {
        String value = call.param(key);
        return value.length() == 0 ? null : new JSONArray(value);
    }

    private JSONObject product(String id) {
        return BackendState.find(products, "id", id);
    }

    private List<String> children(String typeId) throws Exception {
        List<String> c = new ArrayList<String>();
        for (JSONObject t : types) {
            if (typeId.equals(t.getString("parentId"))) {
                c.add(t.getString("id"));
            }
        }
        return c;
    }

    /** Whether the type is the ancestor type or below it ("-1" = the top, above all). */
    private boolean under(String typeId, String ancestor) throws Exception {
        for (String t = typeId; t != null; ) {
            if (t.equals(ancestor)) {
                return true;
            }
            JSONObject type = BackendState.find(types, "id", t);
            t = type == null ? null : type.getString("parentId");
        }
        return false;
    }

    private Set<String> favouritesOf(String uid) throws Exception {
        Set<String> s = new LinkedHashSet<String>();
        JSONArray a = favourites.optJSONArray(uid);
        for (int i = 0; a != null && i < a.length(); i++) {
            s.add(a.getString(i));
        }
        return s;
    }

    private List<String> ops(String uid) throws Exception {
        List<String> l = new ArrayList<String>();
        JSONObject sec = securities.optJSONObject(uid);
        for (int i = 0; sec != null && i < sec.getJSONArray("ops").length(); i++) {
            l.add(sec.getJSONArray("ops").getString(i));
        }
        return l;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
