/*
 * Runs one order request off the calling thread and reports the outcome to a Handler. The request
 * is posted once, and if the reply is missing or invalid it is posted a second time, against the
 * backup address only when the first attempt failed on an unknown host. The result is a Message
 * whose what is the request's cmdType, whose obj is the last response event and whose arg1 is
 * SUCC_OPERATE or FAIL_OPERATE.
 */
package com.wellavan.lightapp.order.http;

import android.os.Handler;
import android.os.Message;

public class OrderHttpThread extends Thread{
	public static final int SUCC_OPERATE = 2001;
	public static final int FAIL_OPERATE = 2002;
	
	private OrderRspEvent rspEvent;
	private Handler mHandler;
	private OrderReqEvent event;
	
	private Boolean postresult = false;
	
	public OrderHttpThread(Handler handler, OrderReqEvent event){
		mHandler = handler;
		this.event = event;
	}
	@Override
	public void run() {
		try {
			rspEvent = OrderHttpManager.doPostEvent(event, false);
			if(rspEvent != null && rspEvent.isValidResult()) {
				postOperationResult(true);
			} else {
				// 失败时重试一次，域名解析失败则改用备用地址
				rspEvent = OrderHttpManager.doPostEvent(event, null != rspEvent ?rspEvent.isUnknownHost :  false);
				if(rspEvent != null && rspEvent.isValidResult()){
					postOperationResult(true);
				} else {
					postOperationResult(false);
				}
			}
		} catch (Exception e) {
			postOperationResult(false);
		}

	}
	
	private void postOperationResult(boolean isSuccess){
		Message msg = new Message();
		msg.what = event.getCmdType();
		msg.obj = rspEvent;
		if(isSuccess){
			msg.arg1 = SUCC_OPERATE;
		} else {
			msg.arg1 = FAIL_OPERATE;
		}
		
		if(null != mHandler && !postresult){
			mHandler.sendMessage(msg);
		}
	}
	
	
	
	

}
