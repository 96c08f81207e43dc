/*
 * Shared constants for the customer module: activity request and result codes, the page size sent
 * to the server, the entry-point values that CMContactAdapter compares with its comefrom argument,
 * the trade types, and a cache interval with a mutable timestamp. Result codes run from 100 to
 * 119. Request codes are 200 to 204 plus 9999.
 */
package com.wellavan.lightapp.kehu.model;

public class CMConfig {
	public static final int CM_RESULT_SCREEN_BACK = 101;//筛选
	public static final int CM_RESULT_SCREENCHILD_BACK = 102;//筛选子界面
	public static final int CM_RESULT_CONTACT_BACK = 103;//返回联系人界面
	public static final int CM_RESULT_ADDNEWCONTACT_BACK = 104;//返回添加新联系人界面
	public static final int CM_RESULT_PICKCONTACT_BACK = 105;//返回选择联系人界面
	public static final int CM_RESULT_CONTACTDETAILS_BACK = 106;//返回联系人详情界面
	public static final int CM_RESULT_CONTACTEDIT_BACK = 107;//返回联系人编辑界面
	
	public static final int CM_RESULT_CONTACT_FROM_ADDNEWCONTACT = 108;//添加新联系人成功跳转到新建的联系人详情界面
	public static final int CM_RESULT_CONTACT_FROM_CONTACTEDTAILS = 109;//联系人编辑成功跳转到联系人详情界面
	public static final int CM_RESULT_CONTACT_FROM_CONTACT = 110;//联系人列表跳转到联系人详情界面
	public static final int CM_RESULT_ADDCUSTOMER_INSERTDATABASE_BACK = 111;//客户列表（下拉菜单返回界面)添加客户返回界面的返回码
	public static final int CM_RESULT_ADDCUSTOMER_FROM_CONTACT = 112;//从客户列表的联系人标签页跳转到下拉菜单新建客户
	public static final int CM_RESULT_CONTACT_PICKCONTACT_BACK = 113;//返回选择联系人界面
	public static final int CM_RESULT_CUSTOMERDETAIL_MODIFY_BACK = 114;//返回客户详情界面
	public static final int CM_RESULT_CUSTOMEREDIT_BACK = 115;//返回客户编辑界面
	public static final int CM_RESULT_LABELDETAIL_INSERTDATABASE_BACK = 116;//返回标签详情界面
	public static final int CM_RESULT_SEARCH_MODIFY_BACK = 117;//修改返回搜索界面
	public static final int CM_ADDNEWCONTACT_CONTACT_BACK = 118;//从新建联系人详情到联系人总界面
	
	public static final int CM_RESULT_SHAREMANAGER_BACK = 119;//共享客户选择共享人界面
	public static final int CM_RESULT_SEARCH_BACK = 100;//返回搜索页面码
	
	public static final int CM_REQUEST_START_FUNCTIONUTIL = 9999;
	
	public static final int CM_RECPERPAGE = 10;  //每次发送给服务器的记录数
	
	/**
	 * With this value, CMContactAdapter removes a deleted contact only from its local list. With
	 * COMEFROM_CUSTOMERDETAILS it sends a delete request to the server instead.
	 */
	public static final int COMEFROM_ADDCUSTOMER = 0;//通过客户列表下拉菜单新建客户进入时，值为0
	public static final int COMEFROM_CUSTOMERDETAILS = 1;//通过客户详情界面点击新建联系人进入时，值为1
	
	public static final String CM_TYPE_LABEL = "customerlabel";
	public static final String CM_TYPE_MANAGER = "customermanager";
	
	public static final String CM_TYPE_SELECT= "offlinecmselect";
	
	/**
	 * These are integer forms of the trade_type values. CMCustomerInfo stores trade_type as a
	 * string, so comparing against these needs a conversion.
	 */
	public static final int TRADETYPE_CM = 1;//终端
	public static final int TRADETYPE_AGENCY = 2;//经销商
	public static final int TRADETYPE_STORE = 3;//增加店						

	public static final int CM_REQUEST_CUSTOMVIEW = 203;
	public static final int CM_REQUEST_CUSTOMVIEW_AREAPICKER = 201;
	public static final int CM_REQUEST_CUSTOMVIEW_SUPERCMPICKER = 200;
	public static final int CM_REQUEST_CUSTOMVIEW_CAMERA = 202;
	public static final int CM_REQUEST_CUSTOMVIEW_AGENCYPICKER= 204;
	
	 /**
	  * 10*60*1000 gives 600000 milliseconds.
	  */
	 public static final long TIMESTAMP_SENDCACHEREQ = 10*60*1000;//缓存10分钟
	 /**
	  * This field is static and not final, so one value is shared by every user of the class in
	  * the process and lasts until the process ends.
	  */
	 public static long TIME_SENDCACHEREQ = 0;//缓存计数
}
