/*
 * Builds the avatar upload request: the auth code goes in a header and the local image path in
 * fileHashMap, and no Content-Type is set here.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqGetCustomUpdateFaceEvt extends ReqCustomLoginEvent {

	/**
	 * 上传头像，地址为 upload_url + cmdAction，文件以 imgUpload 表单项提交
	 */
	public ReqGetCustomUpdateFaceEvt(String auth_code, String imagePath) {
		super(GET_CUSTOM_UPDATEFACE_EVENT);
		this.cmdAction = "/client/updateFace.action";

		this.headHashMap.put("auth-code", auth_code);

		this.fileHashMap.put("imgUpload", imagePath);
	}
}
