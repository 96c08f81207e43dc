// Stands in for the business backend: the push messages' status reports (/app/xgpush/client/...).
package backend;

import org.json.JSONObject;

import java.util.HashMap;

/** Keeps, per user, the last status each push message was reported in (state.pushStatus). */
final class PushArea {

    private PushArea() {}

    static void register(BackendServer server) {
        final java.util.Map<String, java.util.Map<String, String>> statuses = server.state.pushStatus;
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
    }
}
