/*
 * Parses a product-type reply and attaches the returned child types to the ProductType given to
 * the constructor. That object is updated in place, so the caller sees the new children through
 * its own reference. On code "1" it reads an item count from num and a data array of types; other
 * codes only copy message into errorMsg.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderRspEvent;
import com.wellavan.lightapp.order.model.ProductType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRspGetProductTypeEvt extends OrderRspEvent{

	public String code = "";
	public String errorMsg = "";
	
	public ProductType productType;
	
	public int totalProductCount;//当前类型商品总数

	public OrderRspGetProductTypeEvt(ProductType productType)
	{
		super(ORDER_RSP_GET_PRODUCTTYPE);
		
		this.productType = productType;
		
		// A null argument is replaced so parserResponse can always call setChildTypeList.
		if(this.productType == null)
		{
			this.productType = new ProductType();
		}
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
					if(jsonObject.has("num"))
					{
						try {
							// num is read as text and parsed; a malformed value sets the count to
							// 0 without failing the whole parse.
							totalProductCount = Integer.parseInt(jsonObject.getString("num"));
						} catch (Exception e) {
							e.printStackTrace();
							totalProductCount = 0;
						}
					}
					
					if(jsonObject.has("data"))
					{
						ArrayList<ProductType> productTypeList = new ArrayList<ProductType>();
						JSONArray dataJsonArray = jsonObject.getJSONArray("data");
						for(int i = 0; dataJsonArray != null && i < dataJsonArray.length(); ++i)
						{
							JSONObject obj = dataJsonArray.getJSONObject(i);
							if(obj != null)
							{
								ProductType type = new ProductType();
								type.setTypeId(obj.has("id")?obj.getString("id"):"");
								type.setParentId(obj.has("parentId")?obj.getString("parentId"):"");
								type.setName(obj.has("name")?obj.getString("name"):"");
								// Leaf only when isLeaf is exactly the string "true"; an absent
								// key or any other value gives false.
								type.setLeaf(obj.has("isLeaf") && "true".equals(obj.getString("isLeaf")));
								productTypeList.add(type);
							}
						}
						
						productType.setChildTypeList(productTypeList);
					}
				}else{ //业务失败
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
	
}
