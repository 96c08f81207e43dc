// Stands in for the business backend: the customer ("CM") paths of the customer light app (/app/cm/client/v1/...).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Custom-field definitions (seed /backend/kehu.json, per trade type) filled with a customer's values, customer
 * save (new or edit), detail, linkmen (list, save, delete), sharing, location marking (a correction waits for
 * approval) and the ids waiting for approval. Customers live in state.customers: the offline download's fields
 * plus "fields" (custom values by code), "linkmen", "shares" (employee ids), "pendingLocation".
 */
final class KehuArea {

    private static final String P = "/app/cm/client/v1/";
    /** Form keys of the save request that are basic columns, not custom fields. */
    private static final String[] BASIC = {"id", "name", "linkman_name", "linkman_mobile", "addr", "location",
            "location_type", "location_a"};

    private final JSONObject fieldDefs;
    private int seq = 0;

    private KehuArea(JSONObject seed) {
        fieldDefs = seed.optJSONObject("fields");
    }

    static void register(BackendServer server) throws java.io.IOException {
        final KehuArea area = new KehuArea(load());
        server.on(P + "getCustomerFields.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                call.user();
                JSONObject c = call.param("cmId").length() == 0 ? null : area.customer(call.state, call.param("cmId"));
                String tradeType = c != null ? c.optString("tradeType") : call.param("tradeType");
                return new JSONObject(BackendServer.ok()).put("data", area.fields(call, tradeType, c, false)).toString();
            }
        });
        server.on(P + "getCustomerDetail.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                call.user();
                JSONObject c = area.customer(call.state, call.param("cmId"));
                JSONObject rsp = new JSONObject(BackendServer.ok());
                synchronized (call.state) {
                    rsp.put("data", area.fields(call, c.optString("tradeType"), c, true));
                    rsp.put("name", c.optString("name")).put("addr", c.optString("addr"))
                            .put("trade_type", c.optString("tradeType")).put("location", location(c))
                            .put("linkman_name", c.optString("linkmanName")).put("linkman_mobile", c.optString("linkmanMobile"));
                }
                return rsp.toString();
            }
        });
        server.on(P + "saveCustomer.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                return area.save(call, call.user());
            }
        });
        server.on(P + "getLinkmanList.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                call.user();
                JSONObject c = area.customer(call.state, call.param("cmId"));
                synchronized (call.state) {
                    JSONArray men = c.optJSONArray("linkmen");
                    return new JSONObject(BackendServer.ok()).put("data", men == null ? new JSONArray() : men).toString();
                }
            }
        });
        server.on(P + "saveLinkman.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                call.user();
                return area.saveLinkman(call);
            }
        });
        server.on(P + "deleteLinkman.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                call.user();
                synchronized (call.state) {
                    for (JSONObject c : call.state.customers) {
                        JSONArray men = c.optJSONArray("linkmen");
                        for (int i = 0; men != null && i < men.length(); i++) {
                            if (men.getJSONObject(i).optString("id").equals(call.param("id"))) {
                                men.remove(i);
                                return BackendServer.ok();
                            }
                        }
                    }
                }
                throw new BackendState.Refused("联系人不存在");
            }
        });
        server.on(P + "shareCustomer.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                JSONObject user = call.user();
                JSONObject c = area.customer(call.state, call.param("cmId"));
                synchronized (call.state) {
                    if (!user.optString("id").equals(c.optString("managerId"))) {
                        throw new BackendState.Refused("只有客户负责人可以共享客户");
                    }
                    String ids = call.param("sharedIds");
                    for (String id : ids.split(",")) {
                        if (id.length() > 0 && (call.state.employee(id) == null || id.equals(c.optString("managerId")))) {
                            throw new BackendState.Refused("不能共享给该人员");
                        }
                    }
                    c.put("shares", ids);
                    return new JSONObject(BackendServer.ok()).put("names", names(call.state, ids)).toString();
                }
            }
        });
        server.on(P + "saveLocation.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                call.user();
                JSONObject c = area.customer(call.state, call.param("cmId"));
                String latlon = call.param("latlon");
                String[] ll = latlon.split(",");
                if (ll.length != 2) {
                    throw new BackendState.Refused("没有获取到位置，请重新定位");
                }
                JSONObject rsp = new JSONObject(BackendServer.ok());
                synchronized (call.state) {
                    if (c.optString("lat").length() > 0) {
                        // 纠正已标注的位置：须填写原因，待审批
                        if (call.param("reloc_reason").trim().length() == 0) {
                            throw new BackendState.Refused("请填写纠正原因");
                        }
                        c.put("pendingLocation", latlon).put("pendingReason", call.param("reloc_reason"));
                        rsp.put("wait_approv", "1").put("location", location(c));
                    } else {
                        c.put("lat", ll[0]).put("lon", ll[1]).put("addr", c.optString("addr").length() > 0
                                ? c.optString("addr") : call.param("addr"));
                        rsp.put("wait_approv", "0").put("location", latlon);
                    }
                    rsp.put("location_a", call.param("addr"));
                }
                call.state.changed("cm");
                return rsp.toString();
            }
        });
        server.on(P + "getLocationStatus.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                call.user();
                JSONArray ids = new JSONArray();
                synchronized (call.state) {
                    for (JSONObject c : call.state.customers) {
                        if (c.has("pendingLocation")) {
                            ids.put(c.optString("id"));
                        }
                    }
                }
                return new JSONObject(BackendServer.ok()).put("noapproveids", ids).toString();
            }
        });
    }

    private static JSONObject load() throws java.io.IOException {
        InputStream in = KehuArea.class.getResourceAsStream("/backend/kehu.json");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), "UTF-8"));
        } catch (org.json.JSONException e) {
            throw new java.io.IOException("bad kehu.json", e);
        } finally {
            in.close();
        }
    }

    private JSONObject customer(BackendState st, String id) throws BackendState.Refused {
        synchronized (st) {
            JSONObject c = BackendState.find(st.customers, "id", id);
            if (c == null) {
                throw new BackendState.Refused("客户不存在");
            }
            return c;
        }
    }

    private static String location(JSONObject c) {
        return c.optString("lat").length() == 0 ? "" : c.optString("lat") + "," + c.optString("lon");
    }

    /** Employee names of comma-separated ids, joined by ','. */
    private static String names(BackendState st, String ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.split(",")) {
            JSONObject e = st.employee(id);
            if (e != null) {
                sb.append(sb.length() > 0 ? "," : "").append(e.optString("name"));
            }
        }
        return sb.toString();
    }

    /**
     * The field definitions of a trade type, with the customer's values (and display values of pickers) when one
     * is given; the detail adds the basic columns read-only in front. Only the manager may change the sharing.
     */
    private JSONArray fields(Call call, String tradeType, JSONObject c, boolean detail) throws Exception {
        JSONArray defs = fieldDefs.optJSONArray(tradeType);
        if (defs == null) {
            throw new BackendState.Refused("不支持的客户类型");
        }
        JSONArray out = new JSONArray();
        synchronized (call.state) {
            if (detail) {
                String[][] basic = {{"name", "名称", c.optString("name")}, {"code", "编码", c.optString("code")},
                        {"linkman_name", "联系人", c.optString("linkmanName")},
                        {"linkman_mobile", "联系人手机", c.optString("linkmanMobile")}, {"addr", "地址", c.optString("addr")}};
                for (String[] b : basic) {
                    out.put(new JSONObject().put("field_type", "1").put("code", b[0]).put("label", b[1])
                            .put("readonly", "1").put("value", b[2]));
                }
            }
            for (int i = 0; i < defs.length(); i++) {
                JSONObject f = new JSONObject(defs.getJSONObject(i).toString());
                String code = f.optString("code");
                f.put("pic_url", call.server.baseUrl() + "/images/cm/");
                f.put("cm_id", c == null ? "" : c.optString("id"));
                if (c != null) {
                    String value = value(c, code);
                    f.put("value", value);
                    f.put("displayvalue", display(call.state, code, value));
                    if ("share".equals(code)) {
                        f.put("can_share", call.user().optString("id").equals(c.optString("managerId")) ? "1" : "0");
                    }
                }
                out.put(f);
            }
        }
        return out;
    }

    private static String value(JSONObject c, String code) {
        if ("type_id".equals(code)) {
            return c.optString("typeId").replaceAll("^0$", "");
        } else if ("district_id".equals(code)) {
            return c.optString("districtId").replaceAll("^0$", "");
        } else if ("share".equals(code)) {
            return c.optString("shares");
        } else if ("dealer_id".equals(code)) {
            StringBuilder sb = new StringBuilder();
            JSONArray d = c.optJSONArray("dealers");
            for (int i = 0; d != null && i < d.length(); i++) {
                sb.append(i > 0 ? "," : "").append(d.optString(i));
            }
            return sb.toString();
        }
        JSONObject fields = c.optJSONObject("fields");
        return fields == null ? "" : fields.optString(code);
    }

    private static String display(BackendState st, String code, String value) {
        if ("type_id".equals(code)) {
            JSONObject t = BackendState.find(st.customerTypes, "id", value);
            return t == null ? "" : t.optString("name");
        } else if ("district_id".equals(code)) {
            JSONObject d = BackendState.find(st.districts, "id", value);
            return d == null ? "" : d.optString("name");
        } else if ("share".equals(code)) {
            return names(st, value);
        } else if ("dealer_id".equals(code)) {
            StringBuilder sb = new StringBuilder();
            for (String id : value.split(",")) {
                JSONObject d = BackendState.find(st.customers, "id", id);
                if (d != null) {
                    sb.append(sb.length() > 0 ? "," : "").append(d.optString("name"));
                }
            }
            return sb.toString();
        }
        return value;
    }

    /** Saves a new customer (cm.id empty) or the sent fields of an existing one. */
    private String save(Call call, JSONObject user) throws Exception {
        String id = call.param("cm.id");
        String name = call.param("cm.name").trim();
        JSONObject c;
        boolean relations = false;
        synchronized (call.state) {
            if (id.length() == 0) {
                String tradeType = call.param("tradeType");
                JSONArray defs = fieldDefs.optJSONArray(tradeType);
                if (defs == null) {
                    throw new BackendState.Refused("不支持的客户类型");
                }
                if (name.length() == 0) {
                    throw new BackendState.Refused("名称不能为空");
                }
                for (JSONObject o : call.state.customers) {
                    if (o.optString("name").equals(name) && o.optString("tradeType").equals(tradeType)) {
                        throw new BackendState.Refused("名称已存在：" + name);
                    }
                }
                for (int i = 0; i < defs.length(); i++) {
                    JSONObject f = defs.getJSONObject(i);
                    if ("1".equals(f.optString("must_input")) && !"1".equals(f.optString("ignore"))
                            && call.param("cm." + f.optString("code")).trim().length() == 0) {
                        throw new BackendState.Refused(f.optString("label") + "不能为空");
                    }
                }
                checkMobile(call.param("cm.linkman_mobile"));
                int max = 50000000;
                for (JSONObject o : call.state.customers) {
                    max = Math.max(max, Integer.parseInt(o.optString("id", "0").replaceAll("\\D", "0")));
                }
                c = new JSONObject().put("id", String.valueOf(max + 1)).put("tradeType", tradeType)
                        .put("code", String.format("C%04d", call.state.customers.size() + 1)).put("name", name)
                        .put("managerId", user.optString("id")).put("cooperate", "1").put("approval", "3")
                        .put("typeId", "0").put("districtId", "0").put("lat", "").put("lon", "").put("fields", new JSONObject()).put("linkmen", new JSONArray());
                String[] ll = call.param("cm.location").split(",");
                if (ll.length == 2) {
                    c.put("lat", ll[0]).put("lon", ll[1]);
                }
                if (call.params.containsKey("linkmanJson") && call.param("linkmanJson").length() > 0) {
                    JSONArray men = new JSONArray(call.param("linkmanJson"));
                    for (int i = 0; i < men.length(); i++) {
                        JSONObject m = men.getJSONObject(i);
                        if (m.optString("name").length() == 0) {
                            throw new BackendState.Refused("联系人姓名不能为空");
                        }
                        checkMobile(m.optString("mobile"));
                        c.getJSONArray("linkmen").put(m.put("id", "L" + (++seq)));
                    }
                }
                call.state.customers.add(c);
            } else {
                c = customer(call.state, id);
                if (call.params.containsKey("cm.name") && name.length() == 0) {
                    throw new BackendState.Refused("名称不能为空");
                }
            }
            for (String key : call.params.keySet()) {
                if (!key.startsWith("cm.") || java.util.Arrays.asList(BASIC).contains(key.substring(3))) {
                    continue;
                }
                String code = key.substring(3);
                String v = call.param(key);
                // 离线库的 type_id、district_id 为数字列：未选为 0
                if ("type_id".equals(code)) {
                    c.put("typeId", v.length() == 0 ? "0" : v);
                } else if ("district_id".equals(code)) {
                    c.put("districtId", v.length() == 0 ? "0" : v);
                } else if ("dealer_id".equals(code)) {
                    c.put("dealers", new JSONArray(v.length() == 0 ? new String[0] : v.split(",")));
                    relations = true;
                } else if (!"share".equals(code)) {
                    if (!c.has("fields")) {
                        c.put("fields", new JSONObject());
                    }
                    c.getJSONObject("fields").put(code, v);
                }
            }
            if (name.length() > 0) {
                c.put("name", name).put("py", py(name));
            }
            for (String[] k : new String[][] {{"cm.addr", "addr"}, {"cm.linkman_name", "linkmanName"},
                    {"cm.linkman_mobile", "linkmanMobile"}}) {
                if (call.params.containsKey(k[0])) {
                    c.put(k[1], call.param(k[0]));
                }
            }
            if (relations) {
                for (Iterator<JSONObject> it = call.state.customerRelations.iterator(); it.hasNext(); ) {
                    if (it.next().optString("storeId").equals(c.optString("id"))) {
                        it.remove();
                    }
                }
                int rid = 0;
                for (JSONObject r : call.state.customerRelations) {
                    rid = Math.max(rid, Integer.parseInt(r.optString("id")));
                }
                JSONArray d = c.getJSONArray("dealers");
                for (int i = 0; i < d.length(); i++) {
                    call.state.customerRelations.add(new JSONObject().put("id", String.valueOf(++rid))
                            .put("dealerId", d.getString(i)).put("storeId", c.optString("id")));
                }
            }
        }
        call.state.changed("cm");
        if (relations) {
            call.state.changed("cmrelation");
        }
        JSONObject rsp = new JSONObject(BackendServer.ok()).put("message", "保存成功");
        synchronized (call.state) {
            rsp.put("cm.id", c.optString("id")).put("cm.trade_type", c.optString("tradeType"))
                    .put("cm.code", c.optString("code")).put("cm.name", c.optString("name")).put("cm.name_py", c.optString("py"))
                    .put("cm.addr", c.optString("addr")).put("cm.type_id", c.optString("typeId"))
                    .put("cm.district_id", c.optString("districtId")).put("cm.location", location(c))
                    .put("cm.lat", c.optString("lat")).put("cm.lon", c.optString("lon"))
                    .put("cm.manager_name", call.state.employee(c.optString("managerId")).optString("name"))
                    .put("cm.cooperate_status", c.optString("cooperate")).put("cm.approval_status", c.optString("approval"))
                    .put("tenant_id", call.state.tenantOf(user).optString("id"))
                    .put("upload_url", UploadArea.url(call));
            StringBuilder rel = new StringBuilder();
            for (JSONObject r : call.state.customerRelations) {
                if (r.optString("storeId").equals(c.optString("id"))) {
                    rel.append(rel.length() > 0 ? "," : "").append(r.optString("id")).append('#').append(r.optString("dealerId"));
                }
            }
            if ("3".equals(c.optString("tradeType"))) {
                rsp.put("cm.dealer_id", rel.toString());
            }
        }
        return rsp.toString();
    }

    /** The name's pinyin initials, lower case, as the seed's "py" (other characters kept, lower case). */
    private static String py(String name) {
        StringBuilder sb = new StringBuilder();
        for (char ch : name.toCharArray()) {
            String[] p = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(ch);
            sb.append(p != null && p.length > 0 ? p[0].charAt(0) : Character.toLowerCase(ch));
        }
        return sb.toString();
    }

    /** A mobile number, when given, is 11 digits starting with 1. */
    private static void checkMobile(String mobile) throws BackendState.Refused {
        if (mobile.length() > 0 && !mobile.matches("1\\d{10}")) {
            throw new BackendState.Refused("手机号码格式不正确：" + mobile);
        }
    }

    /** Adds a linkman (id empty) or changes one; a main linkman makes the others non-main and is the customer's contact. */
    private String saveLinkman(Call call) throws Exception {
        JSONObject c = customer(call.state, call.param("cmId"));
        if (call.param("name").trim().length() == 0) {
            throw new BackendState.Refused("联系人姓名不能为空");
        }
        checkMobile(call.param("mobile"));
        String[] keys = {"name", "is_main", "job", "mobile", "tel", "sex", "birthday", "fax", "email", "remarks"};
        synchronized (call.state) {
            JSONArray men = c.optJSONArray("linkmen");
            if (men == null) {
                c.put("linkmen", men = new JSONArray());
            }
            JSONObject m = null;
            for (int i = 0; i < men.length(); i++) {
                if (call.param("id").length() > 0 && men.getJSONObject(i).optString("id").equals(call.param("id"))) {
                    m = men.getJSONObject(i);
                }
            }
            if (m == null) {
                if (call.param("id").length() > 0) {
                    throw new BackendState.Refused("联系人不存在");
                }
                m = new JSONObject().put("id", "L" + (++seq));
                men.put(m);
            }
            if ("1".equals(call.param("is_main"))) {
                for (int i = 0; i < men.length(); i++) {
                    men.getJSONObject(i).put("is_main", "0");
                }
            }
            for (String k : keys) {
                m.put(k, call.param(k));
            }
            if ("1".equals(m.optString("is_main"))) {
                c.put("linkmanName", m.optString("name")).put("linkmanMobile", m.optString("mobile"));
            }
            return new JSONObject(BackendServer.ok()).put("message", "保存成功").put("id", m.getString("id")).toString();
        }
    }
}
