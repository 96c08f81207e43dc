/*
 * Builds the tenant registration request. The constructor sets only the action and the
 * Content-Type header. The form fields are copied in later from a CustomLoginRegisterInfo.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;
import com.welmerex.custom.login.model.CustomLoginRegisterInfo;

public class ReqGetCustomRegisterInfoEvt extends ReqCustomLoginEvent{

	public ReqGetCustomRegisterInfoEvt() {
		// The event id is the literal 10, not a named constant.
		super(10);
		this.cmdAction = "/doJsonSaveTenant.action";
		
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		

	}
	/**
	 * Must be called before the request is sent, or cmdHashMap carries no registration fields.
	 * Calling it again replaces the same nine keys, and a null info throws NullPointerException
	 * when its fields are read.
	 */
	public void setRegisterInfo(CustomLoginRegisterInfo info){
		
		this.cmdHashMap.put("name", info.name);
		this.cmdHashMap.put("code", info.code);
		this.cmdHashMap.put("mobile", info.mobile);
		this.cmdHashMap.put("tempRandStr", info.tempRandStr);
		this.cmdHashMap.put("regiterOrigin", info.regiterOrigin);
		this.cmdHashMap.put("freetrial", info.freetrial);
		this.cmdHashMap.put("freetrialName", info.freetrialName);
		this.cmdHashMap.put("originUrl", info.originUrl);
		this.cmdHashMap.put("param", info.param);
	}
}
