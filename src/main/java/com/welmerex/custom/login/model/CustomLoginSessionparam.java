/*
 * Serializable record of the per-session location and channel settings from login, with every
 * field kept as a raw string.
 */
package com.welmerex.custom.login.model;

import java.io.Serializable;

/**
 * 登录应答中的 sessionparm，进入主界面后写入窗口的 session
 */
public class CustomLoginSessionparam implements Serializable {
	private static final long serialVersionUID = 1L;
	public String userid;
	public String chtype;
	public String chsiauth;
	public String loctype;
	public String pgpsto;
	public String cgpsto;
	public String googleto;
	public String baiduto;
	public String lbsrole;
}
