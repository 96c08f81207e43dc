// Stands in for the business backend: the customer visit paths (/app/visit/client/...).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Visit plans from /backend/visit.json; recorded visits kept here. A planned visit marks its plan done
 * (it leaves the plan list); every visit is listed for the status check of its customer (visited today).
 */
final class VisitArea {

    private final List<JSONObject> plans;
    private final JSONObject photo;
    /** Recorded visits: {visit_type, plan, customer, visitor, visit_log, visit_llc, visit_lla, visit_pics, date}. */
    private final List<JSONObject> visits = new ArrayList<JSONObject>();

    private VisitArea(JSONObject seed) throws Exception {
        plans = new ArrayList<JSONObject>();
        JSONArray arr = seed.getJSONArray("plans");
        for (int i = 0; i < arr.length(); i++) {
            plans.add(arr.getJSONObject(i));
        }
        photo = seed.getJSONObject("photo");
    }

    static void register(BackendServer server) throws IOException {
        final VisitArea area;
        try {
            area = new VisitArea(KaoqinArea.readJson("/backend/visit.json"));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad visit.json: " + e.getMessage(), e);
        }
        server.on("/app/visit/client/planlist.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                return area.planList(call);
            }
        });
        server.on("/app/visit/client/save.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                return area.save(call);
            }
        });
        server.on("/app/visit/client/checkstatus.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                try {
                    return area.checkStatus(call);
                } catch (BackendState.Refused e) {
                    return new JSONObject().put("code", "0").put("visit_status", "").put("msg", e.getMessage()).toString();
                }
            }
        });
        server.on("/app/visit/client/photoparam.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                JSONObject rsp;
                try {
                    rsp = area.uploadInfo(call, call.user());
                } catch (BackendState.Refused e) {
                    return new JSONObject().put("code", "0").put("msg", e.getMessage()).toString();
                }
                return rsp.put("code", "").put("msg", "").toString();
            }
        });
    }

    private static String param(Call call, String key) throws Exception {
        return call.param(key);
    }

    /** The photo rules and where the photos of a visit go. */
    private JSONObject uploadInfo(Call call, JSONObject user) throws Exception {
        JSONObject o = new JSONObject();
        o.put("url", UploadArea.url(call));
        o.put("tenantId", call.state.tenantOf(user).optString("id"));
        o.put("uploadHandler", "visit");
        o.put("uploadDir", "visit/" + user.getString("id"));
        o.put("max_photo", photo.optString("max_photo"));
        o.put("is_can_select_photo", photo.optString("is_can_select_photo"));
        o.put("max_width", photo.optString("max_width"));
        return o;
    }

    /** The user's open plans whose customer name contains conditions.cname, one page of page.recPerPage. */
    private String planList(Call call) throws Exception {
        JSONObject user = call.user();
        String cname = param(call, "conditions.cname");
        int page = Math.max(1, parse(param(call, "page.currentPage"), 1));
        int per = Math.max(1, parse(param(call, "page.recPerPage"), 10));
        List<JSONObject> hits = new ArrayList<JSONObject>();
        synchronized (this) {
            for (JSONObject p : plans) {
                JSONObject cm = BackendState.find(call.state.customers, "id", p.optString("customer"));
                String name = cm == null ? "" : cm.optString("name");
                if (p.optString("owner").equals(user.getString("id")) && !p.optBoolean("done", false)
                        && name.contains(cname)) {
                    hits.add(new JSONObject().put("id", p.optString("id")).put("customer", p.optString("customer"))
                            .put("customer_name", name).put("content", p.optString("content")));
                }
            }
        }
        JSONArray rows = new JSONArray();
        for (int i = (page - 1) * per; i < hits.size() && i < page * per; i++) {
            rows.put(hits.get(i));
        }
        JSONObject rsp = uploadInfo(call, user);
        rsp.put("code", "1").put("message", "");
        rsp.put("count", String.valueOf(hits.size()));
        rsp.put("curPage", String.valueOf(page));
        rsp.put("totalPage", String.valueOf((hits.size() + per - 1) / per));
        rsp.put("rows", rows);
        return rsp.toString();
    }

    /** A visit needs a known customer and a location fix; a planned one needs an open plan of the user's, which it closes. */
    private String save(Call call) throws Exception {
        JSONObject user = call.user();
        String customer = param(call, "customer");
        if (customer.length() == 0) {
            throw new BackendState.Refused("请选择拜访客户");
        }
        if (BackendState.find(call.state.customers, "id", customer) == null) {
            throw new BackendState.Refused("客户不存在");
        }
        String llc = param(call, "visit_llc");
        if (llc.split(",").length != 2) {
            throw new BackendState.Refused("没有定位信息，请重新定位后提交");
        }
        String type = param(call, "visit_type");
        synchronized (this) {
            JSONObject plan = null;
            if ("1".equals(type)) {
                plan = BackendState.find(plans, "id", param(call, "id"));
                if (plan == null || !plan.optString("owner").equals(user.getString("id"))) {
                    throw new BackendState.Refused("拜访计划不存在");
                }
                if (plan.optBoolean("done", false)) {
                    throw new BackendState.Refused("该计划已拜访");
                }
            } else if (!"2".equals(type)) {
                throw new BackendState.Refused("拜访类型错误");
            }
            JSONObject visit = new JSONObject();
            visit.put("visit_type", type);
            visit.put("plan", plan == null ? "" : plan.optString("id"));
            visit.put("customer", customer);
            visit.put("visitor", user.getString("id"));
            for (String key : new String[] {"visit_log", "visit_llc", "visit_lla", "visit_pics"}) {
                visit.put(key, param(call, key));
            }
            visit.put("date", KaoqinArea.now("yyyy-MM-dd"));
            visits.add(visit);
            if (plan != null) {
                plan.put("done", true);
            }
        }
        return new JSONObject().put("code", "1").put("message", "拜访成功").toString();
    }

    /** visit_status "1" when the user has visited this customer today. */
    private String checkStatus(Call call) throws Exception {
        JSONObject user = call.user();
        String cmid = param(call, "cmid");
        if (BackendState.find(call.state.customers, "id", cmid) == null) {
            throw new BackendState.Refused("客户不存在");
        }
        boolean visited = false;
        String today = KaoqinArea.now("yyyy-MM-dd");
        synchronized (this) {
            for (JSONObject v : visits) {
                visited |= v.optString("customer").equals(cmid) && v.optString("visitor").equals(user.getString("id"))
                        && v.optString("date").equals(today);
            }
        }
        return new JSONObject().put("code", "").put("visit_status", visited ? "1" : "0").put("msg", "").toString();
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
