// Stands in for the business backend: its in-memory data, seeded from /backend/seed.json.
package backend;

import com.welmerex.custom.login.util.DesUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in backend's data. Records are the seed's JSON objects; areas read and change them and
 * call {@link #changed} for the offline data sets (dept, emp, cm, cmtype, cmdist, cmrelation) they touch.
 */
public final class BackendState {

    /** A request the backend refuses: answered with code "0" and this message. */
    public static final class Refused extends Exception {
        public Refused(String message) {
            super(message);
        }
    }

    public final List<JSONObject> tenants;
    public final List<JSONObject> users;
    public final List<JSONObject> departments;
    public final List<JSONObject> employees;
    public final List<JSONObject> customerTypes;
    public final List<JSONObject> districts;
    public final List<JSONObject> customers;
    public final List<JSONObject> customerRelations;
    public final JSONArray menus;
    public final JSONArray shortcuts;
    /** The current client and app-package versions, their download paths here, force/inc flags and the note. */
    public final JSONObject version;

    /** Face pictures by employee (= user) id. */
    public final Map<String, byte[]> faces = new HashMap<String, byte[]>();
    /** Menu ids each user opened, by user id. */
    public final Map<String, List<String>> menuUses = new HashMap<String, List<String>>();
    /** Last reported security software list ([{name,version,package}]), by user id. */
    public final Map<String, JSONArray> software = new HashMap<String, JSONArray>();
    /** Last reported location state (gpsOpen, netOpen, autoStart), by user id. */
    public final Map<String, Map<String, String>> locStatus = new HashMap<String, Map<String, String>>();
    /** Last reported status of each push message (1 = received), by user id, then message id. */
    public final Map<String, Map<String, String>> pushStatus = new HashMap<String, Map<String, String>>();
    /** The SMS code last 'sent' to each mobile (registration, recovery, binding), by mobile. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    /** How many SMS codes each mobile was sent. */
    public final Map<String, Integer> smsCounts = new HashMap<String, Integer>();
    /** Feedback received: {userId, content, time}. */
    public final List<JSONObject> advice = new ArrayList<JSONObject>();
    /** The tracker's positions, seeded and reported (TrackerArea's points). */
    public final List<JSONObject> positions = new ArrayList<JSONObject>();
    /** The last uploaded log file, by user id. */
    public final Map<String, byte[]> logs = new HashMap<String, byte[]>();
    /** Files served for download, by path (e.g. /download/client.apk). */
    public final Map<String, byte[]> downloads = new HashMap<String, byte[]>();

    private final Map<String, Long> versions = new HashMap<String, Long>();
    private final Map<String, String> showTimes = new HashMap<String, String>();

    private BackendState(JSONObject seed) throws Exception {
        tenants = list(seed, "tenants");
        users = list(seed, "users");
        departments = list(seed, "departments");
        employees = list(seed, "employees");
        customerTypes = list(seed, "customerTypes");
        districts = list(seed, "districts");
        customers = list(seed, "customers");
        customerRelations = list(seed, "customerRelations");
        menus = seed.getJSONArray("menus");
        shortcuts = seed.getJSONArray("shortcuts");
        version = seed.getJSONObject("version");
        for (String set : new String[] {"dept", "emp", "cm", "cmtype", "cmdist", "cmrelation"}) {
            changed(set);
        }
    }

    static BackendState load() throws IOException {
        InputStream in = BackendState.class.getResourceAsStream("/backend/seed.json");
        if (in == null) {
            throw new IOException("backend/seed.json not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new BackendState(new JSONObject(new String(out.toByteArray(), "UTF-8")));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad seed: " + e.getMessage(), e);
        } finally {
            in.close();
        }
    }

    private static List<JSONObject> list(JSONObject seed, String key) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray arr = seed.optJSONArray(key);
        for (int i = 0; arr != null && i < arr.length(); i++) {
            list.add(arr.getJSONObject(i));
        }
        return list;
    }

    /** The record of the list whose field equals value, or null. */
    public static JSONObject find(List<JSONObject> list, String field, String value) {
        for (JSONObject o : list) {
            if (value != null && value.equals(o.optString(field, null))) {
                return o;
            }
        }
        return null;
    }

    /** Marks an offline data set as changed: a new version and show time. */
    public synchronized void changed(String set) {
        Long old = versions.get(set);
        long now = System.currentTimeMillis();
        versions.put(set, old == null || now > old ? now : old + 1);
        showTimes.put(set, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
    }

    public synchronized String version(String set) {
        return String.valueOf(versions.get(set));
    }

    public synchronized String showTime(String set) {
        return showTimes.get(set);
    }

    public JSONObject employee(String id) {
        return find(employees, "id", id);
    }

    public JSONObject tenantOf(JSONObject user) {
        return find(tenants, "code", user.optString("tenant"));
    }

    /**
     * The user the credentials name. An empty tenant code logs in by mobile or email.
     * Refused for an unknown tenant or user, a wrong password, or a disabled tenant or user.
     */
    public synchronized JSONObject authenticate(String tenantCode, String userCode, String password) throws Refused {
        JSONObject user = null;
        if (tenantCode == null || tenantCode.length() == 0) {
            for (JSONObject u : users) {
                JSONObject emp = employee(u.optString("id"));
                if (emp != null && userCode != null && userCode.length() > 0
                        && (userCode.equals(emp.optString("mobile")) || userCode.equals(emp.optString("email")))) {
                    user = u;
                }
            }
        } else {
            if (find(tenants, "code", tenantCode) == null) {
                throw new Refused("企业账号不存在");
            }
            for (JSONObject u : users) {
                if (tenantCode.equals(u.optString("tenant")) && u.optString("code").equals(userCode)) {
                    user = u;
                }
            }
        }
        if (user == null || !user.optString("password").equals(password)) {
            throw new Refused("用户名或密码错误");
        }
        if (!tenantOf(user).optBoolean("enabled", true)) {
            throw new Refused("企业账号已停用，请联系管理员");
        }
        if (!user.optBoolean("enabled", true)) {
            throw new Refused("该用户已被停用，请联系管理员");
        }
        return user;
    }

    /** The user of an auth-code token: DES("tenant|user|password") as the app makes it. */
    public JSONObject userByToken(String token) throws Refused {
        String[] parts;
        try {
            parts = new DesUtils().decrypt(token).split("\\|", -1);
        } catch (Exception e) {
            throw new Refused("登录信息无效，请重新登录");
        }
        if (parts.length != 3) {
            throw new Refused("登录信息无效，请重新登录");
        }
        return authenticate(parts[0], parts[1], parts[2]);
    }
}
