/*
 * Plain holder for a user's real name, staff number, chat id and name pinyin, with one getter and
 * setter per field and no checks, so any value may be null until it is set.
 */
package com.wellavan.lightapp.im.domain;

public class UserRealInfo {
	private String userRealName;// 用户姓名
	private String userRealId;// 用户工号
	private String ChatId;//环信Id
	private String userRealNamePinyin;// 用户姓名拼音
	
	public String getUserRealNamePinyin() {
		return userRealNamePinyin;
	}
	public void setUserRealNamePinyin(String userRealNamePinyin) {
		this.userRealNamePinyin = userRealNamePinyin;
	}
	public String getChatId() {
		return ChatId;
	}
	public void setChatId(String chatId) {
		ChatId = chatId;
	}
	public String getUserRealName() {
		return userRealName;
	}
	public void setUserRealName(String userRealName) {
		this.userRealName = userRealName;
	}
	public String getUserRealId() {
		return userRealId;
	}
	public void setUserRealId(String userRealId) {
		this.userRealId = userRealId;
	}
	
}
