/*
 * Builds the request for the product types under one parent type, sending the parent's type id as
 * condition.parent_id and keeping the parent ProductType on the event.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderReqEvent;
import com.wellavan.lightapp.order.model.ProductType;

import java.util.HashMap;

/**
 * 
 * @ClassName: OrderReqGetProductTypeEvt
 */

public class OrderReqGetProductTypeEvt extends OrderReqEvent {

	/**
	 * The parent type that was queried, kept on the event so the reply can be matched back to it.
	 */
	public ProductType productType;
	public OrderReqGetProductTypeEvt(String auth_code,ProductType type) {
		super(ORDER_REQ_GET_PRODUCTTYPE);
		
		this.cmdAction = "/app/order/client/v1/getProductTypes.action";
		productType = type;

		// add header
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}

		// add cmdHashMap
		
		HashMap<String, String> jsonhashmap = new HashMap<String, String>();
		jsonhashmap.put("condition.parent_id",type.getTypeId());
		cmdHashMap.putAll(jsonhashmap);

	}

}
