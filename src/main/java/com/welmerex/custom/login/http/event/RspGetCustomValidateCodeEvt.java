/*
 * Keeps the raw response text in code and copies the code and returnMsg keys into returnCode and
 * returnMsg.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class RspGetCustomValidateCodeEvt extends RspCustomLoginEvent{
	
	public String code;
	public String returnCode;
	public String returnMsg;
	
	public RspGetCustomValidateCodeEvt()
	{
		super(109);
	}
	
	/**
	 * Always returns true; if the text is not a JSON object, the stack trace is printed and
	 * returnCode and returnMsg keep their earlier values.
	 */
	@Override
	public boolean parserResponse(String json)
	{
		this.code = json;
		try
		{
			JSONObject obj = new JSONObject(this.code);
			if(obj !=null &&obj.has("code"))
			{
				returnCode = obj.getString("code");
			}
			if(obj !=null &&obj.has("returnMsg"))
			{
				returnMsg = obj.getString("returnMsg");
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return true;
	}

}
