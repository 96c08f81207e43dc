package com.tencent.android.tpush;

/** Stand-in for a Tencent XG push pass-through message: the custom content (JSON text). */
public class XGPushTextMessage {
    String customContent;

    public String getCustomContent() {
        return customContent;
    }
}
