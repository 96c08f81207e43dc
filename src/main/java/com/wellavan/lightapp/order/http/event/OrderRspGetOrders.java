/*
 * Parses the server's order-list reply into public fields that the caller reads after
 * parserResponse returns. The JSON envelope carries code; on "1" it may also hold total and a data
 * array of orders, and each order may hold its own products array, while any other code only
 * copies message into errorMsg. Each order and product is built key by key, and absent keys
 * default to an empty string or zero. The boolean result only says the envelope had a code and was
 * read without an exception, so callers must still test code.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderRspEvent;
import com.wellavan.lightapp.order.model.Order;
import com.wellavan.lightapp.order.model.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRspGetOrders extends OrderRspEvent{

	public String code;
	public String errorMsg;
	
	public int total;
	
	/**
	 * Stays null unless a success reply has a data key; an empty data array gives an empty list.
	 */
	public List<Order> orders;
	
	/**
	 * Reassigned for each order that has a products key and also attached to that order, so after
	 * parsing it refers to the last such order's list, not to all products.
	 */
	public List<Product> products;
	
	public OrderRspGetOrders()
	{
		super(ORDER_RSP_GET_ORDERS);
	}
	
	@Override
	public boolean parserResponse(String jsonstr) {
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			if(jsonObject.has("code"))
			{
				// Set before the body is read; any exception later in this block still turns it
				// back to false through the catch at the end.
				result = true;
				code = jsonObject.getString("code");
				// Compared case-insensitively with "1"; any other value takes the failure branch.
				if("1".equalsIgnoreCase(code))//业务成功
				{
					if(jsonObject.has("total"))
					{
						total = jsonObject.getInt("total");
					}
					
					if(jsonObject.has("data"))
					{
						orders = new ArrayList<Order>();
						JSONArray orderJsonArray = jsonObject.getJSONArray("data");
						if(orderJsonArray != null)
						{
							for (int i=0; i<orderJsonArray.length(); i++) {
								
								JSONObject orderJsonObj = orderJsonArray.getJSONObject(i);
								
								Order order = new Order();
								
								order.setId(orderJsonObj.has("id")?orderJsonObj.getString("id"):"");
								order.setOrderNo(orderJsonObj.has("orderNo")?orderJsonObj.getString("orderNo"):"");
								order.setOrderDate(orderJsonObj.has("orderDate")?orderJsonObj.getString("orderDate"):"");
								order.setSubmitEmpId(orderJsonObj.has("submitEmpId")?orderJsonObj.getString("submitEmpId"):"");
								order.setSubmitEmpName(orderJsonObj.has("submitEmpName")?orderJsonObj.getString("submitEmpName"):"");
								order.setSubmitTime(orderJsonObj.has("submitTime")?orderJsonObj.getString("submitTime"):"");
								order.setCmId(orderJsonObj.has("cmId")?orderJsonObj.getString("cmId"):"");
								order.setCmName(orderJsonObj.has("cmName")?orderJsonObj.getString("cmName"):"");
								// The three order amounts go through Double.valueOf without a
								// local catch, so a non-numeric value such as "abc" aborts the
								// whole parse and the method returns false, unlike the product
								// numbers below which fall back to 0.
								order.setOrderAmount(orderJsonObj.has("orderAmount")?Double.valueOf(orderJsonObj.getString("orderAmount")):0);
								order.setLocationA(orderJsonObj.has("locationA")?orderJsonObj.getString("locationA"):"");
								order.setLocationC(orderJsonObj.has("locationC")?orderJsonObj.getString("locationC"):"");
								order.setPictures(orderJsonObj.has("pictures")?orderJsonObj.getString("pictures"):"");
								order.setOrderStatus(orderJsonObj.has("orderStatus")?orderJsonObj.getString("orderStatus"):"");
								// The later setOrderRemark call overwrites this value, reading
								// orderRemark first and remarks only as a fallback, so the final
								// remark is orderRemark whenever that key is present.
								order.setOrderRemark(orderJsonObj.has("remarks")?orderJsonObj.getString("remarks"):"");
								order.setConfirmTime(orderJsonObj.has("confirmTime")?orderJsonObj.getString("confirmTime"):"");
								order.setCancelReason(orderJsonObj.has("cancelReason")?orderJsonObj.getString("cancelReason"):"");
								order.setDiscountAmount(orderJsonObj.has("discountAmount")?Double.valueOf(orderJsonObj.getString("discountAmount")):0);
								order.setActualAmount(orderJsonObj.has("actualAmount")?Double.valueOf(orderJsonObj.getString("actualAmount")):0);
								order.setConsignmentDate(orderJsonObj.has("consignmentDate")?orderJsonObj.getString("consignmentDate"):"");
								order.setDealer(orderJsonObj.has("dealer")?orderJsonObj.getString("dealer"):"");
								order.setDealerName(orderJsonObj.has("dealerName")?orderJsonObj.getString("dealerName"):"");
								order.setOrderRemark(orderJsonObj.has("orderRemark")?orderJsonObj.getString("orderRemark"):(orderJsonObj.has("remarks")?orderJsonObj.getString("remarks"):""));
								order.setConfirmEmpId(orderJsonObj.has("confirmEmpId")?orderJsonObj.getString("confirmEmpId"):"");
								order.setConfirmEmpName(orderJsonObj.has("confirmEmpName")?orderJsonObj.getString("confirmEmpName"):"");

								if(orderJsonObj.has("products"))
								{
									// A fresh list for each order, so orders never share a product
									// list; an order without a products key never has setProducts
									// called.
									products = new ArrayList<Product>();
									JSONArray productJsonArray = orderJsonObj.getJSONArray("products");
									if(productJsonArray != null)
									{
										for (int j = 0; j < productJsonArray.length(); j++) {
											
											JSONObject productJsonObj = productJsonArray.getJSONObject(j);
											
											Product product = new Product();
											
											product.setId(productJsonObj.has("id")?productJsonObj.getString("id"):"");
												
											product.setName(productJsonObj.has("name")?productJsonObj.getString("name"):"");
										
											product.setCode(productJsonObj.has("code")?productJsonObj.getString("code"):"");
										
											product.setPkgId(productJsonObj.has("pkgId")?productJsonObj.getString("pkgId"):"");
										
											product.setPkgName(productJsonObj.has("pkgName")?productJsonObj.getString("pkgName"):"");
										
											product.setProductPic(productJsonObj.has("productPic")?productJsonObj.getString("productPic"):"");
										
											// Malformed numbers are caught per key and become 0.0,
											// so one bad price does not fail the parse;
											// orderCount, confirmAmount and confirmCount follow
											// the same pattern.
											if(productJsonObj.has("price"))
											{
												try {
													double price = Double.parseDouble(productJsonObj.getString("price"));
													product.setPrice(price);
												} catch (Exception e) {
													product.setPrice(0.0d);
												}
											}else{
												product.setPrice(0.0d);
											}
										
											if(productJsonObj.has("orderCount"))
											{
												try {
													double count = Double.parseDouble(productJsonObj.getString("orderCount"));
													product.setProductCount(count);
												} catch (Exception e) {
													product.setProductCount(0.0d);
												}
											}else{
												product.setProductCount(0.0d);
											}
											
											if(productJsonObj.has("confirmAmount"))
											{
												try {
													double confirmAmount = Double.parseDouble(productJsonObj.getString("confirmAmount"));
													product.setConfirmAmount(confirmAmount);
												} catch (Exception e) {
													product.setConfirmAmount(0.0d);
												}
											}else{
												product.setConfirmAmount(0.0d);
											}
											
											if(productJsonObj.has("confirmCount"))
											{
												try {
													double confirmCount = Double.parseDouble(productJsonObj.getString("confirmCount"));
													product.setConfirmCount(confirmCount);
												} catch (Exception e) {
													product.setConfirmCount(0.0d);
												}
											}else{
												product.setConfirmCount(0.0d);
											}
											
											product.setProductRemarks(productJsonObj.has("productRemarks")?productJsonObj.getString("productRemarks"):"");
											
											// Status defaults to "0" rather than an empty string
											// when the key is absent.
											product.setStatus(productJsonObj.has("status")?productJsonObj.getString("status"):"0");
											
											products.add(product);
										}
									}
								
									order.setProducts(products);
								}
								
								orders.add(order);
							}
						}
					}
				}
				else//业务失败
				{
					if(jsonObject.has("message"))
					{
						// errorMsg stays null when a failure reply carries no message.
						errorMsg = jsonObject.getString("message");
					}
				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
		
	}

	
}
