/*
 * Base reply class. Subclasses override parserResponse to read the JSON body, and the flags below
 * carry validity and host failure back to KQHttpThread.
 */
package com.wellavan.lightapp.kaoqin.http;

/**
 * 考勤应答基类。isValid 由 KQHttpManager 按解析结果设置；基类的 parserResponse 返回 false。
 */
public class KQRspEvent {
	/**
	 * Starts as true; KQHttpThread treats a true value as success.
	 */
	protected boolean isValid = true;
	protected int cmdTag = 0;
	/**
	 * 域名解析失败时为 true，KQHttpThread 据此改用备用地址重试
	 */
	protected boolean isUnknownHost = false;

	public boolean parserResponse(String jsonStr) {
		return false;
	}

	public boolean isValidResult() {
		return isValid;
	}

	public void setisValid(boolean isValid_) {
		isValid = isValid_;
	}

	public void setCmdTag(int value) {
		cmdTag = value;
	}

	public int getCmdTag() {
		return cmdTag;
	}
}
