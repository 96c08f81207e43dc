/*
 * Holds the integer request codes handed to startActivityForResult and the result code a review
 * screen sends back, so the launching activity can tell in onActivityResult which launch or
 * outcome a callback belongs to.
 */
package com.wellavan.lightapp.im.domain;

public class IMConfig {
	//标识图库界面跳转图库浏览界面的请求码
	public static final int IM_REQUEST_CODE_GALLERYACTIVITY_GALLERYREVIEWACTIVITY = 110;
	//标识图库界面跳转图库浏览界面（点击已选择）的请求码
	public static final int IM_REQUEST_CODE_GALLERYACTIVITY_GALLERYREVIEWACTIVITY_SELECT = 111;
	//标识图库浏览界面返回图库界面的响应码
	public static final int IM_RESULT_CODE_GALLERYREVIEWACTIVITY_GALLERYACTIVITY_SEND = 1001;
	
	/**
	 * 	标识 通讯录 跳转 通讯录人员详情界面 的请求码
	 */
	public static final int IM_REQUEST_CONTACTLISTACTIVITY_CONTACTPERSONNELDETAILSACTIVITY = 101;
	
	public static final int IM_REQUEST_CONTACTPERSONNELDETAILSACTIVITY_CHATACTIVITY = 102;
	
	/**
	 * 	标识 通讯录 跳转 通讯录选择人员界面 的请求码
	 */
	public static final int IM_REQUEST_CONTACTLISTACTIVITY_CONTACTLISTSELECTBYDEPARTMENTACTIVITY = 103;
	
	/**
	 * 	标识 通讯录选择人员界面 跳转 通讯录人员详情界面 的请求码
	 */
	public static final int IM_REQUEST_CONTACTLISTSELECTBYDEPARTMENTACTIVITY_CONTACTPERSONNELDETAILSACTIVITY = 104;
	
	/**
	 * 	标识 按部门拉人界面 跳转 按部门拉人选人界面 的请求码
	 */
	public static final int IM_REQUEST_GROUPPICKCONTACTSLISTACTIVITY_GROUPPICKCONTACTSLISTSELECTBYDEPARTMENT = 105;
	
	public static final int IM_REQUEST_GROUPPICKCONTACTSLISTSELECTBYDEPARTMENT_CHATACTIVITY = 106;
	
	public static final int IM_REQUEST_GROUPACTIVITY_CHATACTIVITY = 108;
	
	public static final int IM_REQUEST_GROUPPICKCONTACTSLISTACTIVITY_GROUPACTIVITY = 107;
	
	public static final int IM_REQUEST_GROUPPICKCONTACTSLISTACTIVITY_CHATACTIVITY = 109;
}
