/*
 * Query for the product list: category and parent category ids, a keyword or scanned barcode, and
 * paging. The page number and row count are kept as strings rather than numbers.
 */
package com.wellavan.lightapp.order.model;

/**
 * 商品查询条件
 */
public class SearchProduct {

	private String classId; // 商品分类id
	private String code; // 关键字或扫描的条码
	/**
	 * page and rows start as null, and nothing here checks that they parse as numbers.
	 */
	private String page; // 页码
	private String rows; // 每页条数
	private String classPId; // 上级分类id

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getRows() {
		return rows;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}

	public String getClassPId() {
		return classPId;
	}

	public void setClassPId(String classPId) {
		this.classPId = classPId;
	}
}
