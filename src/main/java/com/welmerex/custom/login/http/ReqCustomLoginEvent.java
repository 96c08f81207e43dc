/*
 * Base request for the login module. The command type picks the kind of request and comes back as
 * Message.what from CustomLoginHttpThread. The string maps carry the request's data. The getters
 * return the live maps, so callers fill them in place.
 */
package com.welmerex.custom.login.http;

import java.util.HashMap;

public class ReqCustomLoginEvent{

    /**
     * Codes run from 1 to 22 without 6, and 22 is listed between 14 and 15. Each code must stay
     * unique because CustomLoginHttpThread and the handlers switch on it.
     */
    public static final int GET_CUSTOM_LOGIN_EVENT = 1;
	public static final int GET_CUSTOM_UPDATESTATUS_EVENT = 2;
	public static final int GET_CUSTOM_SENDMENUID_EVENT= 3;
	public static final int GET_CUSTOM_ADVICE_EVENT = 4;
	public static final int GET_CUSTOM_UPLOADLOG_EVENT = 5;
	public static final int GET_CUSTOM_UPDATEFACE_EVENT = 7;
	public static final int GET_CUSTOM_UPDATEPWD_EVENT = 8;
	public static final int GET_CUSTOM_VALIDATECODE_EVENT = 9;
	public static final int GET_CUSTOM_REGISTERINFO_EVENT = 10;
	public static final int GET_CUSTOM_SENDVALIDATECODE_EVENT = 11;
	public static final int GET_CUSTOM_MOBILEBIND_EVENT=12;
	public static final int GET_CUSTOM_MOBILEUNBIND_EVENT=13;
	public static final int GET_CUSTOM_RESETPASSWORD_EVENT=14;
	
	public static final int GET_CUSTOM_REGISTER_EVENT=22;
	
	public static final int GET_CUSTOM_FORGOTPASSWORD_EVENT=15;
	public static final int GET_CUSTOM_FORGOTPASSWORDTOADMIN_EVENT=16;
	public static final int GET_CUSTOM_MYDATA_MODIFY_EVENT=17;
    
	/**
	 * 描述 缓存登录接口校验表单
	 */
	public static final int GET_CUSTOM_CACHECHECK_EVENT = 18;

	
	/**
	 * 描述 缓存登录的数据请求
	 */
	public static final int GET_CUSTOM_CACHEGETDATA_EVENT = 19;
	

	public static final int GET_CUSTOM_WIFIDOWNCLIENT_EVENT = 20;
	public static final int GET_CUSTOM_UPLOADSOFT_EVENT = 21;
	
	protected int cmdType;
    protected String cmdAction;
    protected HashMap<String, String> cmdHashMap = new HashMap<String, String>();
    protected HashMap<String, String> headHashMap = new HashMap<String, String>();
    protected HashMap<String, String> fileHashMap = new HashMap<String, String>();

    protected int cmdTag;
	
    /**
     * cmdAction starts empty. It and the maps are protected, so subclasses assign them directly.
     */
    public ReqCustomLoginEvent(int cmdType) {
        this.cmdType = cmdType;
        cmdAction="";      
        
    }
    
    public int getCmdType() {
        return cmdType;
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
    
    
    /**
     * cmdTag is a free integer the caller may attach. RspCustomLoginEvent has a matching field,
     * but nothing here copies one into the other.
     */
    public void setCmdTag(int tag) {
    	this.cmdTag = tag;
    }
    
    public int getCmdTag() {
    	return this.cmdTag;
    }


}
