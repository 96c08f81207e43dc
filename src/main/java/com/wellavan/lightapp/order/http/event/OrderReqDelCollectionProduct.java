package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderReqEvent;

/**
 * 删除收藏的商品
 * @ClassName: OrderReqDelCollectionProduct
 */

public class OrderReqDelCollectionProduct extends OrderReqEvent {

	public String mProductIds; // request parameter [need for response handle]

	public OrderReqDelCollectionProduct(String auth_code, String productIds) {
		// Event id 1007; OrderRspDelCollectionProduct is built with 107.
		super(ORDER_REQ_DEL_COLLECT_PRODUCTS);

		this.cmdAction = "/app/order/client/v1/delCollectProduct.action";

		// The same comma-separated string that is sent as data.product_ids, e.g. "12,15".
		mProductIds = productIds;

		// add header
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}

		// add cmdHashMap
		// product_ids	string	收藏的商品id列表，逗号分隔
		cmdHashMap.put("data.product_ids", productIds);

	}

}
