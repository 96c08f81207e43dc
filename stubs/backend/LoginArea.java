// Stands in for the business backend: login, menus and account paths of the client (/client/...).
package backend;

import com.welmerex.custom.login.util.DesUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Login (clientAuth), menu use, security-software report, location state, face upload, face pictures and client downloads. */
final class LoginArea {

    private LoginArea() {}

    static void register(BackendServer server) {
        server.on("/client/clientAuth.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                return clientAuth(call);
            }
        });
        server.on("/client/reportSoftware.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                return reportSoftware(call);
            }
        });
        server.on("/client/sendMenuId.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                JSONObject user = call.user();
                synchronized (call.state) {
                    String id = user.getString("id");
                    if (!call.state.menuUses.containsKey(id)) {
                        call.state.menuUses.put(id, new ArrayList<String>());
                    }
                    call.state.menuUses.get(id).add(call.param("menuId"));
                }
                return BackendServer.ok();
            }
        });
        server.on("/app/location/locationset/locationset_updateStatus.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                JSONObject user = call.user();
                Map<String, String> status = new HashMap<String, String>();
                for (String key : new String[] {"gpsOpen", "netOpen", "autoStart"}) {
                    status.put(key, call.param(key));
                }
                synchronized (call.state) {
                    call.state.locStatus.put(user.getString("id"), status);
                }
                return BackendServer.ok();
            }
        });
        server.on("/upload/client/updateFace.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                JSONObject user = call.user();
                byte[] face = call.part("imgUpload");
                if (face == null || face.length == 0) {
                    return BackendServer.refusal("没有收到头像图片");
                }
                synchronized (call.state) {
                    call.state.faces.put(user.getString("id"), face);
                }
                call.state.changed("emp");
                return BackendServer.ok();
            }
        });
        // Client and app-package files: the download addresses of the login answer.
        server.on("/download/", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                synchronized (call.state) {
                    call.raw = call.state.downloads.get(call.path);
                }
                call.status = call.raw == null ? 404 : 200;
                call.contentType = "application/octet-stream";
                return "";
            }
        });
        // Face pictures: <images_url>/<tenantid>/<userid>/face/<userid>.jpg
        server.on("/images/", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                String[] parts = call.path.split("/");
                byte[] face = null;
                if (parts.length == 6 && parts[4].equals("face") && parts[5].equals(parts[3] + ".jpg")) {
                    synchronized (call.state) {
                        face = call.state.faces.get(parts[3]);
                    }
                }
                if (face == null) {
                    call.status = 404;
                    return "";
                }
                call.contentType = "image/jpeg";
                call.raw = face;
                return null;
            }
        });
    }

    /** The login answer, in the shape RspGetCustomLoginEvt parses (baseinfo, version, sessionparm, short, menus as JSON text). */
    static String clientAuth(Call call) throws Exception {
        BackendState st = call.state;
        String password;
        try {
            password = new DesUtils().decrypt(call.param("info.password"));
        } catch (Exception e) {
            throw new BackendState.Refused("用户名或密码错误");
        }
        JSONObject user = st.authenticate(call.param("info.tenantCode"), call.param("info.userCode"), password);
        JSONObject tenant = st.tenantOf(user);
        JSONObject emp = st.employee(user.getString("id"));
        String userId = user.getString("id");
        String base = call.server.baseUrl();
        String imagesUrl = base + "/images";

        String menus;
        String shortcuts;
        boolean hasFace;
        synchronized (st) {
            menus = st.menus.toString();
            shortcuts = st.shortcuts.toString();
            hasFace = st.faces.containsKey(userId);
        }
        String md5 = md5(menus + shortcuts);
        String clientMd5 = call.param("info.md5");

        JSONObject baseinfo = new JSONObject();
        baseinfo.put("code", user.getString("code"));
        baseinfo.put("name", emp.optString("name"));
        baseinfo.put("sex", emp.optString("sex"));
        baseinfo.put("email", emp.optString("email"));
        baseinfo.put("mobile", emp.optString("mobile"));
        baseinfo.put("pic", hasFace ? faceUrl(imagesUrl, tenant.getString("id"), userId) : "");
        baseinfo.put("tenantName", tenant.optString("name"));
        baseinfo.put("mobileBind", user.optBoolean("mobileBind", false));

        // The current versions; a download address only where the app's version is older.
        JSONObject version = new JSONObject();
        synchronized (st) {
            JSONObject v = st.version;
            version.put("clientversion", v.optString("client"));
            version.put("clienturl", newer(v, "client", call.param("info.clientVer")) ? base + v.optString("clientUrl") : "");
            version.put("isforce", v.optBoolean("force") ? "1" : "0");
            version.put("msg", v.optString("msg"));
            version.put("appversion", v.optString("app"));
            version.put("appurl", newer(v, "app", call.param("info.appVer")) ? base + v.optString("appUrl") : "");
            version.put("isinc", v.optBoolean("inc") ? "1" : "0");
        }

        JSONObject session = new JSONObject(tenant.optJSONObject("session") != null
                ? tenant.getJSONObject("session").toString() : "{}");
        session.put("userid", userId);

        JSONObject rsp = new JSONObject();
        rsp.put("code", clientMd5.length() == 0 || !clientMd5.equals(md5) ? "2" : "1");
        rsp.put("message", "");
        rsp.put("first", user.optBoolean("first", false) ? "1" : "0");
        rsp.put("pnsurl", "");
        rsp.put("name", emp.optString("name"));
        rsp.put("tenantid", tenant.getString("id"));
        rsp.put("images_url", imagesUrl);
        rsp.put("upload_url", UploadArea.url(call));
        rsp.put("noticemsg", "");
        rsp.put("md5", md5);
        rsp.put("task", user.optString("task"));
        rsp.put("taskinfo", user.optString("taskinfo"));
        rsp.put("baseinfo", baseinfo.toString());
        rsp.put("version", version.toString());
        rsp.put("sessionparm", session.toString());
        rsp.put("short", shortcuts);
        rsp.put("menus", menus);
        rsp.put("blogall", tenant.optString("blogAll", "1"));
        rsp.put("cm_trade_type", tenant.optString("cmTradeType"));
        return rsp.toString();
    }

    /** info = DES(JSON [{name,version,package}]) or "" (none found); the user comes from the User-Agent. */
    static String reportSoftware(Call call) throws Exception {
        String agent = call.header("User-Agent");
        String userId = agent != null && agent.startsWith("waiqin_android_") ? agent.substring(15) : "";
        String info = call.param("info");
        JSONArray list;
        try {
            list = info.length() == 0 ? new JSONArray() : new JSONArray(new DesUtils().decrypt(info));
        } catch (Exception e) {
            call.status = 400;
            return BackendServer.refusal("info 无法解密");
        }
        synchronized (call.state) {
            call.state.software.put(userId, list);
        }
        return BackendServer.ok();
    }

    /** Whether the server's version of the key is newer than the app's, compared as the app compares them. */
    private static boolean newer(JSONObject version, String key, String appVersion) {
        return version.optString(key).compareToIgnoreCase(appVersion) > 0;
    }

    static String faceUrl(String imagesUrl, String tenantId, String userId) {
        return imagesUrl + "/" + tenantId + "/" + userId + "/face/" + userId + ".jpg";
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
