/*
 * Runs a push request off the calling thread and reports the outcome to a Handler. run posts once,
 * and if the result is null or invalid it posts again, passing on the first result's unknown-host
 * flag so the retry can use a replacement address; at most two attempts are made. The handler gets
 * a Message whose what is the request's command type, whose arg1 is SUCC_OPERATE or FAIL_OPERATE,
 * and whose obj is the last response event, which may be null.
 */
package com.wellavan.lightapp.xgpush.http;

import android.os.Handler;
import android.os.Message;

/**
 * 信鸽http请求通信线程
 * 
 * @description: 负责其他模块发出的http请求，并根据请求事件的不同委派成不同的响应事件来处理返回的报文
 * @类名:XGPushHttpThread
 */
public class XGPushHttpThread extends Thread {

	/** 请求操作成功标识 **/
	public static final int SUCC_OPERATE = 2001;

	/** 请求操作失败标识 **/
	public static final int FAIL_OPERATE = 2002;

	private Handler mHandler;
	private XGPushRspEvent rspEvent;
	private XGPushReqEvent event;
	private Boolean postresult = false;

	public XGPushHttpThread(Handler handler, XGPushReqEvent event) {
		this.mHandler = handler;
		this.event = event;
	}

	@Override
	public void run() {
		try {
			rspEvent = XGPushHttpManager.doPostEvent(event, false);
			if (rspEvent == null || !rspEvent.isValidResult()) {// 通信失败
				// 重试开始
				rspEvent = XGPushHttpManager.doPostEvent(event,
						rspEvent != null ? rspEvent.isUnknownHost : false);

				// 重试成功
				if (rspEvent != null && rspEvent.isValidResult()) {
					postOperationResult(true);
					return;
				}

				postOperationResult(false);// 重试后标记为失败

			} else {
				postOperationResult(true);// 直接通信成功
			}
		} catch (Exception e) {
			// An exception escaping doPostEvent counts as failure, and obj carries whatever
			// rspEvent was last assigned.
			postOperationResult(false);// 通信异常失败
		}
	}

	/**
	 * 向调用http通信方发起响应信息
	 *
	 * @param opresult 请求是否成功
	 */
	private void postOperationResult(boolean opresult) {
		Message msg = new Message();
		msg.what = this.event.getCmdType();
		msg.obj = rspEvent;
		if (opresult) {
			msg.arg1 = SUCC_OPERATE;
		} else {
			msg.arg1 = FAIL_OPERATE;
		}
		// Without a handler, the result is dropped.
		if (mHandler != null && !postresult) {
			mHandler.sendMessage(msg);
		}
	}

}
