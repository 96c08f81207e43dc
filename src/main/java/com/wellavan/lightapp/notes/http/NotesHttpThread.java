/*
 * Runs one notes request off the UI thread, calling NotesHttpManager.doPostEvent and retrying once
 * if the first reply is missing or invalid. The result is posted to the handler as a single
 * message, with the command type in what, the response in obj, and SUCC_OPERATE or FAIL_OPERATE in
 * arg1. Download progress messages reach the same handler from within doPostEvent.
 */
package com.wellavan.lightapp.notes.http;

import android.os.Handler;
import android.os.Message;

/**
 * 通知公告数据请求异步线程
 */
public class NotesHttpThread extends Thread {

	public static final int SUCC_OPERATE = 2001;

	public static final int FAIL_OPERATE = 2002;

	private Handler mHandler;

	private NotesReqEvent event;

	private NotesRspEvent rspEvent;

	/**
	 * postOperationResult sends only while this is false.
	 */
	private  Boolean postresult=false;

	/**
	 * 构造函数
	 * 
	 * @param handler
	 *            用来处理消息的Handler
	 * @param evt
	 *            数据
	 */
	public NotesHttpThread(Handler handler, NotesReqEvent evt) {

		mHandler = handler;
		event = evt;

	}

	public void run() {
		try {

			rspEvent = NotesHttpManager.doPostEvent(event,false,mHandler);

			if (rspEvent != null && rspEvent.isValidResult()) {
				// 成功处理
				postOperationResult(true);
			} else {
				// The retry passes on the unknown-host flag from the first attempt, so NetworkUtil
				// can rewrite the URL.
				rspEvent = NotesHttpManager.doPostEvent(event,rspEvent!=null?rspEvent.isUnknownHost:false,mHandler);

				// 直接重试连接一次 如果再次失败则返回出错信息
				if (rspEvent != null && rspEvent.isValidResult()) {
					// 成功处理
					postOperationResult(true);
				} else {
					// 失败处理
					postOperationResult(false);
				}

			}
		} catch (Exception e) {
			// Any exception thrown out of doPostEvent is reported as a failure.
			postOperationResult(false);
		}
	}

	/**
	 * 封装返回结果
	 * 
	 * @param isSucess
	 *            请求是否成功
	 */
	private void postOperationResult(boolean isSucess) {
		Message msg = new Message();
		msg.what = event.getCmdType();
		msg.obj = rspEvent;
		if (isSucess) {
			msg.arg1 = SUCC_OPERATE;
		} else {
			msg.arg1 = FAIL_OPERATE;
		}
		if (mHandler != null  && !postresult) {
			mHandler.sendMessage(msg);
		}
	}

}
