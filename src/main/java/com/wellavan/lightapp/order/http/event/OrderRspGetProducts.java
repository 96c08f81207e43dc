/*
 * Parses a product-list reply into the public products list and total. On code "1" each element of
 * the data array becomes a Product carrying id, name, code, barcode, package fields, picture and
 * price; other codes only copy message into errorMsg. The camera flag is never touched by parsing
 * and changes only through its setter.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderRspEvent;
import com.wellavan.lightapp.order.model.Product;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRspGetProducts extends OrderRspEvent{
	public String code;
	public String errorMsg;
	
	private boolean isCamera=false;
	
	public int total;

	/**
	 * Created with the object, so it is never null. It is cleared only when a success reply has
	 * data, so reusing the event replaces the list rather than appending, while a reply without
	 * data leaves earlier products in place.
	 */
	public List<Product> products = new ArrayList<Product>();
	
	
	public OrderRspGetProducts()
	{
		super(ORDER_RSP_GET_PRODUCTS);
	}
	@Override
	public boolean parserResponse(String jsonstr) {
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(jsonstr);
			if(jsonObject.has("code"))
			{
				result = true;
				code = jsonObject.getString("code");
				if("1".equalsIgnoreCase(code))//业务成功
				{
					if(jsonObject.has("total"))
					{
						total = jsonObject.getInt("total");
					}
					
					if(jsonObject.has("data"))
					{
						products.clear();
						JSONArray productJsonArray = jsonObject.getJSONArray("data");
						// Any error while reading the array or its elements reaches the outer
						// catch, and the method returns false.
						for (int j = 0; j < productJsonArray.length(); j++) {
							
							JSONObject productJsonObj = productJsonArray.getJSONObject(j);
							
							Product product = new Product();
							
							product.setId(productJsonObj.has("id")?productJsonObj.getString("id"):"");
								
							product.setName(productJsonObj.has("name")?productJsonObj.getString("name"):"");
						
							product.setCode(productJsonObj.has("code")?productJsonObj.getString("code"):"");
						
							product.setBarcode(productJsonObj.has("barcode")?productJsonObj.getString("barcode"):"");
						
							product.setPkgId(productJsonObj.has("pkgId")?productJsonObj.getString("pkgId"):"");
						
							product.setPkgName(productJsonObj.has("pkgName")?productJsonObj.getString("pkgName"):"");
						
							// Here the picture key fills productPic, whereas the order-list reply
							// reads it from a key named productPic.
							product.setProductPic(productJsonObj.has("picture")?productJsonObj.getString("picture"):"");
						
							// A missing or unparsable price becomes 0.0 instead of failing the
							// parse.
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
						
						
							products.add(product);
						}
					}
				}
				else//业务失败
				{
					if(jsonObject.has("message"))
					{
						errorMsg = jsonObject.getString("message");
					}
				}
			}
		} catch (Exception e) {
			result = false;
		}
		return result;
	}
	public boolean isCamera() {
		return isCamera;
	}
	public void setCamera(boolean isCamera) {
		this.isCamera = isCamera;
	}
	
}
