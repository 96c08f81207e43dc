/*
 * Base for visit responses. Subclasses override parserResponse to fill their fields, and the valid
 * flag starts true until it is set otherwise.
 */
package com.wellavan.lightapp.visit.http;

/**
 * 客户拜访应答基类。isValid 由 VisitHttpManager 按解析结果设置；基类的 parserResponse 返回 false。
 */
public class VisitRspEvent {
	protected boolean isValid = true;
	protected int cmdTag = 0;
	/**
	 * 域名解析失败时为 true，VisitHttpThread 据此改用备用地址重试
	 */
	protected boolean isUnknownHost = false;

	/**
	 * Returns false for any input; only subclasses do real parsing.
	 */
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
