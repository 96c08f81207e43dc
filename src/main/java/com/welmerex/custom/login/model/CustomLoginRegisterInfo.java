/*
 * Plain mutable holder for the fields of an enterprise registration. Nothing in it checks or fills
 * values.
 */
package com.welmerex.custom.login.model;

/**
 * 企业注册信息
 */
public class CustomLoginRegisterInfo {
	public String name;
	public String code;
	public String mobile;
	public String tempRandStr;
	public String regiterOrigin;
	public String freetrial;
	public String freetrialName;
	public String originUrl;
	public String param;
}
