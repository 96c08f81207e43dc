package com.tencent.android.tpush.stat.event;

/** Stand-in for an XG statistics internal, only so that stat.a.d compiles: a value d sends, unset here. */
public class d {
    public static String i = null;
}
