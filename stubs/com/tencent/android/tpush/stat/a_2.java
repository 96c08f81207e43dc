package com.tencent.android.tpush.stat;

import android.content.Context;

/**
 * Stand-in for an XG statistics internal (decompiler-renamed a_2), only so that stat.a.d compiles:
 * d() says whether Wi-Fi details may be collected; nothing is collected here.
 */
public class a_2 {
    private static final a_2 instance = new a_2();

    public static a_2 a(Context context) {
        return instance;
    }

    public boolean d() {
        return false;
    }
}
