// Stands in for the business backend: staff locations (latest positions, day tracks, reports, locate-now).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Positions are points {uid, date, time, at (ms), lat, lng (gcj02), accuracy, addr, mock}: seeded from
 * /backend/tracker.json (days relative to today) and added by /app/activelocation/report.action.
 * A user's latest point is the position the employee list shows; a day's points make that day's track.
 * "Locate now" for another employee records a request; the next position that employee reports answers it.
 */
final class TrackerArea {
    /** The report sends ids minus these offsets (TrackerMapActivity.LBS_RANDOM_*). */
    static final long USER_OFFSET = 607755569884L;
    static final long TENANT_OFFSET = 606616565465L;

    private final BackendState st;
    private final List<JSONObject> points;
    /** Pending locate-now requests: uid -> time asked (ms). */
    private final Map<String, Long> requests = new HashMap<String, Long>();

    private TrackerArea(BackendState st) throws Exception {
        this.st = st;
        points = st.positions;
        InputStream in = TrackerArea.class.getResourceAsStream("/backend/tracker.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        JSONArray seed = new JSONObject(new String(out.toByteArray(), "UTF-8")).getJSONArray("points");
        for (int i = 0; i < seed.length(); i++) {
            JSONObject s = seed.getJSONObject(i);
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, s.getInt("day"));
            String date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
            long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date + " " + s.getString("time")).getTime();
            points.add(point(s.getString("uid"), at, s.getDouble("lat"), s.getDouble("lng"), s.getString("accuracy"),
                    s.getString("addr"), false));
        }
    }

    static void register(BackendServer server) throws java.io.IOException {
        final TrackerArea a;
        try {
            a = new TrackerArea(server.state);
        } catch (Exception e) {
            throw new java.io.IOException("bad backend/tracker.json: " + e.getMessage(), e);
        }
        server.on("/app/location/client/emplist.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                call.user();
                return ok(a.empList());
            }
        });
        server.on("/app/location/client/query.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                call.user();
                return ok(a.dayTrack(a.uid(call), date(call.param("qdate"))));
            }
        });
        server.on("/app/location/client/empstat.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                call.user();
                return ok(a.days(a.uid(call), Math.max(1, num(call.param("page"), 1)), Math.max(1, num(call.param("rows"), 365))));
            }
        });
        server.on("/app/location/client/list.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                call.user();
                JSONArray nodes = new JSONArray();
                for (JSONObject p : a.dayPoints(a.uid(call), date(call.param("qdate")))) {
                    nodes.put(new JSONObject().put("time", p.getString("time")).put("latlon", latlon(p))
                            .put("addr", p.getString("addr")).put("accuracy", p.getString("accuracy")).put("notes", ""));
                }
                return ok(new JSONObject().put("nodes", nodes));
            }
        });
        server.on("/app/location/client/location.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                call.user();
                String uid = a.uid(call);
                synchronized (a) {
                    a.requests.put(uid, System.currentTimeMillis());
                }
                return ok(location(uid, null));
            }
        });
        server.on("/app/location/client/querylocation.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                call.user();
                String uid = a.uid(call);
                synchronized (a) {
                    Long asked = a.requests.get(uid);
                    if (asked == null) {
                        throw new BackendState.Refused("没有待返回的立即定位请求");
                    }
                    JSONObject last = a.latest(uid);
                    if (last == null || last.getLong("at") < asked) {
                        return ok(location(uid, null));
                    }
                    a.requests.remove(uid);
                    return ok(location(uid, last));
                }
            }
        });
        server.on("/app/activelocation/report.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                return a.report(call);
            }
        });
    }

    /** Every employee with a position: its latest one. */
    synchronized JSONObject empList() throws Exception {
        JSONArray rows = new JSONArray();
        for (JSONObject e : st.employees) {
            JSONObject p = latest(e.getString("id"));
            if (p != null) {
                JSONObject row = location(e.getString("id"), p);
                row.put("interval", ago(System.currentTimeMillis() - p.getLong("at")));
                row.put("pic", "");
                rows.put(row);
            }
        }
        return new JSONObject().put("total", rows.length()).put("rows", rows);
    }

    /** One day's track: start, the line through every point, end; distance in km; map centre = latest position. */
    synchronized JSONObject dayTrack(String uid, String date) throws Exception {
        List<JSONObject> day = dayPoints(uid, date);
        JSONObject last = latest(uid);
        JSONObject params = new JSONObject().put("distance", day.isEmpty() ? "" : km(day))
                .put("location_status", day.isEmpty() ? "0" : "1").put("status_desc", "")
                .put("map_center", last == null ? "" : latlon(last));
        JSONArray steps = new JSONArray();
        if (!day.isEmpty()) {
            steps.put(step(1, "1", "1", day.get(0)).put("mark", mark(day.get(0))));
        }
        if (day.size() > 1) {
            JSONArray line = new JSONArray();
            for (JSONObject p : day) {
                line.put(mark(p));
            }
            steps.put(new JSONObject().put("id", "2").put("step", "2").put("type", "2").put("status", "5").put("line", line));
            JSONObject end = day.get(day.size() - 1);
            steps.put(step(3, "1", "2", end).put("mark", mark(end)));
        }
        return new JSONObject().put("id", uid).put("error", day.isEmpty() ? "当天没有轨迹" : "")
                .put("params", params).put("steps", steps).put("works", new JSONArray());
    }

    /** The days that have points, newest first, one page of them. */
    synchronized JSONObject days(String uid, int page, int rows) throws Exception {
        TreeMap<String, List<JSONObject>> byDay = new TreeMap<String, List<JSONObject>>(Collections.reverseOrder());
        for (JSONObject p : points) {
            if (p.getString("uid").equals(uid)) {
                if (!byDay.containsKey(p.getString("date"))) {
                    byDay.put(p.getString("date"), dayPoints(uid, p.getString("date")));
                }
            }
        }
        List<String> dates = new ArrayList<String>(byDay.keySet());
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * rows; i < Math.min(dates.size(), page * rows); i++) {
            String d = dates.get(i);
            String week = new SimpleDateFormat("EEEE", Locale.CHINA).format(new SimpleDateFormat("yyyy-MM-dd").parse(d));
            list.put(new JSONObject().put("distance", km(byDay.get(d))).put("dstr", d + " " + week)
                    .put("location_status", "1").put("data_date", d));
        }
        return new JSONObject().put("total", dates.size()).put("rows", list);
    }

    /**
     * A position report: the ids come offset; the address is province|_city|_district|_street|_address, then the mock
     * flag last (the tracker sends it in place of the city code, the location service after the city code).
     */
    synchronized String report(Call call) throws Exception {
        JSONObject user = call.user();
        String uid = String.valueOf(Long.parseLong(call.param("locRst.userId")) + USER_OFFSET);
        String tenantId = String.valueOf(Long.parseLong(call.param("tenantId")) + TENANT_OFFSET);
        if (!tenantId.equals(st.tenantOf(user).getString("id")) || st.employee(uid) == null) {
            throw new BackendState.Refused("上报的员工不存在");
        }
        String[] ll = call.param("locRst.latlon").split(",");
        if (ll.length != 2) {
            throw new BackendState.Refused("位置无效");
        }
        String[] addr = call.param("locRst.address").split("\\|_", -1);
        points.add(point(uid, System.currentTimeMillis(), Double.parseDouble(ll[0]), Double.parseDouble(ll[1]),
                call.param("locRst.accuracy"), addr.length > 4 ? addr[4] : "", addr.length > 5 && "1".equals(addr[addr.length - 1])));
        return BackendServer.ok();
    }

    synchronized List<JSONObject> dayPoints(String uid, String date) throws Exception {
        List<JSONObject> day = new ArrayList<JSONObject>();
        for (JSONObject p : points) {
            if (p.getString("uid").equals(uid) && p.getString("date").equals(date)) {
                day.add(p);
            }
        }
        Collections.sort(day, BY_TIME);
        return day;
    }

    synchronized JSONObject latest(String uid) throws Exception {
        JSONObject last = null;
        for (JSONObject p : points) {
            if (p.getString("uid").equals(uid) && (last == null || p.getLong("at") >= last.getLong("at"))) {
                last = p;
            }
        }
        return last;
    }

    /** The uid field: an existing employee, else refused. */
    String uid(Call call) throws BackendState.Refused {
        String uid = call.param("uid");
        if (st.employee(uid) == null) {
            throw new BackendState.Refused("员工不存在");
        }
        return uid;
    }

    static String date(String qdate) throws BackendState.Refused {
        if (!qdate.matches("\\d{4}-\\d{2}-\\d{2}")) {
            throw new BackendState.Refused("日期格式不正确");
        }
        return qdate;
    }

    static int num(String text, int def) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private JSONObject mark(JSONObject p) throws Exception {
        JSONObject e = st.employee(p.getString("uid"));
        JSONObject info = new JSONObject().put("时间", p.getString("date") + " " + p.getString("time"))
                .put("事件", "定位").put("位置", p.getString("addr"));
        return new JSONObject().put("id", p.getString("id")).put("uid", p.getString("uid"))
                .put("name", e.optString("name")).put("mobile", e.optString("mobile")).put("latlon", latlon(p))
                .put("accuracy", p.getString("accuracy")).put("addr", p.getString("addr")).put("info", info)
                .put("funcs", new JSONArray()).put("func", "");
    }

    private static JSONObject step(int id, String type, String status, JSONObject p) throws Exception {
        return new JSONObject().put("id", String.valueOf(id)).put("step", String.valueOf(id)).put("type", type)
                .put("status", status).put("arrive", p.getString("time")).put("hold", "").put("func", "")
                .put("stamp", p.getString("time"));
    }

    /** The answer of locate-now: the point, or an empty map_latlon (asked, not answered yet). */
    static JSONObject location(String uid, JSONObject p) throws Exception {
        return new JSONObject().put("id", uid).put("map_latlon", p == null ? "" : latlon(p))
                .put("address", p == null ? "" : p.getString("addr")).put("before", "")
                .put("location_time", p == null ? "" : p.getString("date") + " " + p.getString("time"));
    }

    private JSONObject point(String uid, long at, double lat, double lng, String accuracy, String addr, boolean mock)
            throws Exception {
        Date d = new Date(at);
        return new JSONObject().put("id", String.valueOf(points.size() + 1)).put("uid", uid).put("at", at)
                .put("date", new SimpleDateFormat("yyyy-MM-dd").format(d)).put("time", new SimpleDateFormat("HH:mm:ss").format(d))
                .put("lat", lat).put("lng", lng).put("accuracy", accuracy).put("addr", addr).put("mock", mock);
    }

    static String latlon(JSONObject p) throws Exception {
        return p.getDouble("lat") + "," + p.getDouble("lng");
    }

    /** Length of the line through the points, in km with 2 decimals. */
    static String km(List<JSONObject> day) throws Exception {
        double m = 0;
        for (int i = 1; i < day.size(); i++) {
            m += metres(day.get(i - 1), day.get(i));
        }
        return String.format(Locale.US, "%.2f", m / 1000);
    }

    static double metres(JSONObject a, JSONObject b) throws Exception {
        double la1 = Math.toRadians(a.getDouble("lat")), la2 = Math.toRadians(b.getDouble("lat"));
        double dLa = la2 - la1, dLo = Math.toRadians(b.getDouble("lng") - a.getDouble("lng"));
        double h = Math.sin(dLa / 2) * Math.sin(dLa / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dLo / 2) * Math.sin(dLo / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    static String ago(long ms) {
        long min = ms / 60000;
        return min < 1 ? "刚刚" : min < 60 ? min + "分钟前" : min < 24 * 60 ? min / 60 + "小时前" : min / (24 * 60) + "天前";
    }

    private static String ok(JSONObject data) throws Exception {
        return new JSONObject().put("code", "1").put("message", "").put("data", data).toString();
    }

    private static final Comparator<JSONObject> BY_TIME = new Comparator<JSONObject>() {
        public int compare(JSONObject x, JSONObject y) {
            return Long.compare(x.optLong("at"), y.optLong("at"));
        }
    };
}
