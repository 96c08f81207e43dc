package com.welmerex.gaea.client.util;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

/**
 * Puts back the access point (APN) that was preferred before the app switched to its own one.
 * The id of that APN is kept in the preference "apn_saved_id"; when it is absent nothing was
 * switched and nothing is done. Writing the preferred APN needs the system permission
 * WRITE_APN_SETTINGS; without it the switch is left as it is.
 */
public class ApnAdapter {

    private static final Uri PREFER_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    private static final String SAVED_APN_KEY = "apn_saved_id";

    public static void restoreAllApn(Context context) {
        String savedId = ActivityUtil.getPreference(context, SAVED_APN_KEY, "");
        if (savedId.length() == 0) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("apn_id", savedId);
            context.getContentResolver().update(PREFER_APN_URI, values, null, null);
            ActivityUtil.removePreference(context, SAVED_APN_KEY);
        } catch (Exception e) {
            Log.e("ApnAdapter restoreAllApn: " + e.getMessage());
        }
    }
}
