package com.wellavan.lightapp.xgpush;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.wellavan.lightapp.xgpush.http.XGPushHttpThread;
import com.wellavan.lightapp.xgpush.http.event.XGPushReqUpdateMessageStatus;

import org.json.JSONObject;

/**
 * 信鸽推送消息接收：收到带消息编号（自定义内容 msgId）的消息后，向服务器报告该消息已收到
 */
public class XGPushMessageReceiver extends XGPushBaseReceiver {

	public static final String STATUS_RECEIVED = "1";

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		String msgId = "";
		try {
			msgId = new JSONObject(message.getCustomContent()).optString("msgId");
		} catch (Exception e) {
		}
		if (msgId.length() > 0) {
			String auth_code = ActivityUtil.getPreference(context, "_token", "");
			new XGPushHttpThread(null, new XGPushReqUpdateMessageStatus(auth_code, msgId, STATUS_RECEIVED)).start();
		}
	}
}
