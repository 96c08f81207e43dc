/*
 * Runs one request on a background thread and reports the outcome to a Handler. It calls
 * doPostEvent and, if the result is missing or invalid, tries once more, passing the unknown-host
 * flag so the second try can use the backup URL. It then posts a Message with what set to the
 * command type, obj set to the response and arg1 set to SUCC_OPERATE or FAIL_OPERATE.
 */
package com.wellavan.lightapp.mc.http;

import android.os.Handler;
import android.os.Message;

public class MCHttpThread extends Thread{

	/**
	 * Values placed in Message.arg1 to tell the receiver whether the request succeeded.
	 */
	public static final int  SUCC_OPERATE = 2001;
	public static final int  FAIL_OPERATE = 2002;
	
	private Boolean postresult = false;
	private MCReqEvent event;
	private Handler mHandler;	
    private MCRspEvent rspEvent;
		public MCHttpThread(Handler handler,MCReqEvent evt){
			super();
			this.mHandler =handler;
			this.event = evt;
		}
	@Override
	public void run() {		
		try { 						
			rspEvent=MCHttpManager.doPostEvent(event,false,mHandler);
			if(rspEvent!=null&&rspEvent.isValidResult()){//返回正确数据
				postOperationResult(true);
			}
			else{//http访问错误，重试
				// At most two attempts are made; only the second one can switch to the backup URL.
				rspEvent=MCHttpManager.doPostEvent(event,rspEvent!=null?rspEvent.isUnknownHost:false,mHandler);
				if(rspEvent!=null&&rspEvent.isValidResult()){//返回正确数据
					postOperationResult(true);
				}
				else{//返回错误数据
					postOperationResult(false);
				}
			}
		} catch (Exception e) {
			// An exception still produces a failure message, with obj holding whatever response
			// was last assigned, possibly null.
			postOperationResult(false);
		}
	}		
	
	/**
	 * 把操作结果返回给主线程。
	 * @param success 
	 */
	private void postOperationResult(boolean success) {
		//构建消息，将请求处理结果返回给绑定线程。
		Message msg = new Message();     		
		msg.what = event.getCmdType(); 
		msg.obj = rspEvent;
		
		if(success)
			msg.arg1 = SUCC_OPERATE;//成功。
		else
			msg.arg1 = FAIL_OPERATE;//失败。
		// With no handler, the result is dropped.
		if (mHandler != null && (!postresult) ){
			mHandler.sendMessage(msg);
		}
	}	
}
