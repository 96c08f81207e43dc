// Stands in for the business backend: the upload host that takes the photos and files the app's upload queue sends.
package backend;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * POST /upload: one file of the upload service (multipart: file, filename, uploadDir, ...), kept by the user's
 * tenant, uploadDir and file name; GET /upload/&lt;tenant&gt;/&lt;uploadDir&gt;/&lt;filename&gt; serves it back.
 * The login answer's upload_url and the areas' upload addresses point here ({@link #url}); the face picture
 * goes to upload_url + /client/updateFace.action (LoginArea).
 */
final class UploadArea {

    private final Map<String, byte[]> files = new HashMap<String, byte[]>();

    /** The upload address handed to the app. */
    static String url(Call call) {
        return call.server.baseUrl() + "/upload";
    }

    static void register(BackendServer server) {
        final UploadArea area = new UploadArea();
        server.on("/upload", call -> area.store(call));
        server.on("/upload/", call -> area.fetch(call));
    }

    private String store(Call call) throws Exception {
        JSONObject user = call.user();
        byte[] file = call.part("file");
        byte[] name = call.part("filename");
        byte[] dir = call.part("uploadDir");
        if (file == null || name == null || dir == null) {
            return BackendServer.refusal("没有收到文件");
        }
        String key = call.state.tenantOf(user).optString("id") + "/" + new String(dir, "UTF-8") + "/"
                + new String(name, "UTF-8");
        synchronized (this) {
            files.put(key, file);
        }
        return BackendServer.ok();
    }

    private String fetch(Call call) throws Exception {
        synchronized (this) {
            call.raw = files.get(call.path.substring("/upload/".length()));
        }
        if (call.raw == null) {
            call.status = 404;
            return "not found: " + call.path;
        }
        call.contentType = "image/jpeg";
        return null;
    }
}
