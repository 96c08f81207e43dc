/*
 * Builds the request for the order parameters of one menu, sending the menu id as a bare menuId
 * field rather than under the data. or condition. prefixes most other requests here use.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderReqEvent;

/**
 * 获取订货参数
 * @ClassName: OrderReqGetOrderParams
 */

public class OrderReqGetOrderParams extends OrderReqEvent {

	public OrderReqGetOrderParams(String auth_code,String menuId) {
		super(ORDER_REQ_GET_ORDER_PARAMS);

		this.cmdAction = "/app/order/client/v1/getParams.action";

		// add header
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}

		// add cmdHashMap
		cmdHashMap.put("menuId", menuId);

	}

}
