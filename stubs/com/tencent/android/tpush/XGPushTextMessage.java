package com.tencent.android.tpush;

/** Stand-in for a Tencent XG push pass-through message: its title, content and custom content (JSON text). */
public class XGPushTextMessage {
    String title;
    String content;
    String customContent;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }
}
