package com.wellavan.lightapp.im.activity;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.wellavan.lightapp.im.utils.CommonUtils;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/** Shared steps of the IM tests. */
public final class ImTestSupport {
    public static final String ZHANGSAN = "1001_10000001";
    public static final String LISI = "1001_10000002";

    private ImTestSupport() {}

    /**
     * The chat service and the offline store are process-wide: each test starts with the service
     * empty (no users, chats, groups, listeners) and no offline data on the device.
     */
    public static void resetChatService() throws Exception {
        com.welmerex.custom.login.database.OfflineDataManager.getInstance(
                org.robolectric.RuntimeEnvironment.getApplication()).closeDataBase();
        com.wellavan.lightapp.kehu.model.CMConfig.TIME_SENDCACHEREQ = 0;
        for (Object owner : new Object[] {EMChatManager.getInstance(), EMGroupManager.getInstance()}) {
            for (Field f : owner.getClass().getDeclaredFields()) {
                f.setAccessible(true);
                Object v = f.get(owner);
                if (v instanceof Map) {
                    ((Map<?, ?>) v).clear();
                } else if (v instanceof Collection) {
                    ((Collection<?>) v).clear();
                }
            }
        }
    }

    /** Another user logs in to the chat service (on "another phone"), sends a text and logs out. */
    public static void sendAs(String from, String to, String text) throws Exception {
        EMChatManager cm = EMChatManager.getInstance();
        cm.login(from, CommonUtils.md5(from), new EMCallBack() {
            public void onSuccess() {}
            public void onProgress(int progress, String status) {}
            public void onError(int code, String message) {
                throw new AssertionError(message);
            }
        });
        EMMessage m = EMMessage.createSendMessage(EMMessage.Type.TXT);
        m.addBody(new TextMessageBody(text));
        m.setReceipt(to);
        cm.sendMessage(m);
        cm.logout();
    }
}
