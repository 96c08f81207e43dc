package com.wellavan.lightapp.visit.model;

/**
 * 提交的一次拜访记录，字段名即提交的表单键（见 VisitReqSaveEvt）
 */
public class VisitInfo {
	/** "1" 计划拜访，"2" 临时拜访 */
	public String visit_type;
	/** 拜访计划 id，临时拜访为空 */
	public String id;
	public String content;
	/** 客户 id */
	public String customer;
	public String tenantId;
	public String uploadHandler;
	public String uploadDir;
	/** 拜访备注 */
	public String visit_log;
	/** 拜访人（登录用户 id） */
	public String visitor;
	public String cellid;
	public String mcc;
	public String mnc;
	public String lac;
	public String radioType;
	public String os;
	public String phoneModel;
	/** 照片文件名，逗号分隔 */
	public String visit_pics;
	/** 有定位时为 "1" */
	public String lc_type;
	/** "纬度,经度" */
	public String visit_llc;
	/** 定位地址 */
	public String visit_lla;
}
