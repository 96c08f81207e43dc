/*
 * Each run posts one message: after a valid first response, after the second attempt, or when an
 * attempt throws. The retry passes the first response's isUnknownHost flag to doPostEvent. When no
 * response object exists, postOperationResult builds one through CMHttpManager.buildRspEvent, or
 * falls back to a bare CMRspEvent, and marks it invalid.
 */
package com.wellavan.lightapp.kehu.http;

import android.os.Handler;
import android.os.Message;

/**
 * 在线程中发送一次客户管理请求（失败时重试一次），结果以 what = cmdType、obj = 响应、
 * arg1 = SUCC_OPERATE / FAIL_OPERATE 发给 mHandler。obj 永不为 null。
 */
public class CMHttpThread extends Thread {

	public static final int SUCC_OPERATE = 2001;
	public static final int FAIL_OPERATE = 2002;

	private CMReqEvent event;
	private Handler mHandler;
	private CMRspEvent rspEvent;

	public CMHttpThread(Handler handler, CMReqEvent evt) {
		super();
		this.mHandler = handler;
		this.event = evt;
	}

	@Override
	public void run() {
		try {
			rspEvent = CMHttpManager.doPostEvent(event, false);
			if (rspEvent != null && rspEvent.isValidResult()) {//返回正确数据
				postOperationResult(true);
			} else {//http访问错误，重试（域名解析失败时改用备用地址）
				// When the first attempt returned null, false is passed as the flag.
				rspEvent = CMHttpManager.doPostEvent(event, rspEvent != null ? rspEvent.isUnknownHost : false);
				postOperationResult(rspEvent != null && rspEvent.isValidResult());
			}
		} catch (Exception e) {
			// rspEvent may still hold an invalid first response here; it is sent with
			// FAIL_OPERATE.
			postOperationResult(false);
		}
	}

	/**
	 * 把操作结果返回给主线程。失败时也给出一个无效的响应对象，接收方无需判空。
	 */
	private void postOperationResult(boolean success) {
		if (rspEvent == null) {
			rspEvent = CMHttpManager.buildRspEvent(event);
			if (rspEvent == null) {
				// Fallback type follows the 100 + cmdType rule of CMRspEvent.
				rspEvent = new CMRspEvent(100 + event.getCmdType());
			}
			rspEvent.setisValid(false);
		}
		Message msg = new Message();
		msg.what = event.getCmdType();
		msg.obj = rspEvent;
		msg.arg1 = success ? SUCC_OPERATE : FAIL_OPERATE;
		// With no handler the result is discarded.
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		}
	}
}
