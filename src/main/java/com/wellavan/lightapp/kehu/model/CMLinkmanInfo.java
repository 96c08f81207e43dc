package com.wellavan.lightapp.kehu.model;

import java.io.Serializable;

//客户联系人
public class CMLinkmanInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;//ID
	public String name;//姓名
	public String is_main;//是否主联系人 "1"/"0"
	public String job;//职务
	public String mobile;//手机
	public String tel;//电话
	public String sex;//性别
	public String birthday;//生日
	public String fax;//传真
	public String email;//邮箱
	public String remarks;//备注
	public String customerId;//客户ID
}
