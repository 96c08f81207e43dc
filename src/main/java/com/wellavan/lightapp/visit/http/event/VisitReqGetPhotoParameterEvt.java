/*
 * Built in its constructor with only the action path and auth headers set; the form map stays
 * empty.
 */
package com.wellavan.lightapp.visit.http.event;

import com.wellavan.lightapp.visit.http.VisitReqEvent;

/**
 * 取临时拜访的照片上传参数（cmdType 4），无表单内容
 */
public class VisitReqGetPhotoParameterEvt extends VisitReqEvent {

	public VisitReqGetPhotoParameterEvt(String auth_code) {
		super(VISIT_REQ_PHOTOPARAM);
		cmdAction = "/app/visit/client/photoparam.action";
		setHeads(auth_code);
	}
}
