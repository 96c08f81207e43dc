package com.tencent.android.tpush.stat;

import android.content.Context;

/**
 * Stand-in for an XG statistics internal, only so that stat.a.d compiles: b(Context) gives an
 * object whose b() value d sends; there is none here.
 */
public class t {
    private static final t instance = new t();

    public static t a(Context context) {
        return instance;
    }

    public Info b(Context context) {
        return null;
    }

    public static class Info {
        public String b() {
            return null;
        }
    }
}
