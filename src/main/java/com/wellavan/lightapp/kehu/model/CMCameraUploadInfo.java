package com.wellavan.lightapp.kehu.model;

//拍照控件的图片上传信息
public class CMCameraUploadInfo {
	public String url;//上传地址
	public String uploadDir;//上传目录
	public String uploadHandler;//上传处理类
	public String tenantid;//企业ID
	public String cmid;//客户ID
	public String code;//字段编码
}
