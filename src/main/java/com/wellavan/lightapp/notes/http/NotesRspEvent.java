/*
 * Base class for parsed responses: each subclass overrides parserResponse to fill its own fields
 * from the reply text and report whether parsing succeeded, while this base version parses nothing
 * and returns false. Alongside that it carries the type code, a tag field and a validity flag that
 * starts true.
 */
package com.wellavan.lightapp.notes.http;

public class NotesRspEvent {

	public static final  int NOTES_RSP_GETDATALIST = 101;
	public static final  int NOTES_RSP_GETACCESSORYLIST = 102;
	public static final  int NOTES_RSP_SETREADSTATUS = 103;
	public static final int NOTES_RSP_FILEDOWNLOAD = 104;
	private int type;
	
	protected int cmdTag; 
	protected boolean isValid = true; //用于标识解析是否成功,true表示成功
	protected boolean isUnknownHost= false;
	
	public NotesRspEvent(int type)
	{
		this.type = type;
	}
	

	public boolean parserResponse(String xmlstr) {
		return false;
	}

	//判断解析结果,正常得到解析后的数据则返回true,否则返回false
	public boolean isValidResult() {
		return isValid;
	}

	public void setisValid(boolean isValid_) {
		this.isValid = isValid_;
	}

	public int getType() {
		return type;
	}
	
	public void setCmdTag(int value)
	{
		cmdTag = value;
	}
	
	public int getCmdTag()
	{
		return cmdTag;
	}
}
