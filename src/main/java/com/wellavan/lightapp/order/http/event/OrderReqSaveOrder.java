/*
 * Builds the request that saves a new order. The Order's cm_id, dealer, location, pictures,
 * delivery date, remark and amounts go in as data. form fields, while the caller supplies the
 * location type separately. Every product line is turned into one object inside a single JSON
 * array string under data.products.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderReqEvent;
import com.wellavan.lightapp.order.model.Order;
import com.wellavan.lightapp.order.model.Product;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: OrderReqSaveOrder
 * @Description: 保存订货单
 */

public class OrderReqSaveOrder extends OrderReqEvent {

	public OrderReqSaveOrder(String auth_code,Order order,String locationtype) {
		super(ORDER_REQ_SAVE_ORDER);
		
		this.cmdAction = "/app/order/client/v1/saveOrder.action";
		
		// add header
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}
		// add cmdHashMap
		cmdHashMap.put("data.cm_id", order.getCmId());//拜访id
		cmdHashMap.put("data.dealer", order.getDealer());//客户id
		cmdHashMap.put("data.location_c", order.getLocationC());//经纬度
		cmdHashMap.put("data.location_a", order.getLocationA());//经纬度描述
		
		cmdHashMap.put("data.location_type", locationtype);//定位方式
		cmdHashMap.put("data.pictures", order.getPictures());//订单图片id列表
		cmdHashMap.put("data.consignment_date", order.getConsignmentDate());//送货日期
		cmdHashMap.put("data.order_remark", order.getOrderRemark());//订单备注
		// Both amounts are sent through toString, so a null order or discount amount throws here
		// and the event is never fully built.
		cmdHashMap.put("data.order_amount", order.getOrderAmount().toString());//订单金额
		cmdHashMap.put("data.discount_amount", order.getDiscountAmount().toString());//优惠金额
		
		JSONArray jsonArray = new JSONArray();
		for(int i=0;i<order.getProducts().size();i++){
			JSONObject jsonObj = new JSONObject();
			Product product = (Product) order.getProducts().get(i);
			try {
				jsonObj.put("id", product.getId());
				jsonObj.put("price", product.getPrice());
				jsonObj.put("order_count", product.getProductCount());
				// The line amount is worked out here instead of being read from the product: a
				// price of 2.5 and a count of 4 send an order_amount of 10.0.
				jsonObj.put("order_amount", product.getPrice().doubleValue()*product.getProductCount());
				jsonObj.put("remarks", product.getProductRemarks());
			} catch (JSONException e) {
				// A failing put is only logged, and the partly filled object is still appended to
				// the array.
				e.printStackTrace();
			}
			jsonArray.put(jsonObj);
		}
		
		cmdHashMap.put("data.products", jsonArray.toString());//商品需要的json array {"id":xx, "price":xxx ,"order_count":xxx,"order_amount":xxx,"remarks":xxx}

		

	}

}
