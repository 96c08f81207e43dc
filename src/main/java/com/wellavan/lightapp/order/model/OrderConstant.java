/*
 * Holds order-module constants: int codes named as request and result codes (100 to 117, plus 1000
 * to 1002), paging and remark-length limits, and a few mutable static settings and flags shared
 * across the process.
 */
package com.wellavan.lightapp.order.model;

public class OrderConstant {

	/**
	 * No two codes in this class share a value, so switching on them is unambiguous.
	 */
	public static final int ORDER_ADD_CUSTOMER_REQUESRCODE = 101;
	public static final int ORDER_QR_REQUESRCODE = 102;
	public static final int ORDERMAINACTIVITY_ORDERSEARCH_REQUESRCODE = 103;
	public static final int ORDERMAINACTIVITY_ORDERDETAIL_REQUESRCODE = 104;
	public static final int ORDERSEARCHACTIVITY_SELECT_CUSTOMER_REQUESRCODE = 105;
	public static final int ORDERSEARCHACTIVITY_SELECT_SUPPLIER_REQUESRCODE = 106;
	public static final int ORDERLISTACTIVITY_ORDERSEARCH_REQUESRCODE = 107;
	public static final int ORDERCOPYACTIVITY_SELECT_CUSTOMER_REQUESRCODE = 108;
	public static final int ORDERCOPYACTIVITY_SELECT_SUPPLIER_REQUESRCODE = 109;
	public static final int ORDERINFOACTIVITY_ORDERCARTACTIVITY_REQUESRCODE = 110;
	public static final int ORDERINFOACTIVITY_SELECT_CUSTOMER_REQUESRCODE = 111;
	public static final int ORDERINFOACTIVITY_SELECT_SUPPLIER_REQUESRCODE = 112;
	public static final int ORDERLISTACTIVITY_ORDERDETAIL_REQUESRCODE = 113;
	public static final int ORDERMAINACTIVITY_ORDERCOPY_REQUESRCODE = 114;
	public static final int ORDERMAINACTIVITY_ORDERSELECTPRODUCT_REQUESRCODE = 115;
	public static final int ORDERSEARCHACTIVITY_DIRECTORYSELECTSINGLEMODE_REQUESRCODE = 116;
	public static final int ORDERCARTACTIVITY_REQUESRCODE = 117;
	
	public static final int ORDERSELECTPRODUCT_ORDERMAINACTIVITY_RESULTCODE = 1000;
	public static final int ORDER_REQ_GET_PRODUCTTYPE = 1001;
	public static final int ORDER_PRODUCT_DETAIL = 1002;
	
	/**
	 * 选择客户
	 */
	public static final int ORDER_SELECT_CUSTOMER_REQUESRCODE = 100;
	
	
	/**
	 * The start page is kept as a String rather than an int.
	 */
	public static final String START_PAGE = "1";
	
	public static final int ORDER_SEARCH_LIMIT = 10;
	
	//搜索品类的行数
	public static final int ORDER_SEARCH_PRODUCT_ROWS = 20 ;
	//默认的备注长度
	public static final int DEFALUT_REMARK_LENGTH = 50 ;
	
	/**
	 * Not final: these picture settings and the flags below are process-wide statics. Any write
	 * changes them for every reader, and they return to these values when the process restarts.
	 */
	public static int DEFAULT_PIC_SIZE = 1;
	
	public static boolean DEFAULT_PIC_MODE = false;
	
	public static int DEFAULT_PIC_WIDTH = 300;
	
	public static boolean isFirstOrderList = true;
	public static boolean IS_SINGLE_CUSTOMER = false;
	
	public static boolean IS_TO_SELECTPRODUCR = false;
}
