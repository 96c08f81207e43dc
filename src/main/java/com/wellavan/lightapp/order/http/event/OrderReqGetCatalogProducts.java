/*
 * Builds the request for the catalog product list, sending only the form content type and the
 * auth-code header, with no data or condition fields at all.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderReqEvent;

/**
 * 获取目录商品
 * @ClassName: OrderReqGetCatalogProducts
 */

public class OrderReqGetCatalogProducts extends OrderReqEvent {

	public OrderReqGetCatalogProducts(String auth_code) {
		super(ORDER_REQ_GET_CATALOGPRODUCTS);

		this.cmdAction = "/app/order/client/v1/getCatalogProducts.action";

		// add header
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}

	}

}
