/*
 * Base class for responses. It holds a type code, a validity flag that starts true and is cleared
 * by doPostEvent on failure, the echoed tag, and an unknown-host flag that decides the retry URL.
 */
package com.wellavan.lightapp.mc.http;

public class MCRspEvent {
	public static final int  MC_RSP_GETALLDATA = 101;
	public static final int  MC_RSP_GETONEDATA = 102;
	private int type;
	//是否服务器成功返回的
	protected boolean isValid=true;
	protected  int cmdTag;
	//位置域名错误
	protected boolean isUnknownHost=false;
	public MCRspEvent(int type){
		this.type = type;
	}

	/**
	 * Returns false here, so a response is marked valid only when a subclass overrides this method
	 * and its parsing succeeds.
	 */
	public boolean parserResponse(String jsonStr){
		return false;
	}
	
	public boolean isValidResult(){
		return isValid;
	}
	public void setisValid(boolean isValid_){
		isValid = isValid_;
	}
	public int getType(){
		return this.type;
	}
	public void setCmdTag(int value){
		cmdTag = value;
	}
	public int getCmdTag(){
		return cmdTag;
	}
}
