/*
 * Serializable plan row whose public fields VisitRspPlanListEvt fills from each JSON row.
 */
package com.wellavan.lightapp.visit.model;

import java.io.Serializable;

/**
 * 一条拜访计划：计划 id、客户 id、客户名称、拜访内容
 */
public class VisitPlanInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String customer;
	public String customer_name;
	public String content;
}
