/*
 * Builds the request for the recent products list, sending only the form content type and the
 * auth-code header, with no data or condition fields at all.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderReqEvent;

/**
 * 最近商品列表
 * @ClassName: OrderReqGetLateLyProducts
 */

public class OrderReqGetLateLyProducts extends OrderReqEvent {

	public OrderReqGetLateLyProducts(String auth_code) {
		super(ORDER_REQ_GET_LATELYPRODUCTS);

		this.cmdAction = "/app/order/client/v1/getLatelyProducts.action";

		// add header
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}

	}

}
