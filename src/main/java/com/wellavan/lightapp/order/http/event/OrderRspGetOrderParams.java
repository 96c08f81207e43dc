/*
 * Parses the order-parameter reply into three photo settings: maxNum, allowSelect and maxWidth.
 * Each field starts at its OrderConstant default. A reply with no photo object, or with a code
 * other than "1", leaves all three fields at their defaults.
 */
package com.wellavan.lightapp.order.http.event;

import com.wellavan.lightapp.order.http.OrderRspEvent;
import com.wellavan.lightapp.order.model.OrderConstant;

import org.json.JSONObject;

/**
 * 订货参数
 * @ClassName: OrderRspGetOrderParams
 */

public class OrderRspGetOrderParams extends OrderRspEvent {
	public String code;
	public String errorMsg;
	public int maxNum = OrderConstant.DEFAULT_PIC_SIZE;
	public boolean allowSelect = OrderConstant.DEFAULT_PIC_MODE;
	public int maxWidth = OrderConstant.DEFAULT_PIC_WIDTH; //压缩宽度

	public OrderRspGetOrderParams() {
		super(ORDER_RSP_GET_ORDER_PARAMS);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		try {
			JSONObject obj = new JSONObject(jsonstr);
			/* code */
			if (obj.has("code")) {
				code = obj.getString("code");

				if ("1".equalsIgnoreCase(code)) {
					// photo settings; missing keys fall back to the defaults
					if(obj.has("photo")){
						JSONObject photoObject = obj.getJSONObject("photo");
						// Each key is read on its own: a photo object holding only maxWidth 800
						// keeps the default count and mode and sets maxWidth to 800. A value of
						// the wrong type throws, and the method returns false, keeping any field
						// already set.
						maxNum = (!photoObject.has("maxNum")) ? OrderConstant.DEFAULT_PIC_SIZE : photoObject.getInt("maxNum");
						allowSelect = (!photoObject.has("allowSelect")) ? OrderConstant.DEFAULT_PIC_MODE : photoObject.getBoolean("allowSelect");
						maxWidth = (!photoObject.has("maxWidth")) ? OrderConstant.DEFAULT_PIC_WIDTH : photoObject.getInt("maxWidth");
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
