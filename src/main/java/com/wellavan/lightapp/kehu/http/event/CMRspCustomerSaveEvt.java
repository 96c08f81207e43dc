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
	public String code = "";
	public String message = "";	

	private CMCustomerInfo newcustomerInfo;//保存后解析的新客户
	private ArrayList<CMRelation> cmRelationList;
	
	//解析图片上传信息
	private CMCameraUploadInfo uploadInfo;
	
	public CMRspCustomerSaveEvt() {
		super(102);
	}
	
	/**
	 * Returns true only if the whole body parses. On a JSON error it returns false, but code,
	 * message and the new customer and upload objects keep whatever was filled in before the
	 * error.
	 */
	@Override
	public boolean parserResponse(String jsonstr) {
		boolean ret = false;
		try {
			// New objects on every call, so after any parse attempt the getters return non-null
			// objects rather than results from an earlier response.
			newcustomerInfo = new CMCustomerInfo();
			uploadInfo = new CMCameraUploadInfo();
			cmRelationList = new ArrayList<CMRelation>();
			JSONObject jasonObject = new JSONObject(jsonstr);
			if (jasonObject.has("code")) {
				this.code = jasonObject.getString("code");
			}
			if (jasonObject.has("message")) {
				this.message = jasonObject.getString("message");
			}
			
			// The same cm.id goes to the upload info so pictures are tied to the saved customer.
			if (jasonObject.has("cm.id")) {
				newcustomerInfo.id = jasonObject.getString("cm.id");
				uploadInfo.cmid = jasonObject.getString("cm.id");
			}
			if (jasonObject.has("cm.trade_type")) {
				newcustomerInfo.trade_type = jasonObject.getString("cm.trade_type");
				//trade_type=3增加店
				
			}
			if (jasonObject.has("cm.code")) {
				newcustomerInfo.code = jasonObject.getString("cm.code");
			}
			if (jasonObject.has("cm.name")) {
				newcustomerInfo.name = jasonObject.getString("cm.name");
			}
			if (jasonObject.has("cm.name_py")) {
				newcustomerInfo.name_py = jasonObject.getString("cm.name_py");
			}
			if (jasonObject.has("cm.addr")) {
				newcustomerInfo.addr = jasonObject.getString("cm.addr");
			}
			if (jasonObject.has("cm.type_id")) {
				newcustomerInfo.type_id = jasonObject.getString("cm.type_id");
			}
			if (jasonObject.has("cm.district_id")) {
				newcustomerInfo.district_id = jasonObject.getString("cm.district_id");
			}
			if (jasonObject.has("cm.location")) {
				newcustomerInfo.location = jasonObject.getString("cm.location");
			}
			if (jasonObject.has("cm.lat")) {
				newcustomerInfo.lat = jasonObject.getString("cm.lat");
			}
			if (jasonObject.has("cm.lon")) {
				newcustomerInfo.lon = jasonObject.getString("cm.lon");
			}
			if (jasonObject.has("cm.manager_name")) {
				newcustomerInfo.manager_name = jasonObject.getString("cm.manager_name");
			}
			if (jasonObject.has("cm.cooperate_status")) {
				newcustomerInfo.cooperate_status = jasonObject.getString("cm.cooperate_status");
			}
			
			if (jasonObject.has("cm.approval_status")) {
				newcustomerInfo.approval_status = jasonObject.getString("cm.approval_status");
			}
			
			//增加店：层级关系
			if (jasonObject.has("cm.dealer_id")) {
				String dealer = jasonObject.getString("cm.dealer_id");
				ArrayList<String> relationlist = new ArrayList<String>();
				
				Utils.splitStr(dealer, ',', relationlist);
				cmRelationList = new ArrayList<CMRelation>();
				
				CMRelation cm;
				for(int i = 0;i<relationlist.size(); i++){
					ArrayList<String> list = new ArrayList<String>();
					Utils.splitStr(relationlist.get(i), '#', list);
					if(list.size()!=2){
						continue;
					}
					
					cm= new CMRelation();
					cm.id = list.get(0);
					cm.dealer_id= list.get(1);
					// Relies on cm.id being read earlier. Without cm.id, store_id is null.
					cm.store_id = newcustomerInfo.id;
					cmRelationList.add(cm);
				}
			}
			
			if (jasonObject.has("tenant_id")) {
				uploadInfo.tenantid = jasonObject.getString("tenant_id");
			}
			if (jasonObject.has("upload_url")) {
				uploadInfo.url = jasonObject.getString("upload_url");
			}
			
			ret = true;
		} catch (Exception e) {
		}
		return ret;
	}
	
	public CMCustomerInfo getCUstomerInfo(){
		return newcustomerInfo;
	}
	
	public CMCameraUploadInfo getUploadInfo(){
		return uploadInfo;
	}
	
	/**
	 * Never returns null. When cm.dealer_id was absent or not parsed yet, this is an empty list.
	 */
	public ArrayList<CMRelation> getCMRelationList() {
		if(cmRelationList==null){
			cmRelationList = new ArrayList<CMRelation>(0);
		}
		return cmRelationList;
	}

}
