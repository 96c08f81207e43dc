package com.tencent.android.tpush.stat.a;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for an XG statistics internal, only so that stat.a.d compiles: JSON helper and Wi-Fi
 * details, of which nothing is collected here.
 */
public class k {

    /** Puts the value when it is not empty. */
    public static void a(JSONObject object, String key, String value) throws JSONException {
        if (value != null && value.length() > 0)
            object.put(key, value);
    }

    public static String d(Context context) {
        return null;
    }

    public static String e(Context context) {
        return null;
    }

    public static JSONArray a(Context context, int max) {
        return null;
    }
}
