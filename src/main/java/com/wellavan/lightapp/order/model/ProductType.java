/*
 * Serializable node of a product category tree. Each type carries its own id, its parent's id, a
 * name, a leaf flag, and a list of child types that nests further ProductType nodes.
 */
package com.wellavan.lightapp.order.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类
 */
public class ProductType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String typeId; // 分类id
	private String parentId; // 上级分类id
	private String name; // 分类名称
	private boolean leaf; // 是否末级分类
	/**
	 * Stays null until set. The setter takes an ArrayList and the getter returns that same
	 * instance typed as List.
	 */
	private ArrayList<ProductType> childTypeList; // 下级分类

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	/**
	 * parentId can be written but has no getter in this class.
	 */
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isLeaf() {
		return leaf;
	}

	public void setLeaf(boolean leaf) {
		this.leaf = leaf;
	}

	public List<ProductType> getChildTypeList() {
		return childTypeList;
	}

	public void setChildTypeList(ArrayList<ProductType> childTypeList) {
		this.childTypeList = childTypeList;
	}
}
