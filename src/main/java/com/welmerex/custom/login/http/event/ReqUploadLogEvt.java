/*
 * Builds the log upload request with an octet-stream content type and the auth code as a header.
 * It adds no form parameters and keeps the log path in locPath.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqUploadLogEvt extends ReqCustomLoginEvent {

	// 日志文件路径，请求体为该文件的原始内容
	public String locPath;

	public ReqUploadLogEvt(String auth_code, String locPath) {
		super(GET_CUSTOM_UPLOADLOG_EVENT);
		this.cmdAction = "/client/uploadLog.action";
		this.locPath = locPath;

		this.headHashMap.put("Content-Type", "application/octet-stream");
		this.headHashMap.put("auth-code", auth_code);
	}
}
