// Stands in for the business backend: the daily-report paths (/app/blog/v6/<cmd>.action), seeded from /backend/daily.json.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reports, shares and visits ("infos") and their comments. Each request carries one form field
 * {@code data} = the request JSON, percent-encoded. An info concerns a user when the user posted it,
 * is the poster's superior, is named in it as "@name" or "@department", or it is copied to the company
 * (copyto "0") or to the user's department (copyto "1"). Lists are newest first, 20 a page.
 */
public final class DailyArea {

    private static final int PAGE = 20;
    private static final int STAT_PAGE = 10;
    private static final Map<BackendServer, DailyArea> AREAS = new WeakHashMap<BackendServer, DailyArea>();

    private final BackendState st;
    private final List<JSONObject> infos;
    private final List<JSONObject> comments;
    private final List<JSONObject> positions;
    private int nextId = 1000;

    private DailyArea(BackendState st, JSONObject seed) throws Exception {
        this.st = st;
        infos = list(seed, "infos");
        comments = list(seed, "comments");
        positions = list(seed, "positions");
        for (JSONObject o : infos) {
            o.put("published_time", daysAgo(o.optString("published_time")));
        }
        for (JSONObject o : comments) {
            o.put("comment_time", daysAgo(o.optString("comment_time")));
        }
    }

    /** "-Nd HH:mm:ss" = that time N days ago; other times stay. */
    private static String daysAgo(String time) {
        if (!time.startsWith("-")) {
            return time;
        }
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(time.substring(1, time.indexOf('d'))));
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + time.substring(time.indexOf(' '));
    }

    /** The daily-report data of a running server (the web console's side: deleting infos and comments). */
    public static synchronized DailyArea of(BackendServer server) {
        return AREAS.get(server);
    }

    /** Deletes an info (as the web console does); lists stop showing it and the app is told of it. */
    public synchronized void deleteInfo(String id) throws Exception {
        JSONObject info = BackendState.find(infos, "id", id);
        if (info != null) {
            info.put("deleted", true);
        }
    }

    public synchronized void deleteComment(String id) throws Exception {
        JSONObject c = BackendState.find(comments, "id", id);
        if (c != null) {
            c.put("deleted", true);
        }
    }

    static void register(BackendServer server) throws IOException {
        try {
            registerAll(server);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("bad daily seed: " + e.getMessage(), e);
        }
    }

    private static void registerAll(BackendServer server) throws Exception {
        InputStream in = DailyArea.class.getResourceAsStream("/backend/daily.json");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1;) {
            out.write(buf, 0, n);
        }
        in.close();
        final DailyArea area = new DailyArea(server.state, new JSONObject(new String(out.toByteArray(), "UTF-8")));
        synchronized (DailyArea.class) {
            AREAS.put(server, area);
        }
        for (final String cmd : new String[] {"getUpdateStatus", "getMainListUpdate", "getCommentListUpdate",
                "getInfoDetail", "postCommentInfo", "postNewInfo", "getPersionalDetail", "getPersionalInfoListUpdate",
                "getStatisticsList", "getPersionalStaticsList", "getCommentInfo", "searchBlog", "getPositionList"}) {
            server.on("/app/blog/v6/" + cmd + ".action", new BackendServer.Handler() {
                public String handle(Call call) throws Exception {
                    JSONObject user = call.user();
                    JSONObject req = new JSONObject(call.param("data"));
                    synchronized (area) {
                        return area.answer(cmd, call, area.st.employee(user.optString("id")), req).toString();
                    }
                }
            });
        }
    }

    private Object answer(String cmd, Call call, JSONObject me, JSONObject req) throws Exception {
        if ("getUpdateStatus".equals(cmd)) {
            return new JSONObject()
                    .put("home", newer(home(me), req.optString("home_latest_time")) ? "1" : "0")
                    .put("mention", newer(atme(me), req.optString("atme_latest_time")) ? "1" : "0")
                    .put("comment", newerComments(received(me), req.optString("comment_latest_time")) ? "1" : "0");
        } else if ("getMainListUpdate".equals(cmd)) {
            List<JSONObject> list = "2".equals(req.optString("list_type")) ? atme(me) : home(me);
            return items(call, page(list, req.optString("time"), req.optString("direction"), "published_time"));
        } else if ("getCommentListUpdate".equals(cmd)) {
            List<JSONObject> list = "2".equals(req.optString("comment_type")) ? sent(me) : received(me);
            return commentArray(call, page(list, req.optString("time"), req.optString("direction"), "comment_time"));
        } else if ("getPersionalInfoListUpdate".equals(cmd)) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject i : home(me)) {
                if (i.optString("promulgator").equals(req.optString("user_id"))) {
                    list.add(i);
                }
            }
            return items(call, page(list, req.optString("time"), req.optString("direction"), "published_time"));
        } else if ("getInfoDetail".equals(cmd)) {
            JSONObject info = visible(me, req.optString("info_id"));
            if (info == null) {
                return new JSONObject().put("status", "0");
            }
            JSONArray fresh = new JSONArray();
            JSONArray gone = new JSONArray();
            for (JSONObject c : commentsOf(info.optString("id"), true)) {
                if (c.optBoolean("deleted")) {
                    gone.put(c.optString("id"));
                } else if (c.optString("comment_time").compareTo(req.optString("latest_time")) > 0) {
                    fresh.put(comment(call, c));
                }
            }
            return new JSONObject().put("status", "1").put("maininfo", item(call, info))
                    .put("del_comment_ids", gone).put("comments", fresh);
        } else if ("getCommentInfo".equals(cmd)) {
            return commentInfo(call, me, req.getJSONArray("infos"));
        } else if ("postCommentInfo".equals(cmd)) {
            return postComment(me, req);
        } else if ("postNewInfo".equals(cmd)) {
            return postInfo(call, me, req);
        } else if ("getPersionalDetail".equals(cmd)) {
            JSONObject emp = st.employee(req.optString("user_id"));
            if (emp == null) {
                throw new BackendState.Refused("人员不存在");
            }
            JSONObject dept = BackendState.find(st.departments, "id", emp.optString("deptId"));
            return new JSONObject().put("username", emp.optString("name"))
                    .put("dept_name", dept == null ? "" : dept.optString("name"))
                    .put("position_name", emp.optString("job")).put("mobile", emp.optString("mobile"))
                    .put("tel", emp.optString("tel"));
        } else if ("getStatisticsList".equals(cmd)) {
            return statistics(me, req);
        } else if ("getPersionalStaticsList".equals(cmd)) {
            String from = req.optString("date");
            String to = "2".equals(req.optString("type")) ? req.optString("end_date") : from;
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject i : reports(req.optString("user_id"), from, to)) {
                if (concerns(me, i)) {
                    list.add(i);
                }
            }
            return items(call, list);
        } else if ("searchBlog".equals(cmd)) {
            return search(call, me, req);
        } else {
            JSONArray arr = new JSONArray();
            for (JSONObject p : positions) {
                if (p.optString("name").contains(req.optString("keyWord"))) {
                    arr.put(p);
                }
            }
            return arr;
        }
    }

    // ---- who sees what

    private boolean concerns(JSONObject me, JSONObject info) throws Exception {
        String uid = me.optString("id");
        JSONObject poster = st.employee(info.optString("promulgator"));
        return !info.optBoolean("deleted")
                && (uid.equals(info.optString("promulgator")) || poster != null && uid.equals(poster.optString("superiorId"))
                || "0".equals(info.optString("copyto")) || mentions(info.optString("content"), me)
                || "1".equals(info.optString("copyto")) && poster != null
                        && poster.optString("deptId").equals(me.optString("deptId")));
    }

    /** Names the person as "@name" or the person's department as "@department". */
    private boolean mentions(String text, JSONObject emp) {
        JSONObject dept = BackendState.find(st.departments, "id", emp.optString("deptId"));
        return text.contains("@" + emp.optString("name")) || dept != null && text.contains("@" + dept.optString("name"));
    }

    private List<JSONObject> home(JSONObject me) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject i : infos) {
            if (concerns(me, i)) {
                list.add(i);
            }
        }
        return sorted(list, "published_time");
    }

    /** Infos naming me, and infos with a comment naming me. */
    private List<JSONObject> atme(JSONObject me) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject i : infos) {
            boolean named = mentions(i.optString("content"), me);
            for (JSONObject c : commentsOf(i.optString("id"), false)) {
                named |= mentions(c.optString("comment_content"), me);
            }
            if (named && !i.optBoolean("deleted")) {
                list.add(i);
            }
        }
        return sorted(list, "published_time");
    }

    /** Comments by others on my infos, replies to my comments and comments naming me. */
    private List<JSONObject> received(JSONObject me) throws Exception {
        String uid = me.optString("id");
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : live()) {
            JSONObject replied = BackendState.find(comments, "id", c.optString("reply_to", null));
            if (!uid.equals(c.optString("commentators"))
                    && (uid.equals(info(c).optString("promulgator")) || mentions(c.optString("comment_content"), me)
                    || replied != null && uid.equals(replied.optString("commentators")))) {
                list.add(c);
            }
        }
        return sorted(list, "comment_time");
    }

    private List<JSONObject> sent(JSONObject me) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : live()) {
            if (me.optString("id").equals(c.optString("commentators"))) {
                list.add(c);
            }
        }
        return sorted(list, "comment_time");
    }

    private List<JSONObject> live() throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : comments) {
            if (!c.optBoolean("deleted") && !info(c).optBoolean("deleted")) {
                list.add(c);
            }
        }
        return list;
    }

    private JSONObject info(JSONObject comment) throws Exception {
        return BackendState.find(infos, "id", comment.optString("info_id"));
    }

    private JSONObject visible(JSONObject me, String id) throws Exception {
        JSONObject info = BackendState.find(infos, "id", id);
        return info != null && concerns(me, info) ? info : null;
    }

    /** The comments of an info, oldest first (deleted ones too when asked). */
    private List<JSONObject> commentsOf(String infoId, boolean withDeleted) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : comments) {
            if (c.optString("info_id").equals(infoId) && (withDeleted || !c.optBoolean("deleted"))) {
                list.add(c);
            }
        }
        Collections.reverse(sorted(list, "comment_time"));
        return list;
    }

    // ---- paging and ordering

    private static List<JSONObject> sorted(List<JSONObject> list, final String key) throws Exception {
        Collections.sort(list, new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                int c = b.optString(key).compareTo(a.optString(key));
                return c != 0 ? c : Long.compare(Long.parseLong(b.optString("id")), Long.parseLong(a.optString("id")));
            }
        });
        return list;
    }

    private static boolean newer(List<JSONObject> list, String time) throws Exception {
        return !list.isEmpty() && list.get(0).optString("published_time").compareTo(time) > 0;
    }

    private static boolean newerComments(List<JSONObject> list, String time) throws Exception {
        return !list.isEmpty() && list.get(0).optString("comment_time").compareTo(time) > 0;
    }

    /** Direction "1": newer than time (the newest page when time is empty); "2": older than time. */
    private static List<JSONObject> page(List<JSONObject> newestFirst, String time, String direction, String key) throws Exception {
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject o : newestFirst) {
            int c = o.optString(key).compareTo(time);
            if ("2".equals(direction) ? time.length() == 0 || c < 0 : c > 0) {
                out.add(o);
            }
        }
        return out.subList(0, Math.min(PAGE, out.size()));
    }

    // ---- writing

    private JSONObject postInfo(Call call, JSONObject me, JSONObject req) throws Exception {
        String content = req.optString("content").trim();
        String type = req.optString("info_type");
        if (content.length() == 0) {
            return new JSONObject().put("status", "0").put("reason", "发布内容不能为空");
        }
        if (!"1".equals(type) && !"2".equals(type)) {
            return new JSONObject().put("status", "0").put("reason", "信息类型错误");
        }
        String id = String.valueOf(nextId++);
        JSONObject info = new JSONObject().put("id", id).put("promulgator", me.optString("id"))
                .put("published_time", now()).put("terminal_type", req.optString("terminal_type"))
                .put("info_type", type).put("copyto", req.optString("copyto")).put("content", content)
                .put("location_a", req.optString("location_a")).put("location", req.optString("location"));
        JSONArray pics = new JSONArray();
        JSONArray sent = req.optJSONArray("pictures");
        for (int i = 0; sent != null && i < sent.length(); i++) {
            String name = sent.getJSONObject(i).optString("picture_name");
            String path = "/images/blog/" + id + "/" + name;
            pics.put(new JSONObject().put("id", id + "_" + i).put("info_id", id).put("picture_path", path)
                    .put("small_picture_path", path.replaceFirst("(\\.[^./]*)?$", "_small$1")));
        }
        info.put("pictures", pics);
        infos.add(info);
        JSONObject rsp = new JSONObject().put("status", "1").put("reason", "").put("maininfo", item(call, info));
        if (pics.length() > 0) {
            rsp.put("upload", new JSONObject().put("url", UploadArea.url(call))
                    .put("tenantId", st.tenantOf(call.user()).optString("id")).put("uploadHandler", "blog")
                    .put("uploadDir", "blog/" + id));
        }
        return rsp;
    }

    /** A comment on an info, or (type "3") a reply to a comment; a score only from the poster's superior. */
    private JSONObject postComment(JSONObject me, JSONObject req) throws Exception {
        String content = req.optString("comment_content").trim();
        String type = req.optString("commented_info_type");
        JSONObject replied = "3".equals(type) ? BackendState.find(comments, "id", req.optString("commented_info_id")) : null;
        JSONObject info = visible(me, replied != null ? replied.optString("info_id") : req.optString("commented_info_id"));
        if (info == null || replied != null && replied.optBoolean("deleted")) {
            return new JSONObject().put("status", "0").put("reason", "该信息已被删除");
        }
        if (content.length() == 0) {
            return new JSONObject().put("status", "0").put("reason", "评论内容不能为空");
        }
        if (req.has("score")) {
            JSONObject poster = st.employee(info.optString("promulgator"));
            if (poster == null || !me.optString("id").equals(poster.optString("superiorId"))) {
                return new JSONObject().put("status", "0").put("reason", "只有直属上级可以评分");
            }
            info.put("score", req.optString("score"));
        }
        JSONObject c = new JSONObject().put("id", String.valueOf(nextId++)).put("info_id", info.optString("id"))
                .put("commentators", me.optString("id")).put("comment_time", commentTime())
                .put("terminal_type", req.optString("terminal_type")).put("commented_info_type", type)
                .put("comment_content", content);
        if (replied != null) {
            c.put("reply_to", replied.optString("id"));
        }
        comments.add(c);
        return new JSONObject().put("status", "1");
    }

    // ---- reading

    private JSONObject commentInfo(Call call, JSONObject me, JSONArray asked) throws Exception {
        JSONArray delInfos = new JSONArray();
        JSONObject scores = new JSONObject();
        JSONObject fresh = new JSONObject();
        JSONObject gone = new JSONObject();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject a = asked.getJSONObject(i);
            String id = a.optString("info_id");
            JSONObject info = visible(me, id);
            if (info == null) {
                delInfos.put(id);
                continue;
            }
            if (info.has("score") && !info.optString("score").equals(a.optString("score"))) {
                scores.put(id, info.optString("score"));
            }
            JSONArray news = new JSONArray();
            JSONArray dels = new JSONArray();
            for (JSONObject c : commentsOf(id, true)) {
                if (c.optBoolean("deleted")) {
                    dels.put(c.optString("id"));
                } else if (c.optString("comment_time").compareTo(a.optString("latest_time")) > 0) {
                    news.put(comment(call, c));
                }
            }
            if (news.length() > 0) {
                fresh.put(id, news);
            }
            if (dels.length() > 0) {
                gone.put(id, dels);
            }
        }
        return new JSONObject().put("del_info_ids", delInfos).put("change_scores", scores).put("comments", fresh)
                .put("del_comments", gone);
    }

    /** Daily reports (info_type "1") of a person whose published day lies in [from, to]. */
    private List<JSONObject> reports(String userId, String from, String to) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject i : infos) {
            String day = i.optString("published_time").substring(0, 10);
            if (!i.optBoolean("deleted") && "1".equals(i.optString("info_type")) && userId.equals(i.optString("promulgator"))
                    && day.compareTo(from) >= 0 && day.compareTo(to) <= 0) {
                list.add(i);
            }
        }
        return sorted(list, "published_time");
    }

    /** Type "1" me, "2" my direct subordinates, else everyone; narrowed by departments, positions, people. */
    private JSONObject statistics(JSONObject me, JSONObject req) throws Exception {
        String uid = me.optString("id");
        String type = req.optString("type");
        List<JSONObject> people = new ArrayList<JSONObject>();
        for (JSONObject e : st.employees) {
            if (("1".equals(type) ? uid.equals(e.optString("id")) : !"2".equals(type) || uid.equals(e.optString("superiorId")))
                    && in(req, "deptIds", e.optString("deptId")) && in(req, "userIds", e.optString("id"))
                    && in(req, "positionIds", positionId(e.optString("position")))) {
                people.add(e);
            }
        }
        int pageNo = Math.max(1, req.optInt("page_number", 1));
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        JSONArray list = new JSONArray();
        for (int p = (pageNo - 1) * STAT_PAGE; p < Math.min(people.size(), pageNo * STAT_PAGE); p++) {
            JSONObject e = people.get(p);
            Calendar cal = Calendar.getInstance();
            cal.setTime(day.parse(req.optString("start_day")));
            Date end = day.parse(req.optString("end_day"));
            JSONArray week = new JSONArray();
            int total = 0;
            for (; !cal.getTime().after(end); cal.add(Calendar.DAY_OF_MONTH, 1)) {
                String d = day.format(cal.getTime());
                int n = reports(e.optString("id"), d, d).size();
                total += n;
                week.put(new JSONObject().put("week", String.valueOf(cal.get(Calendar.DAY_OF_WEEK) - 1)).put("date", d)
                        .put("total", String.valueOf(n)));
            }
            list.put(new JSONObject().put("user_id", e.optString("id")).put("username", e.optString("name"))
                    .put("total", String.valueOf(total)).put("weeklist", week));
        }
        return new JSONObject().put("total_page", (people.size() + STAT_PAGE - 1) / STAT_PAGE).put("list", list);
    }

    private String positionId(String name) throws Exception {
        JSONObject p = BackendState.find(positions, "name", name);
        return p == null ? "" : p.optString("id");
    }

    /** Whether a comma list of the request holds the value (an absent or empty list holds everything). */
    private static boolean in(JSONObject req, String key, String value) throws Exception {
        String ids = req.optString(key);
        return ids.length() == 0 || Arrays.asList(ids.split(",")).contains(value);
    }

    private JSONArray search(Call call, JSONObject me, JSONObject req) throws Exception {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject i : home(me)) {
            JSONObject poster = st.employee(i.optString("promulgator"));
            String day = i.optString("published_time").substring(0, 10);
            if (i.optString("content").contains(req.optString("keyWord"))
                    && in(req, "infoTypes", i.optString("info_type")) && in(req, "promulgatorIds", i.optString("promulgator"))
                    && in(req, "deptIds", poster == null ? "" : poster.optString("deptId"))
                    && in(req, "positionIds", poster == null ? "" : positionId(poster.optString("position")))
                    && (req.optString("startDate").length() == 0 || day.compareTo(req.optString("startDate")) >= 0)
                    && (req.optString("endDate").length() == 0 || day.compareTo(req.optString("endDate")) <= 0)) {
                found.add(i);
            }
        }
        String cursor = "2".equals(req.optString("date_type")) ? req.optString("latest_time") : "";
        return items(call, page(found, cursor, "2", "published_time"));
    }

    // ---- JSON the app reads

    private JSONArray items(Call call, List<JSONObject> list) throws Exception {
        JSONArray arr = new JSONArray();
        for (JSONObject i : list) {
            arr.put(item(call, i));
        }
        return arr;
    }

    private JSONObject item(Call call, JSONObject info) throws Exception {
        JSONObject poster = st.employee(info.optString("promulgator"));
        String face = face(call, info.optString("promulgator"));
        JSONArray pics = new JSONArray();
        JSONArray own = info.optJSONArray("pictures");
        for (int i = 0; i < own.length(); i++) {
            JSONObject p = own.getJSONObject(i);
            pics.put(new JSONObject(p.toString()).put("picture_path", call.server.baseUrl() + p.optString("picture_path"))
                    .put("small_picture_path", call.server.baseUrl() + p.optString("small_picture_path")));
        }
        JSONObject o = new JSONObject().put("id", info.optString("id")).put("promulgator", info.optString("promulgator"))
                .put("promu_name", poster == null ? "" : poster.optString("name")).put("promu_pic_path", face)
                .put("small_promu_pic_path", face).put("promu_pic_upd_time", "")
                .put("published_time", info.optString("published_time")).put("terminal_type", info.optString("terminal_type"))
                .put("content", info.optString("content")).put("info_type", info.optString("info_type"))
                .put("location_a", info.optString("location_a")).put("comment_times", String.valueOf(commentsOf(info.optString("id"), false).size()))
                .put("super_code", poster == null ? "" : poster.optString("superiorId")).put("pictures", pics);
        if (info.has("score")) {
            o.put("score", info.optString("score"));
        }
        return o;
    }

    private JSONArray commentArray(Call call, List<JSONObject> list) throws Exception {
        JSONArray arr = new JSONArray();
        for (JSONObject c : list) {
            arr.put(comment(call, c));
        }
        return arr;
    }

    private JSONObject comment(Call call, JSONObject c) throws Exception {
        JSONObject info = info(c);
        JSONObject by = st.employee(c.optString("commentators"));
        JSONObject replied = BackendState.find(comments, "id", c.optString("reply_to", null));
        JSONObject to = st.employee(replied != null ? replied.optString("commentators") : info.optString("promulgator"));
        return new JSONObject().put("id", c.optString("id")).put("info_id", c.optString("info_id"))
                .put("commentators", c.optString("commentators")).put("commentators_name", by == null ? "" : by.optString("name"))
                .put("small_commentators_pic_path", face(call, c.optString("commentators")))
                .put("commentators_pic_upd_time", "").put("commented_name", to == null ? "" : to.optString("name"))
                .put("commented_info_type", replied != null ? "3" : info.optString("info_type"))
                .put("commented_content", replied != null ? replied.optString("comment_content") : info.optString("content"))
                .put("comment_content", c.optString("comment_content")).put("comment_time", c.optString("comment_time"))
                .put("terminal_type", c.optString("terminal_type"));
    }

    /** The face picture's address (what LoginArea serves), or "" when the person has none. */
    private String face(Call call, String userId) throws Exception {
        synchronized (st) {
            if (!st.faces.containsKey(userId)) {
                return "";
            }
        }
        return call.server.baseUrl() + "/images/" + st.tenants.get(0).optString("id") + "/" + userId + "/face/" + userId
                + ".jpg";
    }

    /**
     * Now, but a second past every comment already made: the app asks for comments newer than its
     * newest one's whole second, so no two comments may share a second.
     */
    private String commentTime() throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long t = System.currentTimeMillis();
        for (JSONObject c : comments) {
            t = Math.max(t, f.parse(c.optString("comment_time")).getTime() + 1000);
        }
        return f.format(new Date(t));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static List<JSONObject> list(JSONObject seed, String key) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONArray arr = seed.getJSONArray(key);
        for (int i = 0; i < arr.length(); i++) {
            list.add(arr.getJSONObject(i));
        }
        return list;
    }
}
