package com.wellavan.lightapp.visit.http;

import android.os.Handler;
import android.os.Message;

/**
 * 在后台线程发送一个客户拜访请求，失败时重试一次（域名解析失败时改用备用地址）。
 * 结果以 what = cmdType、obj = 应答事件发给 handler。
 */
public class VisitHttpThread extends Thread {

	/**
	 * Carried in Message.arg1 to tell success from failure, while what carries the request's
	 * cmdType.
	 */
	public static final int SUCC_OPERATE = 2001;
	public static final int FAIL_OPERATE = 2002;

	private Handler mHandler = null;
	private VisitReqEvent event = null;
	private VisitRspEvent rspEvent = null;

	public VisitHttpThread(Handler handler, VisitReqEvent evt) {
		super();
		mHandler = handler;
		event = evt;
	}

	@Override
	public void run() {
		try {
			// The first attempt always uses the normal address (false).
			rspEvent = VisitHttpManager.doPostEvent(event, false);
			if (rspEvent != null && rspEvent.isValidResult()) {
				postOperationResult(true);
			} else {
				boolean trans = false;
				if (rspEvent != null) {
					// The second attempt switches to the alternate address only when the first one
					// failed on host lookup; otherwise it repeats the same call.
					trans = rspEvent.isUnknownHost;
				}
				rspEvent = VisitHttpManager.doPostEvent(event, trans);
				if (rspEvent != null && rspEvent.isValidResult()) {
					postOperationResult(true);
				} else {
					postOperationResult(false);
				}
			}
		} catch (Exception e) {
			// An exception from either attempt is reported as failure.
			postOperationResult(false);
		}
	}

	private void postOperationResult(boolean result) {
		// 接收方直接使用 obj，保证不为空
		if (rspEvent == null) {
			// When no response came back, an empty response of the request's type is built and
			// marked invalid.
			rspEvent = VisitHttpManager.buildRspEvent(event);
			rspEvent.setisValid(false);
		}
		Message msg = new Message();
		msg.what = event.getCmdType();
		msg.obj = rspEvent;
		msg.arg1 = result ? SUCC_OPERATE : FAIL_OPERATE;
		// With a null handler the result is dropped without notice.
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
}
