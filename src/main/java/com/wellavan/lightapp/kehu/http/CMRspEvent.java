/*
 * Base response holding a validity flag, a tag and an unknown-host flag. isValid starts true, so a
 * response counts as valid until something sets it false; the base parserResponse returns false.
 */
package com.wellavan.lightapp.kehu.http;

/**
 * 客户管理响应基类，type = 100 + cmdType。子类覆盖 parserResponse，其结果即有效标志。
 */
public class CMRspEvent {
	private int type;
	//是否服务器成功返回的
	protected boolean isValid = true;
	protected int cmdTag;
	//位置域名错误
	protected boolean isUnknownHost = false;

	public CMRspEvent(int type) {
		this.type = type;
	}

	public boolean parserResponse(String jsonStr) {
		return false;
	}

	public boolean isValidResult() {
		return isValid;
	}

	public void setisValid(boolean isValid_) {
		isValid = isValid_;
	}

	public int getType() {
		return this.type;
	}

	public void setCmdTag(int value) {
		cmdTag = value;
	}

	public int getCmdTag() {
		return cmdTag;
	}
}
