/*
 * Parses a JSON reply whose data is an array of date_type groups, each holding key/value pairs,
 * into dateValueMap keyed by date_type. On code "1" the pairs become MCDateValue lists; on any
 * other code message goes to errorMsg. True means only that a code was present and nothing threw.
 */
package com.wellavan.lightapp.mc.http.event;

import com.wellavan.lightapp.mc.http.MCRspEvent;
import com.wellavan.lightapp.mc.model.MCDateValue;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCRspGetOneDataEvt extends MCRspEvent {
	public String code = "";
	public String errorMsg = "";
	public HashMap<Integer, ArrayList<MCDateValue>> dateValueMap = new HashMap<Integer, ArrayList<MCDateValue>>();
	
	public MCRspGetOneDataEvt() {
		super(MC_RSP_GETONEDATA);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean result = false;
		try {
			
			JSONObject jsonObject = new JSONObject(jsonstr);
			if (jsonObject.has("code")){
				code = jsonObject.getString("code");
				if ("1".equalsIgnoreCase(code)){
					if (jsonObject.has("data")){
						JSONArray dataJsonarray = jsonObject.getJSONArray("data");
						for(int i = 0; i < dataJsonarray.length(); i++){
							JSONObject tempJsonobj = dataJsonarray.getJSONObject(i);
							int date_type = tempJsonobj.getInt("date_type");
							
							JSONArray dateJsonarray = tempJsonobj.getJSONArray("date_data");
							ArrayList<MCDateValue> mcdatevalues = new ArrayList<MCDateValue>();
							
							for(int j = 0; j < dateJsonarray.length(); j++){
								JSONObject tempdatejson = dateJsonarray.getJSONObject(j);
								MCDateValue dateValue = new MCDateValue();
								// Unlike the all-data parser, key and value are required here: a
								// missing one throws and the method returns false, keeping the
								// groups already added.
								dateValue.date = tempdatejson.getString("key");
								dateValue.value = tempdatejson.getString("value");
								mcdatevalues.add(dateValue);
							}
							
							// Duplicate date_type groups overwrite earlier ones.
							dateValueMap.put(date_type, mcdatevalues);
						}
						
					}
					
					result = true;
				}else{
					if (jsonObject.has("message")){
						errorMsg = jsonObject.getString("message");
					}
					result = true;
				}
			} else {
				result = false;
			}
		} catch (Exception e) {
		}
		return result;
	}
}
