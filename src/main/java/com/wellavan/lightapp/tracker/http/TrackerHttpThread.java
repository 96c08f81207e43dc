/*
 * Runs a tracker request off the calling thread and reports the outcome to a Handler as one
 * message. run posts the request once and, if there is no valid result, posts it once more. The
 * retry takes the backup-address path only when the first try failed on host lookup.
 */
package com.wellavan.lightapp.tracker.http;

import android.os.Handler;
import android.os.Message;

public class TrackerHttpThread extends Thread {

    public static final int SUCC_OPERATE = 2001;
    public static final int FAIL_OPERATE = 2002;

    private Handler mHandler = null;
    private Boolean postresult = false; // false表示没有post, true表示已经post过了
    private TrackerReqEvent event = null;
    private TrackerRspEvent rspEvent=null;

    public TrackerHttpThread(Handler handler, TrackerReqEvent evt) {
        super();
        mHandler = handler;
        event = evt;
    }

    @Override
    public void run() {
        try {


            rspEvent = TrackerHttpManager.doPostEvent(event, false);
            if (rspEvent!=null&&rspEvent.isValidResult()) {
                postOperationResult(true);

            } else {
                // 失败后重试，域名解析失败时改用备用地址
                boolean trans = false;
                // If the first try hit UnknownHostException, isUnknownHost is true and the retry
                // passes UnknownUrl as true. A null or otherwise failed first result retries the
                // normal URL.
                if (rspEvent!=null) {
                    trans = rspEvent.isUnknownHost;
                }

                rspEvent = TrackerHttpManager.doPostEvent(event, trans);
                if (rspEvent!=null&&rspEvent.isValidResult()) {
                    postOperationResult(true);
                } else {
                    postOperationResult(false);
                }
            }
        } catch (Exception e) {
            // Anything thrown by the calls above still produces a FAIL_OPERATE message, with obj
            // holding the last assigned response.
            postOperationResult(false);
        }
    }

    private void postOperationResult(boolean result) {
        Message msg = new Message();
        // what carries the request's command type, arg1 carries SUCC_OPERATE or FAIL_OPERATE, and
        // obj carries the last response, which may be null or marked invalid.
        msg.what = event.getCmdType();
        msg.obj = rspEvent;
        if (result) {
            msg.arg1 = SUCC_OPERATE;
        } else {
            msg.arg1 = FAIL_OPERATE;
        }
        if (mHandler != null && !postresult) {
            mHandler.sendMessage(msg);
        }
    }

}
