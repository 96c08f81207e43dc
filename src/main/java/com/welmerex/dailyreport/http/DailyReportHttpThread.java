/*
 * Runs one daily-report request off the UI thread and reports its outcome to a Handler. run calls
 * DailyReportHttpManager.doPostEvent and retries once on an invalid result unless the command type
 * is 5 or 6, passing the first attempt's unknown-host flag into the retry. A valid result of type
 * -1 shows the session-timeout alert and finishes the tracked activities instead of messaging the
 * handler. Other outcomes arrive as a Message whose what is the command type, obj the response and
 * arg1 SUCC_OPERATE or FAIL_OPERATE.
 */
package com.welmerex.dailyreport.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.welmerex.dailyreport.http.event.DailyReportEvent;
import com.welmerex.dailyreport.http.event.RspDailyReportEvent;
import com.welmerex.dailyreport.util.DailyUtils;
import com.welmerex.dailyreport.util.LogDaily;
import com.welmerex.gaea.client.core.event.AlertShowEvent;
import com.welmerex.gaea.client.html.HtmlPage;
import com.welmerex.gaea.client.os.UIbase;
import com.welmerex.gaea.client.util.StringUtil;
import com.welmerex.gaea.client.util.Utils;

import java.util.ArrayList;

public class DailyReportHttpThread extends Thread {

	/**
	 * Outcome codes placed in Message.arg1 for the handler.
	 */
	public static final int SUCC_OPERATE = 2001;
	public static final int FAIL_OPERATE = 2002;
	private Handler mHandler;
	private Boolean postresult = false;
	private RspDailyReportEvent rspEvent;
	private DailyReportEvent event;

	public DailyReportHttpThread(Handler mHandler, DailyReportEvent event) {
		super();
		this.mHandler = mHandler;
		this.event = event;
	}

	@Override
	public void run() {

		try {
			// The first attempt always uses the unchanged URL, since need is false.
			rspEvent = DailyReportHttpManager.doPostEvent(event, false);
			if (rspEvent != null && rspEvent.isValidResult()) {
				// 类型-1表示会话超时
				if(rspEvent.getType() == -1){
					LogDaily.e("会话超时!!!");
					showSessionTimeout();
				}else{	
					LogDaily.i("接口通信成功!!!");
					postOperationResult(true);
				}	
			} else {

				// 提交评论和新日报失败时不重试
				if(event.getCmdType() == 5
						|| event.getCmdType() == 6){
					postOperationResult(false);
				}else{
					LogDaily.e("再次尝试与接口通信!!!");
					// An unknown-host failure on the first try makes the retry rewrite the URL; a
					// null response leaves the flag false.
					boolean isUnknow = false;
					if(rspEvent != null){
						isUnknow = rspEvent.isUnknownHost;
					}
					rspEvent = DailyReportHttpManager.doPostEvent(event, isUnknow);
					if (rspEvent != null && rspEvent.isValidResult() ) {
						if(rspEvent.getType() == -1){
							LogDaily.e("会话超时!!!");
							showSessionTimeout();
						}else{
							LogDaily.i("再次连接,接口通信成功!!!");
							postOperationResult(true);
						}
					} else {
						LogDaily.e("接口通信失败!!!");
						postOperationResult(false);
					}
				}	
			}
		} catch (Exception e) {
			// Any exception thrown out of doPostEvent or the session-timeout handling reaches the
			// handler as a failure.
			LogDaily.e("接口通信异常,原因是："+e.getMessage());
			postOperationResult(false);
		} 
	}

	/**
	 * Shows the timeout alert, whose button runs reloadapp, then finishes every tracked activity.
	 */
	private void showSessionTimeout() {
		HtmlPage page = Utils.getPageButAlertPage();
		String RES_MSG_TIP = StringUtil.getResourceString("res_msg_tip",
				page.context);
		String RES_MSG_SESSIONTIMEOUT = StringUtil.getResourceString(
				"res_msg_sessiontimeout", page.context);
		AlertShowEvent alertMsgevent = new AlertShowEvent(
				UIbase.AlertType.ALERT_INFO, RES_MSG_TIP,
				RES_MSG_SESSIONTIMEOUT, "script:reloadapp");
		page.aSend((short) 0, alertMsgevent, page.context);
		ArrayList<Activity> activityList = new ArrayList<Activity>();
		// 复制一份actList后从后往前关闭所有Activity
		activityList.addAll(DailyUtils.actList);
		for(int i=activityList.size()-1; i>=0; i--){
			Activity act = activityList.get(i);
			act.finish();
		}
	}

	/**
	 * rspEvent may be null here after a failed request. Nothing is sent for a type -1 response, so
	 * a session timeout reaches the UI only through the alert.
	 */
	private void postOperationResult(boolean operationFlag) {
		Message msg = new Message();
		//区分不同的接口请求
		msg.what = event.getCmdType();
		msg.obj = rspEvent;
		//如果是session超时的情况，则不向ui层发送消息
		if(rspEvent == null || rspEvent.getType() != -1){
			msg.arg1 = operationFlag ? SUCC_OPERATE : FAIL_OPERATE;
			if (mHandler != null && !postresult) {
				mHandler.sendMessage(msg);
			}
		}	
	}
}
