/*
 * Builds the request that confirms an order: the order id and actual amount go as plain form
 * fields, while each product's id and confirmed count are packed into a single JSON array string
 * under data.products.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderReqEvent;
import com.wellavan.lightapp.order.model.Product;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认订货单
 * @ClassName: OrderReqConfirmOrder
 */

public class OrderReqConfirmOrder extends OrderReqEvent {

	public OrderReqConfirmOrder(String auth_code,String id,String actualAmount,List<Product> products) {
		super(ORDER_REQ_CONFIRM_ORDER);
		this.cmdAction = "/app/order/client/v1/confirmOrder.action";

		// add header
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}

		// add cmdHashMap
		cmdHashMap.put("data.id",id); //订货单id
		cmdHashMap.put("data.actual_amount",actualAmount);//实际金额
		
		JSONArray jsonArray = new JSONArray();
		for(int i=0;i<products.size();i++){
			// One JSON object per product, in list order; an empty product list sends the string
			// "[]".
			JSONObject jsonObj = new JSONObject();
			Product product = products.get(i);
			try {
				jsonObj.put("id", product.getId());
				jsonObj.put("confirm_count", product.getConfirmCount());
			} catch (JSONException e) {
				// A failing put is only logged, and that object is still appended with whatever
				// keys were set before the failure.
				e.printStackTrace();
			}
			jsonArray.put(jsonObj);
		}
		
		cmdHashMap.put("data.products", jsonArray.toString());//商品需要的json array {"id":xx, "confirm_count":xxx}

	}
}
