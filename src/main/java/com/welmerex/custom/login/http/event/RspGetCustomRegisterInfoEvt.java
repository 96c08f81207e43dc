package com.welmerex.custom.login.http.event;

import com.welmerex.custom.login.http.RspCustomLoginEvent;

import org.json.JSONObject;

public class RspGetCustomRegisterInfoEvt extends RspCustomLoginEvent{
	
	public String logFlag; 
	public String logContent;
	
	public RspGetCustomRegisterInfoEvt()
	{
		super(110);
	}

	/**
	 * Returns false if the JSON cannot be parsed, true otherwise. When the JSON is malformed, both fields stay null or keep earlier
	 * values.
	 */
	@Override
	public boolean parserResponse(String jsonstr)
	{
		// Prints the whole raw response to standard output.
		System.out.println("===RspGetCustomRegisterInfoEvt====jsonstr======="+jsonstr);
		try
		{
			JSONObject jsonObject = new JSONObject(jsonstr);
			
			boolean isHas = jsonObject.has("logFlag");
			if (isHas)
				this.logFlag = jsonObject.getString("logFlag");
			
			if(jsonObject.has("logContent")){
				this.logContent = jsonObject.getString("logContent");
			}
		} catch (Exception e)
		{
			return false;
		}
		
		return true;
	}
}
