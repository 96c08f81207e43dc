/*
 * Base request for the order HTTP calls. cmdType selects the response class in
 * OrderHttpManager.buildRspEvent, cmdAction is appended to the login server URL, cmdHashMap
 * becomes the form-encoded body and headHashMap supplies extra HTTP headers. cmdTag is copied onto
 * the response so the caller can match replies to requests. The getters return the live maps, so
 * callers fill them in place.
 */
package com.wellavan.lightapp.order.http;

import java.util.HashMap;

public class OrderReqEvent {
	/**
	 * Each code from 1001 to 1012 pairs with a response class in buildRspEvent; a new code needs a
	 * case there, or the manager gets a null response.
	 */
	public static final int ORDER_REQ_GET_PRODUCTTYPE = 1001;
	public static final int ORDER_REQ_GET_ORDERS = 1002;
	public static final int ORDER_REQ_GET_PRODUCTS = 1003;
	public static final int ORDER_REQ_GET_CATALOGPRODUCTS = 1004;
	public static final int ORDER_REQ_GET_LATELYPRODUCTS = 1005;
	public static final int ORDER_REQ_ADD_COLLECT_PRODUCTS = 1006;
	public static final int ORDER_REQ_DEL_COLLECT_PRODUCTS = 1007;
	public static final int ORDER_REQ_SAVE_ORDER = 1008;
	public static final int ORDER_REQ_CONFIRM_ORDER = 1009;
	public static final int ORDER_REQ_CANCLE_ORDER = 1010;
	public static final int ORDER_REQ_GET_ORDER_SECURITYS = 1011;
	public static final int ORDER_REQ_GET_ORDER_PARAMS = 1012;
	
	protected int cmdType;
	protected String cmdAction;
	protected HashMap<String, String> cmdHashMap = new HashMap<String, String>();
	protected HashMap<String, String> headHashMap = new HashMap<String, String>();
	protected HashMap<String, String> fileHashMap = new HashMap<String, String>();
	protected int cmdTag;
	
	public OrderReqEvent(int cmdType) {
		this.cmdType = cmdType;
		// An empty action makes the request URL the bare login server address.
		cmdAction = "";
	}

	
	public int getCmdType() {
		return this.cmdType;
	}
	
	public String getCmdAction() {
		return cmdAction;
	}
	
	public HashMap<String, String> getCmdHashMap() {
		return cmdHashMap;
	}
	
	public HashMap<String, String> getHeadHashMap() {
		return headHashMap;
	}
	
	public HashMap<String, String> getFileHashMap() {
		return fileHashMap;
	}
	
	public void setCmdTag(int cmdTag) {
		this.cmdTag = cmdTag;
	}
	
	public int getCmdTag() {
		return cmdTag;
	}

}
