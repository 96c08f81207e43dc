/*
 * Serializable holder for the location task fields, which CusloginLocTask copies into the location
 * config.
 */
package com.welmerex.custom.login.model;

import java.io.Serializable;

/**
 * 定位任务信息（登录应答中的 task / taskinfo）
 */
public class CustomLoginLocTask implements Serializable {
	private static final long serialVersionUID = 1L;
	// 0、1、2 表示存在定位任务
	public String task;
	public String taskinfo;
}
