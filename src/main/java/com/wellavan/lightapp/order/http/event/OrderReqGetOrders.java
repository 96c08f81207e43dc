/*
 * Builds the order search request by copying each filter of an OrderSearchCondition into form
 * fields prefixed with condition., covering order number, date range, status, paging, and the
 * cm_id, dealer and submitter filters.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderReqEvent;
import com.wellavan.lightapp.order.model.OrderSearchCondition;

import java.util.HashMap;

/**
 * 
 * @ClassName: OrderReqGetOrders
 * @Description: 订单列表
 */

public class OrderReqGetOrders extends OrderReqEvent {

	public OrderReqGetOrders(String auth_code,OrderSearchCondition orderSearchCondition) {
		super(ORDER_REQ_GET_ORDERS);
		this.cmdAction = "/app/order/client/v1/getOrders.action";

		// add header
		headHashMap.put("Content-Type", "application/x-www-form-urlencoded");
		try {
			headHashMap.put("auth-code", auth_code);
		} catch (Exception e) {
		}

		// add cmdHashMap
		HashMap<String, String> jsonhashmap = new HashMap<String, String>();
		jsonhashmap.put("condition.order_no", orderSearchCondition.getOrderNo());
		jsonhashmap.put("condition.order_date_begin", orderSearchCondition.getOrderDateBegin());
		jsonhashmap.put("condition.order_date_end", orderSearchCondition.getOrderDateEnd());
		jsonhashmap.put("condition.order_status", orderSearchCondition.getOrderStatus());
		// Limit and page are numbers turned into text with String.valueOf; a limit of 20 is sent
		// as "20", and under the key condition.rows rather than limit.
		jsonhashmap.put("condition.rows", String.valueOf(orderSearchCondition.getLimit()));
		jsonhashmap.put("condition.page", String.valueOf(orderSearchCondition.getPage()));
		jsonhashmap.put("condition.cm_id", orderSearchCondition.getCmId());
		jsonhashmap.put("condition.dealer", orderSearchCondition.getDealer());
		jsonhashmap.put("condition.submit_emp_id", orderSearchCondition.getSubmit());
		cmdHashMap.putAll(jsonhashmap);

	}

}
