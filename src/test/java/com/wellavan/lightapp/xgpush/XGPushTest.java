/*
 * Checks that a logged-in device reports receipt of a push message to the server, and that the
 * server refuses incomplete or unauthenticated status reports. The first test waits for the push
 * token, broadcasts a push carrying a message id and polls the server's status map. The second
 * posts status requests straight through XGPushHttpManager and inspects the response codes.
 */
package com.wellavan.lightapp.xgpush;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tencent.android.tpush.XGPushConfig;
import com.welmerex.custom.login.LoginMainActivity;
import com.welmerex.custom.login.LoginTest;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.welmerex.test.AppTestBase;
import com.wellavan.lightapp.xgpush.http.XGPushHttpManager;
import com.wellavan.lightapp.xgpush.http.event.XGPushReqUpdateMessageStatus;
import com.wellavan.lightapp.xgpush.http.event.XGPushRspUpdateMessageStatus;

import org.junit.Test;

public class XGPushTest extends AppTestBase {

    /**
     * Finds the user by token, then that user's map from message id to status, and returns null
     * while the user has no map yet. The read holds the pushStatus map's own monitor.
     */
    private String statusOnServer(String token, String msgId) throws Exception {
        synchronized (server.state.pushStatus) {
            java.util.Map<String, String> mine = server.state.pushStatus.get(server.state.userByToken(token).getString("id"));
            return mine == null ? null : mine.get(msgId);
        }
    }

    @Test
    public void afterLoginTheDeviceRegistersAndReportsAPushMessageReceived() throws Exception {
        final LoginMainActivity main = LoginTest.loginMain();
        waitFor(() -> XGPushConfig.getToken(main) != null);
        final String token = ActivityUtil.getPreference(main, "_token", "");

        main.sendBroadcast(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE")
                .putExtra("custom_content", "{\"msgId\":\"m-1\"}"));
        // Status "1" means the message was received; the check polls because the report reaches
        // the server some time after the broadcast.
        waitFor(() -> "1".equals(statusOnServer(token, "m-1")));
    }

    @Test
    public void aStatusReportWithoutMessageIdIsRefused() throws Exception {
        LoginMainActivity main = LoginTest.loginMain();
        XGPushRspUpdateMessageStatus rsp = (XGPushRspUpdateMessageStatus) XGPushHttpManager.doPostEvent(
                new XGPushReqUpdateMessageStatus(ActivityUtil.getPreference(main, "_token", ""), "", "1"), false);
        // "0" is the refusal code: an empty message id gets the missing-id message, and the
        // unknown token "bad" is refused as well.
        assertEquals("0", rsp.code);
        assertEquals("缺少消息编号或状态", rsp.errorMsg);
        rsp = (XGPushRspUpdateMessageStatus) XGPushHttpManager.doPostEvent(
                new XGPushReqUpdateMessageStatus("bad", "m-2", "1"), false);
        assertEquals("0", rsp.code);
    }
}
