/*
 * Builds the request for the order permission list of one menu, sending the menu id as a bare
 * menuId field, with no prefix, next to the auth-code header.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderReqEvent;

/**
 * 获取订货权限控制
 * @ClassName: OrderReqGetOrderSecuritys
 */

public class OrderReqGetOrderSecuritys extends OrderReqEvent {

	public OrderReqGetOrderSecuritys(String auth_code, String menuId) {
		super(ORDER_REQ_GET_ORDER_SECURITYS);

		this.cmdAction = "/app/order/client/v1/getOpSecuritys.action";

		// add header
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}

		// add cmdHashMap
		cmdHashMap.put("menuId", menuId); //菜单id

	}

}
