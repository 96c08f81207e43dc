/*
 * Serializable record of the user's profile fields, so it can be put into an Intent extra. Its
 * fields are public and unchecked.
 */
package com.welmerex.custom.login.model;

import java.io.Serializable;

/**
 * 个人基本信息（登录应答中的 baseinfo）
 */
public class CustomLoginMyDataInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String account;
	public String name;
	public String sex;
	public String email;
	public String mobile;
	public String pic;
	public String tenantName;
	// 是否已绑定手机
	public boolean mobileBind;
}
