/*
 * Serializable holder of order-list query filters plus paging. Each String filter starts as an
 * empty string rather than null, so a caller that sets only some filters still reads "" for the
 * rest.
 */
package com.wellavan.lightapp.order.model;

import java.io.Serializable;

/**
 * 订单查询条件
 */
public class OrderSearchCondition implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both int fields default to 0 until set. Since page counts from 1, the default 0 is below the
	 * first page, so callers should set both before use.
	 */
	private int limit; // 每页条数
	private int page; // 页码,从1开始
	/**
	 * An empty string means no status filter, like the other "" defaults. The setters accept null,
	 * which would replace that default.
	 */
	private String orderStatus = ""; // 订单状态 ""全部 0待确认 1已确认 2已取消
	private String orderNo = ""; // 订单编号
	private String orderDateBegin = ""; // 下单开始日期 yyyy-MM-dd
	private String orderDateEnd = ""; // 下单结束日期 yyyy-MM-dd
	private String cmId = ""; // 客户id
	private String dealer = ""; // 供货商id
	private String submit = ""; // 提交人id

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderDateBegin() {
		return orderDateBegin;
	}

	public void setOrderDateBegin(String orderDateBegin) {
		this.orderDateBegin = orderDateBegin;
	}

	public String getOrderDateEnd() {
		return orderDateEnd;
	}

	public void setOrderDateEnd(String orderDateEnd) {
		this.orderDateEnd = orderDateEnd;
	}

	public String getCmId() {
		return cmId;
	}

	public void setCmId(String cmId) {
		this.cmId = cmId;
	}

	public String getDealer() {
		return dealer;
	}

	public void setDealer(String dealer) {
		this.dealer = dealer;
	}

	public String getSubmit() {
		return submit;
	}

	public void setSubmit(String submit) {
		this.submit = submit;
	}
}
