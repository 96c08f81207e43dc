// Stands in for the business backend: company notices (/app/bbs/...): list, search, read status, attachments, pages.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Notices seeded from /backend/notes.json, per server instance. Read status is kept per user; the list
 * answers {"status","total","rows","delList"} in the shape NotesRspGetDataListEvt parses.
 */
final class NotesArea {

    private final List<JSONObject> notes = new ArrayList<JSONObject>();

    private NotesArea() throws Exception {
        InputStream in = NotesArea.class.getResourceAsStream("/backend/notes.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        in.close();
        JSONArray arr = new JSONObject(new String(out.toByteArray(), "UTF-8")).getJSONArray("notes");
        for (int i = 0; i < arr.length(); i++) {
            notes.add(arr.getJSONObject(i));
        }
    }

    static void register(final BackendServer server) throws java.io.IOException {
        final NotesArea area;
        try {
            area = new NotesArea();
        } catch (Exception e) {
            throw new java.io.IOException("bad notes seed: " + e.getMessage(), e);
        }
        server.on("/app/bbs/client/getDataList.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                try {
                    return area.list(call, call.user().getString("id"));
                } catch (BackendState.Refused e) {
                    return failure(e.getMessage());
                }
            }
        });
        server.on("/app/bbs/client/getAccessoryList.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                try {
                    call.user();
                    return area.accessories(call, area.note(call.param("id")));
                } catch (BackendState.Refused e) {
                    return failure(e.getMessage());
                }
            }
        });
        server.on("/app/bbs/client/setReadStatus.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                try {
                    String userId = call.user().getString("id");
                    JSONObject note = area.note(call.param("id"));
                    synchronized (area) {
                        if (!readBy(note, userId)) {
                            note.getJSONArray("readBy").put(userId);
                        }
                    }
                    return new JSONObject().put("status", "1").put("message", "").toString();
                } catch (BackendState.Refused e) {
                    return failure(e.getMessage());
                }
            }
        });
        // Attachment downloads: /app/bbs/client/download/<note id>/<file id> (a plain GET, no login header).
        server.on("/app/bbs/client/download/", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                String[] parts = call.path.split("/");
                JSONObject file = null;
                try {
                    file = parts.length == 7 ? area.file(area.note(parts[5]), parts[6]) : null;
                } catch (BackendState.Refused e) {
                    file = null;
                }
                if (file == null) {
                    call.status = 404;
                    return "";
                }
                call.contentType = "application/octet-stream";
                call.raw = file.getString("content").getBytes("UTF-8");
                return null;
            }
        });
        // Web pages: the notice (detail.action?bbsId=) and who has read it (findRead.action?bbsId=).
        server.on("/app/bbs/v2/web/", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                call.contentType = "text/html; charset=UTF-8";
                JSONObject note;
                try {
                    call.user();
                    note = area.note(call.param("bbsId"));
                } catch (BackendState.Refused e) {
                    return "<html><body><p>" + e.getMessage() + "</p></body></html>";
                }
                StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"/></head><body>");
                if (call.path.endsWith("/findRead.action")) {
                    sb.append("<h3>已读人员</h3><ul>");
                    JSONArray readers = note.getJSONArray("readBy");
                    for (int i = 0; i < readers.length(); i++) {
                        JSONObject emp = call.state.employee(readers.getString(i));
                        sb.append("<li>").append(emp == null ? readers.getString(i) : emp.optString("name")).append("</li>");
                    }
                    sb.append("</ul>");
                } else {
                    sb.append("<h3>").append(note.getString("title")).append("</h3><p>")
                            .append(note.getString("manager")).append(" ").append(note.getString("time"))
                            .append("</p><p>").append(note.getString("body")).append("</p><a href=\"")
                            .append("/app/bbs/v2/web/findRead.action?bbsId=").append(note.getString("id"))
                            .append("\">已读人员</a>");
                }
                return sb.append("</body></html>").toString();
            }
        });
    }

    static String failure(String message) throws Exception {
        return new JSONObject().put("status", "0").put("message", message).toString();
    }

    private static boolean readBy(JSONObject note, String userId) throws Exception {
        JSONArray readers = note.getJSONArray("readBy");
        for (int i = 0; i < readers.length(); i++) {
            if (userId.equals(readers.getString(i))) {
                return true;
            }
        }
        return false;
    }

    private synchronized JSONObject note(String id) throws BackendState.Refused {
        JSONObject note = BackendState.find(notes, "id", id);
        if (note == null) {
            throw new BackendState.Refused("公告不存在或已删除");
        }
        return note;
    }

    private JSONObject file(JSONObject note, String fileId) throws Exception {
        JSONArray files = note.getJSONArray("files");
        for (int i = 0; i < files.length(); i++) {
            if (fileId.equals(files.getJSONObject(i).getString("id"))) {
                return files.getJSONObject(i);
            }
        }
        return null;
    }

    /**
     * condition.likeCondition: notices whose title or summary holds the word. Otherwise paging by
     * modifytime: isRefresh=true gives those newer than startTime (all when empty), false those older;
     * newest first, at most condition.limit rows.
     */
    private synchronized String list(Call call, String userId) throws Exception {
        String like = call.param("condition.likeCondition");
        boolean search = call.params.containsKey("condition.likeCondition");
        boolean refresh = "true".equals(call.param("condition.isRefresh"));
        String start = call.param("condition.startTime");
        int limit = call.param("condition.limit").length() == 0 ? Integer.MAX_VALUE
                : Integer.parseInt(call.param("condition.limit"));
        if (search && like.trim().length() == 0) {
            return failure("请输入查询内容");
        }
        JSONArray rows = new JSONArray();
        for (JSONObject note : notes) {
            String modified = note.getString("modifytime");
            boolean match = search
                    ? note.getString("title").contains(like) || note.getString("summary").contains(like)
                    : refresh ? start.length() == 0 || modified.compareTo(start) > 0
                            : start.length() > 0 && modified.compareTo(start) < 0;
            if (match && rows.length() < limit) {
                rows.put(row(call, note, userId));
            }
        }
        return new JSONObject().put("status", "1").put("total", rows.length()).put("rows", rows)
                .put("delList", new JSONArray()).toString();
    }

    private JSONObject row(Call call, JSONObject note, String userId) throws Exception {
        JSONObject row = new JSONObject();
        row.put("id", note.getString("id"));
        row.put("time", note.getString("time"));
        row.put("modifytime", note.getString("modifytime"));
        row.put("type", note.getString("type"));
        row.put("manager", note.getString("manager"));
        row.put("title", note.getString("title"));
        row.put("imgurl", "");
        row.put("detailurl", "/app/bbs/v2/web/detail.action?bbsId=" + note.getString("id"));
        row.put("notes", java.util.Base64.getEncoder().encodeToString(note.getString("summary").getBytes("UTF-8")));
        row.put("status", readBy(note, userId));
        row.put("topstatus", note.optBoolean("topstatus"));
        row.put("files", note.getJSONArray("files").length());
        return row;
    }

    private String accessories(Call call, JSONObject note) throws Exception {
        JSONArray rows = new JSONArray();
        JSONArray files = note.getJSONArray("files");
        for (int i = 0; i < files.length(); i++) {
            JSONObject f = files.getJSONObject(i);
            rows.put(new JSONObject().put("id", f.getString("id")).put("name", f.getString("name"))
                    .put("size", f.getString("content").getBytes("UTF-8").length)
                    .put("downloadUrl", call.server.baseUrl() + "/app/bbs/client/download/" + note.getString("id")
                            + "/" + f.getString("id")));
        }
        return new JSONObject().put("status", "1").put("total", rows.length()).put("rows", rows).toString();
    }
}
