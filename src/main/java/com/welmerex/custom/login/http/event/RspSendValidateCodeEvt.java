/*
 * Response to the SMS verification-code request. The raw body is stored unchanged in code for the
 * caller to compare, and parsing always reports success.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

/**
 * 发送手机验证码应答：code 为应答原文，成功时为带引号的 "success"，否则为提示文字
 */
public class RspSendValidateCodeEvt extends RspCustomLoginEvent {
	public String code;

	public RspSendValidateCodeEvt() {
		super(RSP_GET_CUSTOM_SENDVALIDATECODE_EVENT);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		this.code = jsonstr;
		return true;
	}
}
