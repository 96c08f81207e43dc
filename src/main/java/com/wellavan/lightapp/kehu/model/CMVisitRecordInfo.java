package com.wellavan.lightapp.kehu.model;

//拜访记录
public class CMVisitRecordInfo {
	public String name;//拜访人
	public String date;//拜访时间
}
