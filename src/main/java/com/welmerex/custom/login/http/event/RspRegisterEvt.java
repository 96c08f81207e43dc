/*
 * Reads a registration response, copying its code key into code and its returnMsg key into
 * message.
 */
package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

import org.json.JSONObject;

public class RspRegisterEvt extends RspCustomLoginEvent
{
	public String code;
	public String message;

	public RspRegisterEvt()
	{
		super(RSP_GET_CUSTOM_REGISTER_EVENT);
	}

	/**
	 * Parse errors are swallowed and true is returned anyway, so callers see a null code or
	 * message when the text is not JSON.
	 */
	@Override
	public boolean parserResponse(String jsonstr)
	{
		try
		{
			System.out.println("========jsonstr========="+jsonstr);
			JSONObject jsonObject = new JSONObject(jsonstr);
			boolean isHas = jsonObject.has("code");
			if (isHas)
				this.code = jsonObject.getString("code");

			if (jsonObject.has("returnMsg"))
				this.message = jsonObject.getString("returnMsg");
		} catch (Exception e)
		{
		}

		return true;
	}
}
