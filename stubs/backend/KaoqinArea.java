// Stands in for the business backend: the attendance paths (/app/attendance/client/...).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Settings (periods, photo rule, attendance points) per tenant from /backend/kaoqin.json; each user's
 * day record (rg_id and the stamp of each of the six clock-ins/outs) and flexible records kept here.
 * A save stamps the slot with the server's time; a slot already stamped, an unset period or an unknown
 * point is refused (status "0" + msg, the shape KQRspResultSaveEvt reads).
 */
public final class KaoqinArea {

    /** rg_type 1..6 -> the kqresult key of its stamp. */
    private static final String[] SLOTS = {"f_on_rg", "f_off_rg", "s_on_rg", "s_off_rg", "t_on_rg", "t_off_rg"};
    private static final String[] TIMES = {"first_on_time", "first_off_time", "second_on_time", "second_off_time",
            "third_on_time", "third_off_time"};
    private static final Map<BackendServer, KaoqinArea> AREAS = new WeakHashMap<BackendServer, KaoqinArea>();

    private final JSONObject settings;
    /** Day records by user id + "|" + date: rg_id and the six stamps. */
    private final Map<String, Map<String, String>> days = new HashMap<String, Map<String, String>>();
    /** Every accepted save's form, in order. */
    private final List<Map<String, String>> saves = new ArrayList<Map<String, String>>();
    /** Flexible records by user id + "|" + date: {rg_type, rg_time, addr (the latlon when no address came), latlon, accuracy}. */
    private final Map<String, JSONArray> flexible = new HashMap<String, JSONArray>();
    private int nextId = 9001;

    private KaoqinArea(JSONObject settings) {
        this.settings = settings;
    }

    /** The forms of the attendance saves this server accepted, oldest first. */
    public static List<Map<String, String>> saves(BackendServer server) {
        KaoqinArea area;
        synchronized (AREAS) {
            area = AREAS.get(server);
        }
        synchronized (area) {
            return new ArrayList<Map<String, String>>(area.saves);
        }
    }

    static void register(BackendServer server) throws IOException {
        final KaoqinArea area = new KaoqinArea(readJson("/backend/kaoqin.json"));
        synchronized (AREAS) {
            AREAS.put(server, area);
        }
        server.on("/app/attendance/client/param.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                return area.param(call);
            }
        });
        server.on("/app/attendance/client/save.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                try {
                    return area.save(call);
                } catch (BackendState.Refused e) {
                    return new JSONObject().put("status", "0").put("msg", e.getMessage()).toString();
                }
            }
        });
        server.on("/app/attendance/client/time.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                call.user();
                JSONObject data = new JSONObject().put("time", now("yyyy-MM-dd HH:mm:ss"));
                return new JSONObject().put("code", "1").put("data", data).toString();
            }
        });
        server.on("/app/attendance/client/tgparam.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                JSONArray records = area.flexibleOf(call.user().getString("id"));
                synchronized (area) {
                    JSONObject data = new JSONObject().put("records", new JSONArray(records.toString()));
                    return new JSONObject().put("code", "1").put("message", "").put("data", data).toString();
                }
            }
        });
        server.on("/app/attendance/client/tgsave.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                try {
                    return area.flexibleSave(call);
                } catch (BackendState.Refused e) {
                    return new JSONObject().put("status", "0").put("msg", e.getMessage()).toString();
                }
            }
        });
    }

    private JSONObject settingsOf(JSONObject user) throws BackendState.Refused {
        JSONObject s = settings.optJSONObject(user.optString("tenant"));
        if (s == null) {
            throw new BackendState.Refused("贵公司未设置考勤规则");
        }
        return s;
    }

    private synchronized Map<String, String> dayOf(String userId) {
        String key = userId + "|" + now("yyyy-MM-dd");
        Map<String, String> day = days.get(key);
        if (day == null) {
            day = new HashMap<String, String>();
            day.put("rg_id", "");
            for (String slot : SLOTS) {
                day.put(slot, "");
            }
            days.put(key, day);
        }
        return day;
    }

    private String param(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject s = settingsOf(user);
        JSONObject kqparam = new JSONObject();
        for (String t : TIMES) {
            kqparam.put(t, s.optString(t));
        }
        kqparam.put("isphoto", s.optString("isphoto", "0"));
        kqparam.put("points", s.optJSONArray("points") == null ? new JSONArray() : s.getJSONArray("points"));
        kqparam.put("url", UploadArea.url(call));
        kqparam.put("tenantId", call.state.tenantOf(user).optString("id"));
        kqparam.put("uploadHandler", "kaoqin");
        kqparam.put("uploadDir", "kaoqin/" + user.getString("id"));
        JSONObject kqresult = new JSONObject();
        Map<String, String> day = dayOf(user.getString("id"));
        synchronized (this) {
            kqresult.put("rg_id", day.get("rg_id"));
            for (String slot : SLOTS) {
                kqresult.put(slot, day.get(slot));
            }
        }
        JSONObject data = new JSONObject().put("kqparam", kqparam).put("kqresult", kqresult);
        return new JSONObject().put("code", "1").put("message", "").put("data", data).toString();
    }

    private String save(Call call) throws Exception {
        JSONObject user = call.user();
        JSONObject s = settingsOf(user);
        int type;
        try {
            type = Integer.parseInt(call.param("rg_type"));
        } catch (NumberFormatException e) {
            type = 0;
        }
        if (type < 1 || type > 6) {
            throw new BackendState.Refused("打卡类型错误");
        }
        if (s.optString(TIMES[type - 1]).length() <= 3) {
            throw new BackendState.Refused("该时段未设置考勤");
        }
        String pointId = call.param("point_id");
        if (pointId.length() > 0 && BackendState.find(listOf(s.optJSONArray("points")), "id", pointId) == null) {
            throw new BackendState.Refused("考勤地点不存在");
        }
        Map<String, String> day = dayOf(user.getString("id"));
        synchronized (this) {
            if (day.get(SLOTS[type - 1]).length() > 0) {
                throw new BackendState.Refused("该时段已打卡");
            }
            if (day.get("rg_id").length() == 0) {
                day.put("rg_id", String.valueOf(nextId++));
            }
            day.put(SLOTS[type - 1], now("HH:mm:ss"));
            saves.add(new LinkedHashMap<String, String>(call.params));
            return new JSONObject().put("status", "1").put("msg", "").put("rg_id", day.get("rg_id")).toString();
        }
    }

    private synchronized JSONArray flexibleOf(String userId) {
        String key = userId + "|" + now("yyyy-MM-dd");
        if (!flexible.containsKey(key)) {
            flexible.put(key, new JSONArray());
        }
        return flexible.get(key);
    }

    /** Check-in (1) and check-out (2) alternate, starting with a check-in; the time is the one the app got from time.action. */
    private String flexibleSave(Call call) throws Exception {
        JSONObject user = call.user();
        String type = call.param("rg_type");
        if (!"1".equals(type) && !"2".equals(type)) {
            throw new BackendState.Refused("打卡类型错误");
        }
        JSONArray records = flexibleOf(user.getString("id"));
        synchronized (this) {
            String last = records.length() == 0 ? "2" : records.getJSONObject(records.length() - 1).getString("rg_type");
            if (last.equals(type)) {
                throw new BackendState.Refused("1".equals(type) ? "已签到，请先签退" : "请先签到");
            }
            String time = call.param("rg_time");
            if (!time.startsWith(now("yyyy-MM-dd")) || time.length() != 19) {
                time = now("yyyy-MM-dd HH:mm:ss");
            }
            String addr = call.param("addr").length() > 0 ? call.param("addr") : call.param("latlon");
            records.put(new JSONObject().put("rg_type", type).put("rg_time", time).put("addr", addr)
                    .put("latlon", call.param("latlon")).put("accuracy", call.param("accuracy")));
            return new JSONObject().put("status", "1").put("msg", "").put("rg_id", user.getString("id") + "-" + records.length())
                    .toString();
        }
    }

    private static List<JSONObject> listOf(JSONArray arr) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (int i = 0; arr != null && i < arr.length(); i++) {
            list.add(arr.getJSONObject(i));
        }
        return list;
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /** A JSON object from the class path. */
    static JSONObject readJson(String resource) throws IOException {
        InputStream in = KaoqinArea.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IOException(resource + " not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new JSONObject(new String(out.toByteArray(), "UTF-8"));
        } catch (org.json.JSONException e) {
            throw new IOException("bad " + resource + ": " + e.getMessage(), e);
        } finally {
            in.close();
        }
    }
}
