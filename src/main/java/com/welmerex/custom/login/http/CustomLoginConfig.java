/*
 * Constants shared by the custom login screens: preference and intent keys, request and message
 * codes, and relative paths under data/sys. The class has no behaviour. A value only matters where
 * other code compares or reads it, so changing one means updating every reader.
 */
package com.welmerex.custom.login.http;

public class CustomLoginConfig {
	
	/**
	 * The three update names pair in order with the download type codes below: dept with 1, emp
	 * with 2, cm with 3.
	 */
	public static final String OFFLINE_UPDATE_DEPT = "dept";
	public static final String OFFLINE_UPDATE_EMP = "emp";
	public static final String OFFLINE_UPDATE_CM = "cm";
	public static final int OFFLINE_DOWNLOAD_TYPE_DEPT = 1;
	public static final int OFFLINE_DOWNLOAD_TYPE_EMP = 2;
	public static final int OFFLINE_DOWNLOAD_TYPE_CM = 3;
	
	public static final int LOGIN_CLIENT_REQUEST_FIRSTIN=8000;
	public static final int LOGIN_CLIENT_REQUEST_CLEARDATA=9000;

	/**
	 * Unlike the neighbouring paths, this one ends in an underscore instead of a file name.
	 */
	public static final String LOGIN_CLIENT_PERSON_PATH = "data/sys/pershort_";

	public static final String LOGIN_CLIENT_MD5_PATH = "data/sys/client_auth_md5";

	public static final String LOGIN_CLIENT_MENUS_PATH = "data/sys/client_auth_menus.json";
	
	/**
	 * Shares its base name with LOGIN_CLIENT_AUTH_SHORT_PATH, which adds the .json suffix.
	 */
	public static final String LOGIN_CLIENT_SHORT_PATH = "data/sys/client_auth_short";
	public static final int LOGIN_CLIENT_SHORTCUT_ACTIVITY_1 = 101;
	
	public static final String LOGIN_CLIENT_AUTH_SHORT_PATH = "data/sys/client_auth_short.json";

	public static final String LOGIN_CLIENT_SAFESOFT_PATH = "data/sys/safeapps";
	
	/**
	 * 注册用户名
	 */
	public static final String LOGIN_CLIENT_REGISTER_REQUEST_USER="REGISTER_REQUEST_USER";
	/**
	 * Integer request codes in this class take distinct values (101, 1000 to 1003, 3001, 4001,
	 * 5001, 6001, 8000, 9000), so any one can be matched without ambiguity. New codes need to stay
	 * distinct as well.
	 */
	public static final int LOGIN_CLIENT_REGISTER_REQUEST_CODE=3001;
	/**
	 * 注册用户密码
	 */
	public static final String LOGIN_CLIENT_REGISTER_REQUEST_PASS="REGISTER_REQUEST_PASS";

	
	public static final int LOGIN_CLIENT_ACCOUNT_SAFE_REQUEST_CODE=4001;
	/**
	 * 开启相机的动作
	 */
	public static final String LOGIN_CLIENT_START_CAMERA="START_CAMERA";

	/**
	 * 选取图片的动作
	 */
	public static final String LOGIN_CLIENT_START_PHOTO="START_PHOTO";
	/**
	 * Codes 1000 to 1002 continue with SELECET_A_PICTURE_AFTER_KIKAT at 1003, so new codes in this
	 * series must avoid that number.
	 */
	public static final int LOGIN_CLIENT_MYDATA_REQUEST_CODE_0 = 1000;

	public static final int LOGIN_CLIENT_MYDATA_REQUEST_CODE_1 = 1001;

	public static final int LOGIN_CLIENT_MYDATA_REQUEST_CODE_2 = 1002;
	/**
	 * 修改个人资料时图片
	 */
	public static final String LOGIN_CLIENT_MYDATA_ICON = "cuslogin_mydata_icon";

	public static final String LOGIN_CLIENT_MYDATA_LEFTICON = "cuslogin_mydata_lefticon";

	public static final String LOGIN_CLIENT_MYDATA_ICON_TEMP = "cuslogin_mydata_icon_temp.jpg";

	public static final String LOGIN_CLIENT_MYDATA_DATA_NAME = "cuslogin_mydata_data_name";
	public static final String LOGIN_CLIENT_MYDATA_DATA_COMPANY = "cuslogin_mydata_data_company";
	public static final String LOGIN_CLIENT_MYDATA_DATA_mobile = "cuslogin_mydata_data_mobile";
	public static final String LOGIN_CLIENT_MYDATA_DATA_mobileBind = "cuslogin_mydata_data_mobileBind";
	public static final String LOGIN_CLIENT_MYDATA_DATA_pic = "cuslogin_mydata_data_pic";

	/**
	 * 2001 and 2002 equal CustomLoginHttpThread.SUCC_OPERATE and FAIL_OPERATE, so the number alone
	 * cannot tell these messages apart from an operation result.
	 */
	public static final int LOGIN_CLIENT_MYDATA_MESSAGE_1 = 2001;
	public static final int LOGIN_CLIENT_MYDATA_MESSAGE_2 = 2002;
	
	public static final String LOGIN_CLIENT_FRESH_DATA_ICON = "FRESH_DATA_ICON";
	
	public static final int SELECET_A_PICTURE_AFTER_KIKAT = 1003;
	/**
	 * UploadLogActivity compares the response code with the literal "0", which has the same value
	 * as LOGIN_CLIENT_AUTH_CODE_0.
	 */
	public static final String LOGIN_CLIENT_AUTH_CODE_0="0";
	public static final String LOGIN_CLIENT_AUTH_CODE_1="1";
	public static final String LOGIN_CLIENT_AUTH_CODE_2="2";	
	
	public static final String LOGIN_CLIENT_PUSH_MESSAGE="PUSH_MESSAGE";
	public static final int LOGIN_CLIENT_PUSH_MESSAGE_CODE= 5001;
	
	
	public static final String LOGIN_CLIENT_ABOUT_INTRODUCE="ABOUT_INTRODUCE";
	
	public static final int LOGIN_CLIENT_MODIFYDATA_MESSAGE_CODE= 6001;
	
	public static final String SHORTCUT_URL_ALERT="ShortcutUrlAlert:";
	
	public static final String LOGIN_VIEW_URL="login_view_url";
	public static final String LOGIN_UPLOAD_URL="login_upload_url";
	public static final String LOGIN_BLOG_ALL="login_blog_all";
	public static final String LOGIN_CM_TRADE_TYPE = "login_cm_trade_type";
	
	public static final String LOGIN_PERSON_NAME="login_person_name";
	/**
	 * The stored key is the string "login_person_userid". Readers and writers must use this value,
	 * whatever the constant name spells.
	 */
	public static final String LOGIN_PERSON_USEID="login_person_userid";
	
	public static final String LOGIN_PERSON_TENANTID="login_person_tenantid";
}
