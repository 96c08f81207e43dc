/*
 * Holds one filter category: its display text, the query key and the option items.
 */
package com.wellavan.lightapp.kehu.model;

import java.util.ArrayList;

//筛选分类：名称、查询键及其选项
public class CMFilterData {
	public String text;
	public String filter;
	public ArrayList<CMFilterItem> filterItemList;
}
