/*
 * Base response for the order HTTP calls, filled in by OrderHttpManager.doPostEvent. isValid
 * starts true and is overwritten with the parse result, or with false on failure. isUnknownHost is
 * set only by the unknown-host failure path and steers the retry in OrderHttpThread.
 */
package com.wellavan.lightapp.order.http;

public class OrderRspEvent {
	public static final int ORDER_RSP_GET_PRODUCTTYPE = 101;
	public static final int ORDER_RSP_GET_ORDERS = 102;
	public static final int ORDER_RSP_GET_PRODUCTS = 103;
	public static final int ORDER_RSP_GET_CATALOGPRODUCTS = 104;
	public static final int ORDER_RSP_GET_LATELYPRODUCTS = 105;
	public static final int ORDER_RSP_ADD_COLLECT_PRODUCTS = 106;
	public static final int ORDER_RSP_DEL_COLLECT_PRODUCTS = 107;
	public static final int ORDER_RSP_SAVE_ORDER = 108;
	public static final int ORDER_RSP_CONFIRM_ORDER = 109;
	public static final int ORDER_RSP_CANCLE_ORDER = 110;
	public static final int ORDER_RSP_GET_ORDER_SECURITYS = 111;
	public static final int ORDER_RSP_GET_ORDER_PARAMS = 112;
	
	private int type ;
	protected boolean isValid = true;
	protected boolean isUnknownHost = false;
	protected int cmdTag;
	
	public OrderRspEvent(int type){
		this.type = type;
	}
	
	/**
	 * Returns false, so a response type that does not override this is always marked invalid, even
	 * on a 200 reply.
	 */
	public boolean  parserResponse(String jsonResponse){
		return false;
	}
	
	public boolean isValidResult(){
		return isValid;
	}
	
	public void setisValid(boolean isValid) {
		this.isValid = isValid;
	}
	
	public int getType() {
		return this.type;
	}
	
	public void setCmdTag(int cmdTag) {
		this.cmdTag = cmdTag;
	}
	
	public int getCmdTag() {
		return this.cmdTag;
	}
}
