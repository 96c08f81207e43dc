/*
 * Represents one outgoing request. It holds a type code from the constants below, an action that
 * is a relative path or a download URL, and three string maps for form parameters, HTTP headers
 * and file parameters that subclasses fill in their constructors. The getters return the live
 * maps, so callers read and add to the same instances; the integer tag is something a caller can
 * set to tell requests apart.
 */
package com.wellavan.lightapp.notes.http;

import java.util.HashMap;

public class NotesReqEvent {
	
	/**
	 * Request codes 1 to 4; each matching response code in NotesRspEvent is the request code plus
	 * 100.
	 */
	public static final  int NOTES_REQ_GETDATALIST = 1;
	public static final  int NOTES_REQ_GETACCESSORYLIST = 2;
	public static final  int NOTES_REQ_SETREADSTATUS = 3;
	public static final int NOTES_REQ_FILEDOWNLOAD = 4;
	//类型
	protected int cmdType;
	
	//用于标识这次请求
	protected int cmdTag;
	
	//请求地址
	protected String cmdAction;
	
	//请求的口参
	protected HashMap<String, String> cmdHashMap = new HashMap<String, String>();
	
	//http头
	protected HashMap<String, String> headHashMap = new HashMap<String, String>();
	
	//文件类参数
	protected HashMap<String, String> fileHashMap = new HashMap<String, String>();
	
	public NotesReqEvent(int type)
	{
		cmdType = type;	
		cmdAction = "";
	}
	
	public int getCmdType()
	{
		return cmdType;
	}
	
	public String getCmdAction()
	{
		return cmdAction;
	}
	
	//获取http口参map
	public HashMap<String, String> getCmdHashMap()
	{
		return cmdHashMap;
	}
	
	//获取http头字段map
	public HashMap<String, String> getHeadHashMap()
	{
		return headHashMap;
	}
	
	//获取文件参数
	public HashMap<String, String> getFileHashMap()
	{
		return fileHashMap;
	}

	//用于标识这次请求
	public void setCmdTag(int value)
	{
		cmdTag = value;
	}
	
	public int getCmdTag()
	{
		return cmdTag;
	}
}
