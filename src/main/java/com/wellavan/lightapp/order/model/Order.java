/*
 * Serializable order record with header, submitter, customer, location, status, confirmation and
 * supplier fields, three amounts and a product list, each exposed through accessors. Strings start
 * as "", amounts as 0.0 and products as an empty list, so a new Order has no null field until a
 * setter is given null.
 */
package com.wellavan.lightapp.order.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 订货单
 */
public class Order implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized orders readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = 1L;

	private String id = ""; // 订单id
	private String orderNo = ""; // 订单编号
	private String orderDate = ""; // 下单日期
	private String submitEmpId = ""; // 提交人id
	private String submitEmpName = ""; // 提交人
	private String submitTime = ""; // 提交时间
	private String cmId = ""; // 客户id
	private String cmName = ""; // 客户名称
	private String locationA = ""; // 位置描述
	private String locationC = ""; // 经纬度
	private String pictures = ""; // 订单图片,逗号分隔
	private String orderStatus = ""; // 订单状态 0待确认 1已确认 2已取消
	private String orderRemark = ""; // 订单备注
	private String confirmTime = ""; // 确认时间
	private String cancelReason = ""; // 取消原因
	private String consignmentDate = ""; // 送货日期
	private String dealer = ""; // 供货商id
	private String dealerName = ""; // 供货商名称
	private String confirmEmpId = ""; // 确认人id
	private String confirmEmpName = ""; // 确认人
	/**
	 * The amounts are boxed Doubles, so a setter can store null, and unboxing that null throws
	 * NullPointerException.
	 */
	private Double orderAmount = 0.0; // 订单金额
	private Double discountAmount = 0.0; // 优惠后金额
	private Double actualAmount = 0.0; // 确认金额
	/**
	 * The list is only as serializable as its elements, so Product must be serializable for an
	 * Order to serialize.
	 */
	private List<Product> products = new ArrayList<Product>(); // 订单商品

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public void setSubmitEmpId(String submitEmpId) {
		this.submitEmpId = submitEmpId;
	}

	public String getSubmitEmpName() {
		return submitEmpName;
	}

	public void setSubmitEmpName(String submitEmpName) {
		this.submitEmpName = submitEmpName;
	}

	public String getSubmitTime() {
		return submitTime;
	}

	public void setSubmitTime(String submitTime) {
		this.submitTime = submitTime;
	}

	public String getCmId() {
		return cmId;
	}

	public void setCmId(String cmId) {
		this.cmId = cmId;
	}

	public String getCmName() {
		return cmName;
	}

	public void setCmName(String cmName) {
		this.cmName = cmName;
	}

	public String getLocationA() {
		return locationA;
	}

	public void setLocationA(String locationA) {
		this.locationA = locationA;
	}

	public String getLocationC() {
		return locationC;
	}

	public void setLocationC(String locationC) {
		this.locationC = locationC;
	}

	public String getPictures() {
		return pictures;
	}

	public void setPictures(String pictures) {
		this.pictures = pictures;
	}

	public String getOrderStatus() {
		return orderStatus;
	}

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public String getOrderRemark() {
		return orderRemark;
	}

	public void setOrderRemark(String orderRemark) {
		this.orderRemark = orderRemark;
	}

	public String getConfirmTime() {
		return confirmTime;
	}

	public void setConfirmTime(String confirmTime) {
		this.confirmTime = confirmTime;
	}

	public String getCancelReason() {
		return cancelReason;
	}

	public void setCancelReason(String cancelReason) {
		this.cancelReason = cancelReason;
	}

	public String getConsignmentDate() {
		return consignmentDate;
	}

	public void setConsignmentDate(String consignmentDate) {
		this.consignmentDate = consignmentDate;
	}

	public String getDealer() {
		return dealer;
	}

	public void setDealer(String dealer) {
		this.dealer = dealer;
	}

	public String getDealerName() {
		return dealerName;
	}

	public void setDealerName(String dealerName) {
		this.dealerName = dealerName;
	}

	public void setConfirmEmpId(String confirmEmpId) {
		this.confirmEmpId = confirmEmpId;
	}

	public String getConfirmEmpName() {
		return confirmEmpName;
	}

	public void setConfirmEmpName(String confirmEmpName) {
		this.confirmEmpName = confirmEmpName;
	}

	public Double getOrderAmount() {
		return orderAmount;
	}

	public void setOrderAmount(Double orderAmount) {
		this.orderAmount = orderAmount;
	}

	public Double getDiscountAmount() {
		return discountAmount;
	}

	public void setDiscountAmount(Double discountAmount) {
		this.discountAmount = discountAmount;
	}

	public Double getActualAmount() {
		return actualAmount;
	}

	public void setActualAmount(Double actualAmount) {
		this.actualAmount = actualAmount;
	}

	public List<Product> getProducts() {
		// The list itself is returned, so a caller's changes alter this order.
		return products;
	}

	public void setProducts(List<Product> products) {
		// The given list is stored without copying, and a null replaces the default empty list.
		this.products = products;
	}
}
