/*
 * Base type for parsed server replies. Each subclass fixes its response code in the constructor
 * and overrides parserResponse to read the raw JSON into its own getters. isValid and
 * isUnknownHost are flags held for callers, set through setisValid or by direct field access.
 */
package com.welmerex.dailyreport.http.event;

public class RspDailyReportEvent {

	/**
	 * Each response code is its request code plus 200; for example, GETPOSITIONLIST_EVENT 15 pairs
	 * with 215.
	 */
	public static final int RSP_GETUPDATESTATUS_EVENT = 201;
	public static final int RSP_GETMAINLISTUPDATE_EVENT = 202;
	public static final int RSP_GETCOMMENTLISTUPDATE_EVENT = 203;
	public static final int RSP_GETINFODETAIL_EVENT = 204;
	public static final int RSP_POSTCOMMENTINFO_EVENT = 205;
	public static final int RSP_POSTNEWINFO_EVENT = 206;
	public static final int RSP_GETUSERLIST_EVENT = 207;
	public static final int RSP_GETDEPLIST_EVENT = 208;
	public static final int RSP_GETPERSIONALDETAIL_EVENT = 209;
	public static final int RSP_GETPERSIONALINFOLISTUPDATE_EVENT = 210;
	public static final int RSP_GETSTATISTICSLIST_EVENT = 211;
	public static final int RSP_GETPERSIONALSTATICSLIST_EVENT = 212;
	public static final int RSP_GETCOMMENTINFO_EVENT = 213;
	public static final int RSP_SEARCH_BLOG_EVENT = 214;
	public static final int RSP_GETPOSITIONLIST_EVENT = 215;
	
	/**
	 * -1 marks a timeout rather than any request kind.
	 */
	public static final int RSP_TIMEOUT_EVENT = -1;

	protected boolean isValid = true;
	public boolean isUnknownHost = false;
	private int type;
	
	public RspDailyReportEvent(int evtType){
		this.type = evtType;
	}
	
	/**
	 * The default parse reports failure for any input; subclasses that can read a reply override
	 * it.
	 */
	public boolean parserResponse(String jsonStr){
		return false;
	}
	
	public boolean isValidResult(){
		return this.isValid;
	}
	
	public void setisValid(boolean isValid_){
		this.isValid = isValid_;
	}
	
	public int getType(){
		return this.type;
	}
	
}
