package com.welmerex.gaea.client.html.js;

import com.welmerex.gaea.client.os.Global;

/** Where the location log lives; UploadLogActivity sends this file to the server. */
public class JSLocTask {

    public static String getLogPath() {
        return Global.getGlobal().getFileRootPath() + "data/log/location.log";
    }
}
