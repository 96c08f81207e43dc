/*
 * Parses the reply to a cancel-order request, storing code and, for any code other than "1",
 * copying the server's message into errorMsg.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderRspEvent;

import org.json.JSONObject;

/**
 * 取消订货单应答
 * @ClassName: OrderRspCancleOrder
 */

public class OrderRspCancleOrder extends OrderRspEvent {
	public String code;

	public String errorMsg;
	public OrderRspCancleOrder() {
		super(ORDER_RSP_CANCLE_ORDER);
		
	}

	@Override
	public boolean parserResponse(String jsonstr) {

		try {
			JSONObject obj = new JSONObject(jsonstr);
			/* code */
			if (obj.has("code")) {
				code = obj.getString("code");
				if ("1".equalsIgnoreCase(code)) {
					
					// only checks that "data" is a valid JSON object
					if(obj.has("data")){
						// The parsed object is not kept, but when data holds no JSON object this
						// line throws, and the method returns false even though code has already
						// been stored.
						JSONObject objData = new JSONObject(obj.getString("data"));
					} 
					
				}else{
					if(obj.has("message")){
						errorMsg = obj.getString("message");
					}
				}
			}else {
				return false;
			}
			
		} catch (Exception e) {
			return false;
		}

		return true;
	}

}
