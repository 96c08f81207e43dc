/*
 * Status update request built in its constructor. It sets form headers with the auth code, then
 * msgId and status as the two form fields, with the headers written directly rather than through a
 * helper.
 */
package com.wellavan.lightapp.xgpush.http.event;

import com.wellavan.lightapp.xgpush.http.XGPushReqEvent;

/**
 * 更新推送消息状态的请求：msgId 为消息编号，status 为消息状态（1 已收到）
 */
public class XGPushReqUpdateMessageStatus extends XGPushReqEvent {

	public XGPushReqUpdateMessageStatus(String auth_code, String msgId, String status) {
		super(XGPUSH_REQ_UPDATEMESSAGESTATUS);
		cmdAction = "/app/xgpush/client/updateMessageStatus.action";
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		headHashMap.put("auth-code", auth_code);
		cmdHashMap.put("msgId", msgId);
		cmdHashMap.put("status", status);
	}
}
