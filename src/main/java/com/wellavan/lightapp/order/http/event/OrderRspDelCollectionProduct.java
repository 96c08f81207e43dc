/*
 * Parses the reply to a delete-from-collection request the same way as the add reply: code is
 * stored, message is copied into errorMsg for any code but "1", and mProductIds holds the ids
 * given at construction.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderRspEvent;

import org.json.JSONObject;

/**
 * 删除收藏商品
 * @ClassName: OrderRspDelCollectionProduct
 */

public class OrderRspDelCollectionProduct extends OrderRspEvent {
	public String code;
	/**
	 * Set from the constructor argument, never from the reply.
	 */
	public String mProductIds; // request parameter [need for response handle]
	public String errorMsg;

	public OrderRspDelCollectionProduct(String productIds) {
		super(ORDER_RSP_DEL_COLLECT_PRODUCTS);
		this.mProductIds = productIds;
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		try {
			JSONObject obj = new JSONObject(jsonstr);
			/* code */
			if (obj.has("code")) {
				code = obj.getString("code");
				if(!"1".equalsIgnoreCase(code)){
					if (obj.has("message")) {
						errorMsg = obj.getString("message");
					}
				}
			} else {
				return false;
			}
			
		} catch (Exception e) {
			return false;
		}

		return true;
	}
}
