/*
 * Base type for outgoing requests: each instance carries an integer command code from the
 * constants below and a JSON body string. Subclasses pass their code to the constructor and
 * override getEventJsonStr to serialise their own fields, while this base version keeps the body
 * empty.
 */
package com.welmerex.dailyreport.http.event;

public class DailyReportEvent {

	/**
	 * Request codes run 1 to 15; RspDailyReportEvent numbers the matching replies by adding 200 to
	 * each.
	 */
	public static final int GETUPDATESTATUS_EVENT = 1;
	public static final int GETMAINLISTUPDATE_EVENT = 2;
	public static final int GETCOMMENTLISTUPDATE_EVENT = 3;
	public static final int GETINFODETAIL_EVENT = 4;
	public static final int POSTCOMMENTINFO_EVENT = 5;
	public static final int POSTNEWINFO_EVENT = 6;
	public static final int GETUSERLIST_EVENT = 7;
	public static final int GETDEPLIST_EVENT = 8;
	public static final int GETPERSIONALDETAIL_EVENT = 9;
	public static final int GETPERSIONALINFOLISTUPDATE_EVENT = 10;
	public static final int GETSTATISTICSLIST_EVENT = 11;
	public static final int GETPERSIONALSTATICSLIST_EVENT = 12;
	public static final int GETCOMMENTINFO_EVENT = 13;
	public static final int SEARCH_BLOG_EVENT = 14;
	public static final int GETPOSITIONLIST_EVENT = 15;
	
	protected int cmdType = 0;
	protected String jsonContent = "";
	
	public DailyReportEvent(int evtType){
		this.cmdType = evtType;
		this.jsonContent = "";
	}
	
	public int getCmdType(){
		return this.cmdType;
	}
	
	public String getEventJsonStr(){
		return this.jsonContent;
	}
}
