/*
 * Runs one login-module request off the calling thread and reports the result through a Handler.
 * It posts the request with CustomLoginHttpManager.doPostEvent and retries once, except for
 * GET_CUSTOM_CACHEGETDATA_EVENT and GET_CUSTOM_REGISTERINFO_EVENT. It then sends a Message whose
 * what is the command type, whose obj is the last response (possibly null) and whose arg1 is
 * SUCC_OPERATE or FAIL_OPERATE.
 */
package com.welmerex.custom.login.http;

import android.os.Handler;
import android.os.Message;

public class CustomLoginHttpThread extends Thread {

    public static final int SUCC_OPERATE = 2001;
    public static final int FAIL_OPERATE = 2002;
    private Handler mHandler;
    private ReqCustomLoginEvent event;
    private RspCustomLoginEvent rspEvent;
    private Boolean postresult = false;

    public CustomLoginHttpThread(Handler handler,
            ReqCustomLoginEvent event) {
        this.mHandler = handler;
        this.event = event;

    }

    @Override
    public void run() {

        try {
            boolean forceIP = false;
            rspEvent = CustomLoginHttpManager.doPostEvent(event,
                    forceIP);

            if (rspEvent != null && rspEvent.isValidResult()) {
                postOperationResult(true);
            } else {
                // 这两类请求不进行重试
                if (event.getCmdType() == ReqCustomLoginEvent.GET_CUSTOM_CACHEGETDATA_EVENT
                        || event.getCmdType() == ReqCustomLoginEvent.GET_CUSTOM_REGISTERINFO_EVENT) {
                    postOperationResult(false);
                } else {
                    // The retry forces IP only when the first response exists and flagged an
                    // unknown host. For example, a null first response gives false.
                    forceIP = rspEvent != null ? rspEvent.isUnknownHost
                            : false;
                    rspEvent = CustomLoginHttpManager.doPostEvent(
                            event, forceIP);

                    if (rspEvent != null && rspEvent.isValidResult()) {
                        postOperationResult(true);
                    } else {
                        postOperationResult(false);
                    }
                }

            }

        } catch (Exception e) {
            // An exception from either call still reports failure, with obj holding whatever
            // response was last assigned.
            postOperationResult(false);
        }
    }

    private void postOperationResult(boolean success) {
        Message msg = new Message();
        msg.what = event.getCmdType();
        msg.obj = rspEvent;
        if (success) {
            msg.arg1 = SUCC_OPERATE;

        } else {
            msg.arg1 = FAIL_OPERATE;
        }

        if (mHandler != null && !postresult) {
            mHandler.sendMessage(msg);
        }
    }

}
