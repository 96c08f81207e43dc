/*
 * Parses the reply to a forgot-password-to-admin request into public fields. When code is present
 * it also reads the admin's name, mobile and email, and any errorInfo goes into message.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

import org.json.JSONObject;

public class RspForgotPasswordToAdminEvt extends  RspCustomLoginEvent
{
	public String message;
	
	public String name;
	public String mobile;
	public String email;
	
	/**
	 * Stays false when the reply has no code key or parsing fails before it is read.
	 */
	public boolean code;
	
	public RspForgotPasswordToAdminEvt() {
		super(RSP_GET_CUSTOM_FORGOTPASSWORDTOADMIN_EVENT);
	}
	
	@Override
	public boolean parserResponse(String jsonstr) {
		
		try
		{	
			JSONObject jsonObject = new JSONObject(jsonstr);
			
			if(jsonObject.has("code"))
			{
				// code is assigned before the other three reads. If name, mobile or email is
				// missing, the getString call throws, the later fields stay unset and errorInfo is
				// not read.
				this.code = jsonObject.getBoolean("code");
				
				this.name = jsonObject.getString("name");
				this.mobile = jsonObject.getString("mobile");
				this.email = jsonObject.getString("email");

			}
			
			if(jsonObject.has("errorInfo"))
			{
				this.message = jsonObject.getString("errorInfo");
			}
			
		} catch (Exception ex)
		{

		}
		// Returns true whether or not parsing succeeded, so callers must check code and message to
		// judge the outcome.
		return true;
	}

}
