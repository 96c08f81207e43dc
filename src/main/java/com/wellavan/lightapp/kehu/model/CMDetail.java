package com.wellavan.lightapp.kehu.model;

import java.io.Serializable;

//客户自定义字段
public class CMDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	public String field_type;//控件类型，首字符决定控件（见 CMUtil.addCustomView）
	public String code;//字段编码
	public String label;//字段名称
	public String must_input;//"1" 必填
	public String max_len;//最大长度
	public boolean readonly;//只读
	public boolean ignore;//不显示
	public String value;//值
	public String displayvalue;//显示值
	public String select_item;//选项，'#' 分隔
	public String pic_url;//图片地址前缀
	public int max_pic_size;//图片最大宽度
	public int max_pic;//图片最大张数
	public boolean allow_sel;//允许从相册选择
	public boolean can_share;//可共享
	public String cm_id;//客户ID
}
