// Stands in for the business backend: the management dashboard (POSTs to the bare server URL) and the web cockpit pages (/app/cockpit/...).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * KPI figures seeded from /backend/mc.json (daily figures, index 0 = today). The dashboard's tiles
 * are computed per period (1 day, 2 week = 7 days, 3 month = 30 days) against the period before;
 * type 4 is a level (the total at the period's end), the others are sums.
 */
final class McArea {

    private static final int[] DAYS = {0, 1, 7, 30};
    private static final String[] LAST = {"", "昨日:", "上周:", "上月:"};

    private final String tip;
    private final List<JSONObject> kpis = new ArrayList<JSONObject>();

    private McArea() throws Exception {
        InputStream in = McArea.class.getResourceAsStream("/backend/mc.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        in.close();
        JSONObject seed = new JSONObject(new String(out.toByteArray(), "UTF-8"));
        tip = seed.getString("tip");
        JSONArray arr = seed.getJSONArray("kpis");
        for (int i = 0; i < arr.length(); i++) {
            kpis.add(arr.getJSONObject(i));
        }
    }

    static void register(final BackendServer server) throws IOException {
        final McArea area;
        try {
            area = new McArea();
        } catch (Exception e) {
            throw new IOException("bad mc seed: " + e.getMessage(), e);
        }
        // The dashboard posts to the server URL itself ("/"); "/" also catches unknown paths, which stay 404.
        server.on("/", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                if (!call.path.equals("/")) {
                    call.status = 404;
                    call.contentType = "text/plain; charset=UTF-8";
                    return "not found: " + call.path;
                }
                call.user();
                return call.params.containsKey("type") ? area.one(call.param("type")) : area.all();
            }
        });
        server.on("/app/cockpit/", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                call.contentType = "text/html; charset=UTF-8";
                try {
                    call.user();
                } catch (BackendState.Refused e) {
                    return page("", "<p>" + e.getMessage() + "</p>");
                }
                if (call.path.equals("/app/cockpit/mydata.action")) {
                    return area.myData();
                } else if (call.path.equals("/app/cockpit/report.action")) {
                    return area.report(call.param("type"), "true".equals(call.param("fullscreen")));
                }
                call.status = 404;
                return page("", "<p>页面不存在</p>");
            }
        });
    }

    private JSONObject kpi(String type) throws BackendState.Refused {
        JSONObject k = BackendState.find(kpis, "type", type);
        if (k == null) {
            throw new BackendState.Refused("没有这项数据: " + type);
        }
        return k;
    }

    /** The figure of the period of `days` days that ends `from` days ago. */
    private static long figure(JSONObject kpi, int from, int days) throws Exception {
        JSONArray daily = kpi.getJSONArray("daily");
        if (kpi.getInt("type") == 4) {
            return daily.getLong(from);
        }
        long sum = 0;
        for (int i = from; i < from + days; i++) {
            sum += daily.getLong(i);
        }
        return sum;
    }

    private synchronized String all() throws Exception {
        JSONArray grid = new JSONArray();
        for (int dateType = 1; dateType <= 3; dateType++) {
            JSONArray data = new JSONArray();
            for (JSONObject k : kpis) {
                long current = figure(k, 0, DAYS[dateType]);
                long last = figure(k, DAYS[dateType], DAYS[dateType]);
                data.put(new JSONObject().put("type", k.getInt("type")).put("title", k.getString("title"))
                        .put("last", LAST[dateType] + last).put("current", current)
                        .put("trend", last == 0 ? 0 : Math.round((current - last) * 1000.0 / last) / 10.0));
            }
            grid.put(new JSONObject().put("date_type", dateType).put("date_data", data));
        }
        return new JSONObject().put("code", "1").put("message", "")
                .put("data", new JSONObject().put("tip", tip).put("grid", grid)).toString();
    }

    /** One KPI over time: the last 7 days, the last 4 weeks, the last 3 months (oldest first, keyed by start day). */
    private synchronized String one(String type) throws Exception {
        JSONObject k = kpi(type);
        int[] counts = {0, 7, 4, 3};
        JSONArray data = new JSONArray();
        for (int dateType = 1; dateType <= 3; dateType++) {
            JSONArray values = new JSONArray();
            for (int p = counts[dateType] - 1; p >= 0; p--) {
                int from = p * DAYS[dateType];
                values.put(new JSONObject().put("key", day(from + DAYS[dateType] - 1))
                        .put("value", figure(k, from, DAYS[dateType])));
            }
            data.put(new JSONObject().put("date_type", dateType).put("date_data", values));
        }
        return new JSONObject().put("code", "1").put("message", "").put("data", data).toString();
    }

    private static String day(int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    private static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"/><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    /** "My data": this month's figure of each KPI, each linking to its report (the link carries title=). */
    private synchronized String myData() throws Exception {
        StringBuilder sb = new StringBuilder("<h3>我的数据（近30天）</h3><ul>");
        for (JSONObject k : kpis) {
            sb.append("<li><a href=\"/app/cockpit/report.action?type=").append(k.getInt("type")).append("&title=")
                    .append(URLEncoder.encode(k.getString("title"), "UTF-8")).append("\">").append(k.getString("title"))
                    .append("</a>：").append(figure(k, 0, 30)).append("</li>");
        }
        return page("我的数据", sb.append("</ul>").toString());
    }

    private synchronized String report(String type, boolean fullscreen) throws Exception {
        JSONObject k;
        try {
            k = kpi(type);
        } catch (BackendState.Refused e) {
            return page("", "<p>" + e.getMessage() + "</p>");
        }
        StringBuilder sb = new StringBuilder("<h3>").append(k.getString("title")).append("</h3><table>");
        for (int i = 6; i >= 0; i--) {
            sb.append("<tr><td>").append(day(i)).append("</td><td>").append(figure(k, i, 1)).append("</td></tr>");
        }
        sb.append("</table>");
        return page(k.getString("title"), fullscreen ? "<div class=\"full\">" + sb + "</div>" : sb.toString());
    }
}
