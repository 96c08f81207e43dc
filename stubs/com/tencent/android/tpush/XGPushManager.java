package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for Tencent XG push registration. There is no push service here: registration always
 * succeeds, and answers on the main looper with a device token made from the app package and the
 * account (the SHA-1 of "package/account" in hex, so the same account gets the same token).
 */
public class XGPushManager {

    public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
        final String token = sha1Hex(context.getPackageName() + "/" + account);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                XGPushConfig.token = token;
                callback.onSuccess(token, 0);
            }
        });
    }

    private static String sha1Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest)
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
