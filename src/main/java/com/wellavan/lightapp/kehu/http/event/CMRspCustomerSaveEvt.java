/*
 * Turns the JSON reply to a customer save into three results: a CMCustomerInfo built from the
 * "cm.*" keys, a CMCameraUploadInfo holding the customer id, tenant and upload URL, and a list of
 * CMRelation links read from "cm.dealer_id". Call parserResponse before the getters. Each call
 * resets all three holders, so a second parse never keeps values from the first. Keys missing from
 * the reply leave the matching fields null, while code and message fall back to empty strings.
 */
package com.wellavan.lightapp.kehu.http.event;

import com.welmerex.gaea.client.util.Utils;
import com.wellavan.lightapp.kehu.http.CMRspEvent;
import com.wellavan.lightapp.kehu.model.CMCameraUploadInfo;
import com.wellavan.lightapp.kehu.model.CMCustomerInfo;
import com.wellavan.lightapp.kehu.model.CMRelation;

import java.util.ArrayList;

import org.json.JSONObject;

//客户保存
public class CMRspCustomerSaveEvt extends CMRspEvent {
	/**
	 * Stays empty when the reply has no "code" key, so it is not null after construction.
	 */
	public String code = "";
	public String message = "";	

	private CMCustomerInfo newcustomerInfo;//保存后解析的新客户
	private ArrayList<CMRelation> cmRelationList;
	
	//解析图片上传信息
	private CMCameraUploadInfo uploadInfo;
	
	public CMRspCustomerSaveEvt() {
		super(102);
	}
	
	@Override
	public boolean parserResponse(String jsonstr) {
		// Any exception, such as malformed JSON, skips the assignment to true. False is then
		// returned while the fields keep whatever was parsed before the failure.
		boolean ret = false;
		try {
			newcustomerInfo = new CMCustomerInfo();
			uploadInfo = new CMCameraUploadInfo();
			cmRelationList = new ArrayList<CMRelation>();
			JSONObject jsonObject = new JSONObject(jsonstr);
			if (jsonObject.has("code")) {
				this.code = jsonObject.getString("code");
			}
			if (jsonObject.has("message")) {
				this.message = jsonObject.getString("message");
			}
			
			if (jsonObject.has("cm.id")) {
				newcustomerInfo.id = jsonObject.getString("cm.id");
				// The same id is copied into the upload info, so the upload info names the
				// customer that was just saved.
				uploadInfo.cmid = jsonObject.getString("cm.id");
			}
			if (jsonObject.has("cm.trade_type")) {
				newcustomerInfo.trade_type = jsonObject.getString("cm.trade_type");
				//trade_type=3增加店
				
			}
			if (jsonObject.has("cm.code")) {
				newcustomerInfo.code = jsonObject.getString("cm.code");
			}
			if (jsonObject.has("cm.name")) {
				newcustomerInfo.name = jsonObject.getString("cm.name");
			}
			if (jsonObject.has("cm.name_py")) {
				newcustomerInfo.name_py = jsonObject.getString("cm.name_py");
			}
			if (jsonObject.has("cm.addr")) {
				newcustomerInfo.addr = jsonObject.getString("cm.addr");
			}
			if (jsonObject.has("cm.type_id")) {
				newcustomerInfo.type_id = jsonObject.getString("cm.type_id");
			}
			if (jsonObject.has("cm.district_id")) {
				newcustomerInfo.district_id = jsonObject.getString("cm.district_id");
			}
			if (jsonObject.has("cm.location")) {
				newcustomerInfo.location = jsonObject.getString("cm.location");
			}
			if (jsonObject.has("cm.lat")) {
				newcustomerInfo.lat = jsonObject.getString("cm.lat");
			}
			if (jsonObject.has("cm.lon")) {
				newcustomerInfo.lon = jsonObject.getString("cm.lon");
			}
			if (jsonObject.has("cm.manager_name")) {
				newcustomerInfo.manager_name = jsonObject.getString("cm.manager_name");
			}
			if (jsonObject.has("cm.cooperate_status")) {
				newcustomerInfo.cooperate_status = jsonObject.getString("cm.cooperate_status");
			}
			
			if (jsonObject.has("cm.approval_status")) {
				newcustomerInfo.approval_status = jsonObject.getString("cm.approval_status");
			}
			
			//增加店：层级关系
			if (jsonObject.has("cm.dealer_id")) {
				String dealer = jsonObject.getString("cm.dealer_id");
				ArrayList<String> relationlist = new ArrayList<String>();
				
				Utils.splitStr(dealer, ',', relationlist);
				cmRelationList = new ArrayList<CMRelation>();
				
				CMRelation cm;
				for(int i = 0;i<relationlist.size(); i++){
					ArrayList<String> list = new ArrayList<String>();
					Utils.splitStr(relationlist.get(i), '#', list);
					// An entry whose '#' split does not give exactly two parts is skipped. With
					// two parts, the first becomes the relation id and the second its dealer_id.
					if(list.size()!=2){
						continue;
					}
					
					cm= new CMRelation();
					cm.id = list.get(0);
					cm.dealer_id= list.get(1);
					cm.store_id = newcustomerInfo.id;
					cmRelationList.add(cm);
				}
			}
			
			if (jsonObject.has("tenant_id")) {
				uploadInfo.tenantid = jsonObject.getString("tenant_id");
			}
			if (jsonObject.has("upload_url")) {
				uploadInfo.url = jsonObject.getString("upload_url");
			}
			
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
	
	/**
	 * Returns null until parserResponse has run.
	 */
	public CMCustomerInfo getCUstomerInfo(){
		return newcustomerInfo;
	}
	
	public CMCameraUploadInfo getUploadInfo(){
		return uploadInfo;
	}
	
	public ArrayList<CMRelation> getCMRelationList() {
		// Returns an empty list instead of null when parserResponse was never called.
		if(cmRelationList==null){
			cmRelationList = new ArrayList<CMRelation>(0);
		}
		return cmRelationList;
	}

}
