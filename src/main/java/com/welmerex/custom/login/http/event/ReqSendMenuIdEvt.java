/*
 * Builds the form-encoded sendMenuId request, with the auth code as a header and the menu id as
 * the menuId parameter.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqSendMenuIdEvt extends ReqCustomLoginEvent {

	/**
	 * 上报使用的菜单id
	 */
	public ReqSendMenuIdEvt(String auth_code, String menuId) {
		super(GET_CUSTOM_SENDMENUID_EVENT);
		this.cmdAction = "/client/sendMenuId.action";

		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		this.headHashMap.put("auth-code", auth_code);

		this.cmdHashMap.put("menuId", menuId);
	}
}
