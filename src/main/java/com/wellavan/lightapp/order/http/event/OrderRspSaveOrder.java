/*
 * Parses the reply to saving an order. On code "1" it copies orderNo, orderAmount, uploadUrl and
 * uploadDir from the data object, keeping every value as a string; otherwise it copies message
 * into errorMsg.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderRspEvent;

import org.json.JSONObject;

public class OrderRspSaveOrder extends OrderRspEvent{

	public String code;
	public String errorMsg;
	
	public String orderNo;
	
	public String orderAmount;
	
	public String uploadUrl;
	public String uploadDir;
	
	public OrderRspSaveOrder()
	{
		super(ORDER_RSP_SAVE_ORDER);
	}
	@Override
	public boolean parserResponse(String jsonstr) {
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			if(jsonObject.has("code"))
			{
				result = true;
				code = jsonObject.getString("code");
				if("1".equalsIgnoreCase(code))//业务成功
				{
					if(jsonObject.has("data"))
					{
						// data is read as text and parsed again as a JSON object, and if that
						// fails the catch returns false. The fields stay null when data is absent
						// and become empty strings when only a key is missing.
						JSONObject data = new JSONObject(jsonObject.getString("data"));
						
						orderNo = data.has("orderNo")?data.getString("orderNo"):"";
						orderAmount = data.has("orderAmount")?data.getString("orderAmount"):"";
						uploadUrl = data.has("uploadUrl")?data.getString("uploadUrl"):"";
						uploadDir = data.has("uploadDir")?data.getString("uploadDir"):"";
					}
				}
				else//业务失败
				{
					if(jsonObject.has("message"))
					{
						errorMsg = jsonObject.getString("message");
					}
				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}

	
}
