/*
 * Parses the permission reply. The data array of permission names is copied into list and turned
 * into the ADD and CONFIRM flags, and params.isPriceModify becomes a boolean. Both parts are
 * optional, and a missing part leaves its flags false and the list empty. A code other than "1"
 * only fills errorMsg from message.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderRspEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订货权限控制
 * 
 * @ClassName: OrderRspGetOrderSecuritys
 */

public class OrderRspGetOrderSecuritys extends OrderRspEvent {
	public String code;
	public List<String> list = new ArrayList<String>(0);
	public boolean ADD;
	public boolean CONFIRM;
	public boolean isPriceModify;
	public String errorMsg;

	public OrderRspGetOrderSecuritys() {
		super(ORDER_RSP_GET_ORDER_SECURITYS);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		try {
			JSONObject obj = new JSONObject(jsonstr);
			/* code */
			if (obj.has("code")) {
				code = obj.getString("code");

				if ("1".equalsIgnoreCase(code)) {
					/*"data": [ //权限控制
						"ADD",
						"CONFIRM"
					],*/
					
					if(obj.has("data")){
						JSONArray orderJsonArray = obj.getJSONArray("data");
						for(int i=0;i<orderJsonArray.length();i++){
							// Names are kept in reply order, duplicates included; any name other
							// than ADD or CONFIRM is kept only in list.
							list.add(orderJsonArray.getString(i));
						}
						if(list.contains("ADD")){
							ADD = true;
						}
						if(list.contains("CONFIRM")){
							CONFIRM = true;
						}
					}
					
					/*"params":{ 		    //订货参数
						"isPriceModify": true //是否允许修改价格,true允许,false不允许
					}*/
					
					if(obj.has("params")){
						JSONObject obj1 = obj.getJSONObject("params");
						// Only a value whose string form equals "true" sets the flag; a params
						// object without this key makes the read throw, and the method returns
						// false.
						isPriceModify = ( obj1.getString("isPriceModify").equals("true")) ? true:false;
					}
					
				} else {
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
