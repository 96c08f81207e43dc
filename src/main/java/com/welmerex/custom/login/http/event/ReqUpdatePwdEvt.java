/*
 * Builds password update requests for two flows, encrypting the new password with DesUtils in
 * both.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

import com.welmerex.custom.login.util.DesUtils;

public class ReqUpdatePwdEvt extends ReqCustomLoginEvent {

	/**
	 * 找回密码后设置新密码
	 */
	public ReqUpdatePwdEvt(String newPwd, String tenantId, String userId) {
		super(GET_CUSTOM_UPDATEPWD_EVENT);
		this.cmdAction = "/platform/gaea/person/jsonUpdatePassword.action";

		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");

		// No auth-code header is sent here; the account is named by tenantId and userId instead.
		this.cmdHashMap.put("personVo.tenantId", tenantId);
		this.cmdHashMap.put("personVo.userId", userId);
		this.cmdHashMap.put("personVo.password", encPwd(newPwd));
	}

	/**
	 * 登录后修改密码
	 */
	public ReqUpdatePwdEvt(String auth_code, String newPwd) {
		// In this overload the auth code comes first and the password second, whereas the
		// three-argument overload starts with the password.
		super(GET_CUSTOM_UPDATEPWD_EVENT);
		this.cmdAction = "/client/updatePassword.action";

		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		this.headHashMap.put("auth-code", auth_code);

		this.cmdHashMap.put("password", encPwd(newPwd));
	}

	// 密码与登录时一样加密传送
	private static String encPwd(String pwd) {
		// If encryption throws, an empty string is sent as the password and the request is still
		// built.
		try {
			return new DesUtils().encrypt(pwd);
		} catch (Exception e) {
			return "";
		}
	}
}
