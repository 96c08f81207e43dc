/*
 * Builds the form request that adds one product to the collection, sending its id as
 * data.product_id with the auth-code header.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderReqEvent;
import com.wellavan.lightapp.order.model.Product;

/**
 * 收藏商品
 * @ClassName: OrderReqAddCollectionProduct
 */

public class OrderReqAddCollectionProduct extends OrderReqEvent {

	public Product mProduct; // request parameter [need for response handle]

	public OrderReqAddCollectionProduct(String auth_code, Product product) {
		super(ORDER_REQ_ADD_COLLECT_PRODUCTS);

		this.cmdAction = "/app/order/client/v1/addCollectProduct.action";
		// Stored whole on the event, not just its id, so the reply's handler can reach the very
		// product that was sent.
		mProduct = product;

		// add header
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}

		// add cmdHashMap
		cmdHashMap.put("data.product_id", product.getId());

	}

}
