// Stands in for the business backend: the push messages' status reports (/app/xgpush/client/...).
package backend;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Keeps, per user, the last status each push message was reported in (1 = received). */
final class PushArea {

    private PushArea() {}

    static void register(BackendServer server) {
        final Map<String, Map<String, String>> statuses = new HashMap<String, Map<String, String>>();
        server.on("/app/xgpush/client/updateMessageStatus.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                JSONObject answer = new JSONObject();
                try {
                    String userId = call.user().getString("id");
                    if (call.param("msgId").length() == 0 || call.param("status").length() == 0) {
                        throw new BackendState.Refused("缺少消息编号或状态");
                    }
                    synchronized (statuses) {
                        if (!statuses.containsKey(userId)) {
                            statuses.put(userId, new HashMap<String, String>());
                        }
                        statuses.get(userId).put(call.param("msgId"), call.param("status"));
                    }
                    return answer.put("status", "1").put("message", "").toString();
                } catch (BackendState.Refused e) {
                    return answer.put("status", "0").put("message", e.getMessage()).toString();
                }
            }
        });
        server.on("/app/xgpush/client/getMessageStatus.action", new BackendServer.Handler() {
            public String handle(Call call) throws Exception {
                String userId = call.user().getString("id");
                synchronized (statuses) {
                    Map<String, String> mine = statuses.get(userId);
                    String status = mine == null ? null : mine.get(call.param("msgId"));
                    return new JSONObject().put("status", "1").put("msgStatus", status == null ? "" : status).toString();
                }
            }
        });
    }
}
