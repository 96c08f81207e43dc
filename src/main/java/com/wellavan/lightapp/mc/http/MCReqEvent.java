/*
 * Holds one request: a command type that selects the response class, an action appended to the
 * server URL, form fields, extra headers, and a tag that is echoed back on the response. The
 * getters return the live maps, so callers fill them in place.
 */
package com.wellavan.lightapp.mc.http;

import java.util.HashMap;

public class MCReqEvent {
	public static final int  MC_REQ_GETALLDATA = 1;
	public static final int  MC_REQ_GETONEDATA = 2;
	protected  int cmdType;	
	protected  String cmdAction;
	protected HashMap<String, String> cmdHashMap = new HashMap<String, String>();//请求Map;
	protected HashMap<String, String> headHashMap = new HashMap<String, String>(); 
	protected int cmdTag;
	
	
	/**
	 * The action starts empty, so the request goes to the bare server URL unless a subclass sets
	 * cmdAction.
	 */
	public MCReqEvent(int cmd){
		cmdType = cmd;		
		cmdAction = "";
	}
	

	public  int getCmdType(){
		return cmdType;
	}
	
	public  String getCmdAction(){
		return cmdAction;
	}
	
	public HashMap<String, String> getCmdHashMap(){
		return cmdHashMap;
	}
	
	public HashMap<String, String> getHeadHashMap(){
		return headHashMap;
	}
	public void setCmdTag(int value){
		cmdTag = value;
	}
	public int getCmdTag(){
		return cmdTag;
	}
	
}
