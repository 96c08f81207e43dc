package com.wellavan.lightapp.kehu.model;

import java.io.Serializable;

//客户信息
public class CMCustomerInfo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps instances serialized before a field change readable. Changing
	 * it makes older serialized data fail to load.
	 */
	private static final long serialVersionUID = 8487865796698059526L;
	public String id;//ID
	/**
	 * CMConfig also defines 3 (TRADETYPE_STORE) for this field.
	 */
	public String trade_type;//客户数据类型，(1-终端，2-经销商)
	public String code;//代码
	public String name;//名称
	public String name_py;//名称拼音
	public String addr;//地址
	public String type_id;//终端类型ID，trade_type是1时存在
	public String district_id;//区域ID，trade_type是1时存在

	public String location;//行政区域查询关键字，仅在搜索终端时为组合字符串（如：双流区,龙潭街道,桐子林社区）
	public String lat;//纬度
	public String lon;//经度
	public String manager_name;//业务员名称
	public String cooperate_status;//合作状态(1-正常，2-注销，3-解约，trade_type是1时存在) 
	public String approval_status;//数据状态(1-审批中，2-通过，4-不通过，trade_type是1时存在)
	public String type_image;//图标标识符
	
	
	/**
	 * Stays -1 until a distance is assigned.
	 */
	public int distance = -1;//两点距离,-1表示离线
	public boolean check;//选中状态
	public int labelType;
	
}
