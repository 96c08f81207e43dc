/*
 * Base response for the login module. CustomLoginHttpThread checks isValidResult to decide success
 * and whether to retry. It also reads isUnknownHost to set forceIP for the retry.
 */
package com.welmerex.custom.login.http;

public class RspCustomLoginEvent {

	/**
	 * The flag starts true, so a response counts as valid unless setisValid(false) is called.
	 */
	protected boolean isValid = true;

	private int type;

	/**
	 * Each response code is its request code plus 100. For example, GET_CUSTOM_UPLOADLOG_EVENT 5
	 * pairs with 105, and GET_CUSTOM_REGISTER_EVENT 22 pairs with 122.
	 */
	public static final int RSP_GET_CUSTOM_LOGIN_EVENT = 101;
	public static final int RSP_GET_CUSTOM_UPDATESTATUS_EVENT = 102;
	public static final int RSP_GET_CUSTOM_SENDMENUID_EVENT = 103;
	public static final int RSP_GET_CUSTOM_ADVICE_EVENT = 104;
	public static final int RSP_GET_CUSTOM_VALIDATECODE_EVENT = 109;
	public static final int RSP_GET_CUSTOM_REGISTERINFO_EVENT = 110;
	public static final int RSP_GET_CUSTOM_SENDVALIDATECODE_EVENT = 111;
	
	public static final int RSP_GET_CUSTOM_UPDATEPWD_EVENT = 108;
	public static final int RSP_GET_CUSTOM_UPLOADLOG_EVENT = 105;
	public static final int RSP_GET_CUSTOM_UPDATEFACE_EVENT = 107;
	public static final int RSP_GET_CUSTOM_FORGOTPASSWORDTOADMIN_EVENT = 116;
	public static final int RSP_GET_CUSTOM_FORGOTPASSWORD_EVENT = 115;
	public static final int RSP_GET_CUSTOM_RESETPASSWORD_EVENT = 114;
	public static final int RSP_GET_CUSTOM_MOBILEUNBIND_EVENT = 113;
	public static final int RSP_GET_CUSTOM_MOBILEBIND_EVENT = 112;
	public static final int RSP_GET_CUSTOM_MYDATAMODIFY_EVENT = 117;
	public static final int RSP_GET_CUSTOM_REGISTER_EVENT = 122;
	

	/**
	 * 描述 缓存登录接口校验
	 */
	public static final int RSP_GET_CUSTOM_CACHECHECK_EVENT = 118;

	/**
	 * 描述 缓存数据请求
	 */
	public static final int RSP_GET_CUSTOM_CACHEGETDATA_EVENT = 119;
	public static final int RSP_GET_CUSTOM_WIFIDOWNCLIENT_EVENT = 120;
	public static final int RSP_GET_CUSTOM_UPLOADSOFT_EVENT = 121;
	
	/**
	 * Nothing in this class sets or reads netErrorCode; it is only stored here.
	 */
	public int netErrorCode;

	protected boolean isUnknownHost = false;

	protected int cmdTag;

	public RspCustomLoginEvent(int type_) {
		this.type = type_;
	}

	/**
	 * Returns false for any input and leaves isValid unchanged.
	 */
	public boolean parserResponse(String response) {
		return false;
	}

	public boolean isValidResult() {
		return this.isValid;
	}

	public void setisValid(boolean valid) {
		this.isValid = valid;
	}

	public int getType() {
		return type;
	}

	public void setCmdTag(int tag) {
		this.cmdTag = tag;
	}

	public int getCmdTag() {
		return this.cmdTag;
	}

}
