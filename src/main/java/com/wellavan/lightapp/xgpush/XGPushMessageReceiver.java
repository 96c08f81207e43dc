/*
 * Handles text messages from the XG push service and parses their custom content as JSON. Only a
 * message with a non-empty msgId is acted on: it is stored in my messages, PUSH_MESSAGE is
 * broadcast so the UI can refresh, and a background request reports the message as received.
 */
package com.wellavan.lightapp.xgpush;

import android.content.Context;
import android.content.Intent;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushTextMessage;
import com.welmerex.gaea.client.util.ActivityUtil;
import com.wellavan.lightapp.xgpush.http.XGPushHttpThread;
import com.wellavan.lightapp.xgpush.http.event.XGPushReqUpdateMessageStatus;
import com.welmerex.xpush.manager.Services;
import com.welmerex.xpush.valueobj.DocInfo;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 信鸽推送消息接收：收到带消息编号（自定义内容 msgId）的消息后，存入我的消息（docid 取 msgId 的散列值，
 * 自定义内容 menuid 为点击后打开的菜单），通知界面刷新，并向服务器报告该消息已收到
 */
public class XGPushMessageReceiver extends XGPushBaseReceiver {

	public static final String STATUS_RECEIVED = "1";

	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		// Starts as an empty object, so missing or malformed custom content leaves msgId empty and
		// the message is ignored.
		JSONObject custom = new JSONObject();
		try {
			custom = new JSONObject(message.getCustomContent());
		} catch (Exception e) {
		}
		String msgId = custom.optString("msgId");
		if (msgId.length() > 0) {
			DocInfo doc = new DocInfo();
			// docId is the String hash of msgId, so the same msgId always maps to the same id,
			// though different ids can share a hash.
			doc.docId = msgId.hashCode();
			doc.title = message.getTitle();
			doc.content = message.getContent();
			doc.menuid = custom.optString("menuid");
			// The stored time is the local time of receipt in minutes.
			doc.updated = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			Services.docMng.addPushInfo(doc);
			context.sendBroadcast(new Intent("PUSH_MESSAGE"));
			// Falls back to an empty auth code when no token is stored.
			String auth_code = ActivityUtil.getPreference(context, "_token", "");
			new XGPushHttpThread(null, new XGPushReqUpdateMessageStatus(auth_code, msgId, STATUS_RECEIVED)).start();
		}
	}
}
