package com.wellavan.lightapp.kehu.share.model;

//岗位/职务筛选项，id 形如 "p0"（岗位）、"j3"（职务）
public class PositionInfo {
	public String id;
	public String name;
	public String check;//"1" 选中
}
