/*
 * Parses the reply to a confirm-order request, storing code and, when code is not "1", the
 * server's message; parsing never touches the position field.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderRspEvent;

import org.json.JSONObject;

/**
 * 确认订货单应答
 * @ClassName: OrderRspConfirmOrder
 */

public class OrderRspConfirmOrder extends OrderRspEvent {

	public String code;
	public String errorMsg;
	 public int position;
	public OrderRspConfirmOrder() {
		super(ORDER_RSP_CONFIRM_ORDER);

	}

	@Override
	public boolean parserResponse(String jsonstr) {

		try {
			JSONObject obj = new JSONObject(jsonstr);
			/* code */
			if (obj.has("code")) {
				code = obj.getString("code");
				// A reply with no message key leaves errorMsg null, and the method still returns
				// true.
				if (!"1".equalsIgnoreCase(code)) {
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
