/*
 * Immutable pair of a drawable resource id and a label for one left-menu row.
 */
package com.welmerex.custom.login.model;

/**
 * 左侧菜单项：图标与名称
 */
public class CategoryItem {
	private int imageResId;
	private String name;

	public CategoryItem(int imageResId, String name) {
		this.imageResId = imageResId;
		this.name = name;
	}

	public int getImageResId() {
		return imageResId;
	}

	public String getName() {
		return name;
	}
}
