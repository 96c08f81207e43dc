/*
 * Builds the request that asks a tenant's administrator to reset a password. It sends tenant id,
 * name and mobile as personVo form fields.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.ReqCustomLoginEvent;

public class ReqForgotPasswordToAdminEvt extends ReqCustomLoginEvent 
{
	public ReqForgotPasswordToAdminEvt(String tenantId, String name,String mobile) 
	{
		super(GET_CUSTOM_FORGOTPASSWORDTOADMIN_EVENT);
		this.cmdAction = "/platform/gaea/person/forgetPasswordWeb3.action";
		
		this.headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		// All three values are stored as given; any checking of them is left to the caller.
		this.cmdHashMap.put("personVo.tenantId", tenantId);
		this.cmdHashMap.put("personVo.name", name);
		this.cmdHashMap.put("personVo.mobile", mobile);

	}
}
