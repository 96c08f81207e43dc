/*
 * Builds the form request that cancels one order, sending the order id and the cancel reason as
 * data fields under the caller's auth-code header; neither value is checked or changed before it
 * goes into the map.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderReqEvent;

/**
 * 
 * @ClassName: OrderReqCancleOrder
 * @Description: 取消订货
 */

public class OrderReqCancleOrder extends OrderReqEvent {

	public OrderReqCancleOrder(String auth_code,String orderId,String cancleReason) {
		super(ORDER_REQ_CANCLE_ORDER);
		
		this.cmdAction = "/app/order/client/v1/cancelOrder.action";
		

		// add header
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}

		// add cmdHashMap
		cmdHashMap.put("data.id", orderId);
		cmdHashMap.put("data.cancel_reason", cancleReason);
	}

}
