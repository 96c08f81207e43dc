/*
 * Parses the reply to an add-to-collection request. It stores code, and for any code other than
 * "1" it copies message into errorMsg. It returns false when the text is not JSON, has no code, or
 * reading a field throws.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderRspEvent;
import com.wellavan.lightapp.order.model.Product;

import org.json.JSONObject;

/**
 * 收藏商品
 * @ClassName: OrderRspAddCollectionProduct
 */

public class OrderRspAddCollectionProduct extends OrderRspEvent {
	public String code;
	/**
	 * The Product given to the constructor; parsing never changes it.
	 */
	public Product mProduct; // request parameter [need for response handle]
	public String errorMsg;

	public OrderRspAddCollectionProduct(Product product) {
		super(ORDER_RSP_ADD_COLLECT_PRODUCTS);
		mProduct = product;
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
