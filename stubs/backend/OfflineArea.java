// Stands in for the business backend: the offline data paths (departments, employees, customers).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * cache_check answers which data sets the app's versions are behind on; cache_getData sends each
 * requested set whose version differs, in the line format OfflineDataManager.handleData reads:
 * {@code #<type>#<showTime>#<version>}, {@code #clear}, {@code #insert#N} + N rows, {@code #end}.
 */
final class OfflineArea {

    /** The sets carried by the app's "cm" version string, in its order: cm#cmtype#cmdist#cmrelation. */
    private static final String[] CM_SETS = {"cm", "cmtype", "cmdist", "cmrelation"};

    private OfflineArea() {}

    static void register(BackendServer server) {
        server.on("/client/cache_check.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                call.user();
                JSONObject rsp = new JSONObject();
                rsp.put("dept", stale(call.state, "dept", call.param("dept")).isEmpty() ? "0" : "1");
                rsp.put("emp", stale(call.state, "emp", call.param("emp")).isEmpty() ? "0" : "1");
                rsp.put("cm", stale(call.state, "cm", call.param("cm")).isEmpty() ? "0" : "1");
                return rsp.toString();
            }
        });
        server.on("/client/cache_getData.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                String userId = call.user().getString("id");
                Map<String, String> wanted = new LinkedHashMap<String, String>();
                if (call.params.containsKey("multiDataVer")) {
                    JSONArray arr = new JSONArray(call.param("multiDataVer"));
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject o = arr.getJSONObject(i);
                        wanted.put(o.optString("dataType"), o.optString("dataVer"));
                    }
                } else {
                    wanted.put(call.param("dataType"), call.param("dataVer"));
                }
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : wanted.entrySet()) {
                    for (String set : stale(call.state, e.getKey(), e.getValue())) {
                        section(call.state, set, userId, sb);
                    }
                }
                call.contentType = "text/plain; charset=UTF-8";
                return sb.toString();
            }
        });
    }

    /** The sets of a data type ("dept", "emp" or "cm") whose version differs from the app's. */
    static List<String> stale(BackendState st, String type, String appVersion) {
        String[] names = "cm".equals(type) ? CM_SETS
                : "dept".equals(type) || "emp".equals(type) ? new String[] {type} : new String[0];
        String[] versions = appVersion.split("#", -1);
        List<String> sets = new ArrayList<String>();
        for (int i = 0; i < names.length; i++) {
            if (i >= versions.length || !st.version(names[i]).equals(versions[i])) {
                sets.add(names[i]);
            }
        }
        return sets;
    }

    /**
     * One whole data set: header, clear, every row, end. is_self marks the user's own scope: the user's
     * department and those under it, the user and the employees under them by superior.
     */
    static void section(BackendState st, String set, String userId, StringBuilder sb) {
        List<String> rows = new ArrayList<String>();
        synchronized (st) {
            if ("dept".equals(set)) {
                String deptId = st.employee(userId).optString("deptId");
                for (JSONObject d : st.departments) {
                    rows.add(row(d.optString("id"), d.optString("code"), d.optString("name"), d.optString("parentId"),
                            d.optString("sequ"), under(st.departments, d, "parentId", deptId)));
                }
            } else if ("emp".equals(set)) {
                for (JSONObject e : st.employees) {
                    String id = e.optString("id");
                    JSONObject user = BackendState.find(st.users, "id", id);
                    boolean im = user != null && user.optBoolean("enabled", true);
                    rows.add(row(id, e.optString("name"), e.optString("code"), e.optString("mobile"), e.optString("tel"),
                            e.optString("sex"), e.optString("deptId"), e.optString("superiorId"), e.optString("job"),
                            e.optString("position"), e.optString("email"), st.faces.containsKey(id) ? "1" : "0",
                            under(st.employees, e, "superiorId", userId),
                            im ? "1" : "0"));
                }
            } else if ("cm".equals(set)) {
                for (JSONObject c : st.customers) {
                    JSONObject manager = st.employee(c.optString("managerId"));
                    rows.add(row(c.optString("id"), c.optString("tradeType"), c.optString("code"), c.optString("name"),
                            c.optString("py"), c.optString("addr"), c.optString("typeId"), c.optString("districtId"),
                            c.optString("lat").length() == 0 ? "" : c.optString("lat") + "," + c.optString("lon"), c.optString("lat"), c.optString("lon"),
                            manager == null ? "" : manager.optString("name"), c.optString("cooperate"),
                            c.optString("approval")));
                }
            } else if ("cmtype".equals(set)) {
                for (JSONObject t : st.customerTypes) {
                    rows.add(row(t.optString("id"), t.optString("name"), t.optString("image")));
                }
            } else if ("cmdist".equals(set)) {
                for (JSONObject d : st.districts) {
                    rows.add(row(d.optString("id"), d.optString("name"), d.optString("parentId")));
                }
            } else {
                for (JSONObject r : st.customerRelations) {
                    rows.add(row(r.optString("id"), r.optString("dealerId"), r.optString("storeId")));
                }
            }
        }
        sb.append('#').append(set).append('#').append(st.showTime(set)).append('#').append(st.version(set)).append('\n');
        sb.append("#clear\n");
        sb.append("#insert#").append(rows.size()).append('\n');
        for (String r : rows) {
            sb.append(r).append('\n');
        }
        sb.append("#end\n");
    }

    /** "1" when the record is the one with the id or lies below it through its parent field, else "0". */
    private static String under(List<JSONObject> list, JSONObject o, String parentField, String id) {
        for (; o != null; o = BackendState.find(list, "id", o.optString(parentField))) {
            if (o.optString("id").equals(id)) {
                return "1";
            }
        }
        return "0";
    }

    /** Fields joined by '#' ('#' inside a value would split it, so it becomes a space). */
    private static String row(String... fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append('#');
            }
            sb.append(fields[i].replace('#', ' ').replace('\n', ' '));
        }
        return sb.toString();
    }
}
