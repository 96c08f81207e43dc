/*
 * Serializable order line item holding product identity, packaging, picture, price, quantity and
 * remark, plus a separate confirmed price, status and count. Most string setters pass through
 * checkNull, so once set those fields read back as "" rather than null or "null". Fields that are
 * never set stay null. Equality depends on id alone.
 */
package com.wellavan.lightapp.order.model;

import android.text.TextUtils;

import java.io.Serializable;

public class Product implements Serializable {

	/**
	 * A fixed serial version, so the stream identity does not depend on the computed class
	 * signature.
	 */
	private static final long serialVersionUID = 1L;

	
	private String id; // 商品Id/商品Code
    private String name;  //商品名称
    private String code;  //商品编码

    private String pkgId; //包装Id
    private String pkgName;  //包装名
    private String productPic; // 商品图片url
    private Double price; // 商品单价
    private double productCount; // 购物数量
    private String productRemarks; // 商品备注信息
    private String barcode;
    private String shortcode;
    private String classid;
    
    private Double confirmAmount;//用于记录确认要货的价格
    private String status;//用于记录确认要货中的商品状态
    private double confirmCount;//用于记录确认要货中的商品数量
    
    /**
     * Maps null, "" and the literal text "null" to "", so setName("null") stores "". Any other
     * value is kept as it is.
     */
    private String checkNull(String value){
    	return (TextUtils.isEmpty(value) || "null".equals(value)) ? "" : value;
    }

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = checkNull(id);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = checkNull(name);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = checkNull(code);
	}

	public String getPkgId() {
		return pkgId;
	}

	public void setPkgId(String pkgId) {
		this.pkgId = checkNull(pkgId);
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = checkNull(pkgName);
	}

	public String getProductPic() {
		return productPic;
	}

	public void setProductPic(String productPic) {
		this.productPic = checkNull(productPic);
	}

	/**
	 * Boxed Double, so price and confirmAmount can be null, unlike the primitive counts, which
	 * default to 0.
	 */
	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public double getProductCount() {
		return productCount;
	}

	public void setProductCount(double productCount) {
		this.productCount = productCount;
	}

	public String getProductRemarks() {
		return productRemarks;
	}

	public void setProductRemarks(String productRemarks) {
		this.productRemarks = checkNull(productRemarks);
	}
	

	public String getBarcode() {
		return barcode;
	}

	public void setBarcode(String barcode) {
		this.barcode = checkNull(barcode);
	}

	public String getShortcode() {
		return shortcode;
	}

	public void setShortcode(String shortcode) {
		this.shortcode = checkNull(shortcode);
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = checkNull(classid);
	}
	
    public Double getConfirmAmount() {
		return confirmAmount;
	}

	public void setConfirmAmount(Double confirmAmount) {
		this.confirmAmount = confirmAmount;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Stored without checkNull, unlike the other string setters, so null or "null" is kept as
	 * given.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	
    public double getConfirmCount() {
		return confirmCount;
	}

	public void setConfirmCount(double confirmCount) {
		this.confirmCount = confirmCount;
	}

	@Override
	public String toString() {
		// Omits the confirm fields and labels productCount as orderCount.
		return "Product [id=" + id + ", name=" + name + ", code=" + code
				+ ", pkgId=" + pkgId + ", pkgName=" + pkgName + ", productPic="
				+ productPic + ", price=" + price + ", orderCount="
				+ productCount + ", productRemarks=" + productRemarks
				+ ", barcode=" + barcode + ", shortcode=" + shortcode
				+ ", classid=" + classid + "]";
	}


	@Override
	public boolean equals(Object o) {
		// Products are equal when their ids match. An empty or null id is never equal to anything.
		Product another = (Product) o;
		return TextUtils.isEmpty(id)?false:id.equals(another.id);
	}
	
	
    
}
