/*
 * Builds the product search request from a SearchProduct, sending its class id, code, page, rows
 * and parent class id as condition. fields; the isCamera flag is kept only on the event and never
 * sent.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderReqEvent;
import com.wellavan.lightapp.order.model.SearchProduct;

import java.util.HashMap;

/**
 * 查询商品
 * @ClassName: OrderReqGetProducts
 */

public class OrderReqGetProducts extends OrderReqEvent {
	

	public OrderReqGetProducts(String auth_code,SearchProduct product) {
		super(ORDER_REQ_GET_PRODUCTS);

		this.cmdAction = "/app/order/client/v1/getProducts.action";

		// add header
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}

		// add cmdHashMap
		if(product == null){
			// A null search is swapped for a fresh SearchProduct, so all five condition fields are
			// still sent, holding whatever that new object's getters return.
			product = new SearchProduct();
		}
		
		HashMap<String, String> jsonhashmap = new HashMap<String, String>();
		jsonhashmap.put("condition.class_id",product.getClassId());
		jsonhashmap.put("condition.code",product.getCode());
		jsonhashmap.put("condition.page",product.getPage());
		jsonhashmap.put("condition.rows",product.getRows());
		jsonhashmap.put("condition.class_pid",product.getClassPId()); //标签
		
		cmdHashMap.putAll(jsonhashmap);
	}

	private boolean isCamera = false;
	
	public boolean isCamera() {
		return isCamera;
	}

	public void setCamera(boolean isCamera) {
		this.isCamera = isCamera;
	}
}
