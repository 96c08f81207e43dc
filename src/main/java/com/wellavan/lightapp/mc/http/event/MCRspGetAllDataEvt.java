/*
 * Parses a JSON reply into public fields that callers read after parserResponse returns. A code of
 * "1" fills tip and dataMap from data.grid, where each grid entry's date_type keys the list of
 * MCData built from its date_data. Any other code stores message into errorMsg. The return value
 * only says whether the reply had a code field and parsed without throwing, not whether the server
 * reported success, so callers must also check code.
 */
package com.wellavan.lightapp.mc.http.event;

import com.wellavan.lightapp.mc.http.MCRspEvent;
import com.wellavan.lightapp.mc.model.MCData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MCRspGetAllDataEvt extends MCRspEvent {

	public String code = "";
	public String errorMsg = "";
	public String tip = "";
	public HashMap<Integer, ArrayList<MCData>> dataMap = new HashMap<Integer, ArrayList<MCData>>();
	
	public MCRspGetAllDataEvt() {
		super(MC_RSP_GETALLDATA);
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
						JSONObject dataJsonobj = jsonObject.getJSONObject("data");
						if (dataJsonobj.has("tip")){
							tip = dataJsonobj.getString("tip");
						}
						if (dataJsonobj.has("grid")){
							JSONArray gridJsonarray = dataJsonobj.getJSONArray("grid");
							for(int i = 0; i < gridJsonarray.length(); i++){
								JSONObject tempJsonobj = gridJsonarray.getJSONObject(i);
								// getInt throws when date_type is missing, which ends the whole
								// parse with false, though grid entries added earlier stay in
								// dataMap.
								int date_type = tempJsonobj.getInt("date_type");
								
								JSONArray dateJsonarray = tempJsonobj.getJSONArray("date_data");
								ArrayList<MCData> mcdatas = new ArrayList<MCData>();
								
								for(int j = 0; j < dateJsonarray.length(); j++){
									JSONObject tempdatejson = dateJsonarray.getJSONObject(j);
									MCData tempMCData = new MCData();
									// Each field is optional; absent ones keep the MCData
									// defaults, null strings and zero numbers.
									if (tempdatejson.has("type")){
										tempMCData.type = tempdatejson.getInt("type");
									}
									if (tempdatejson.has("title")){
										tempMCData.title = tempdatejson.getString("title");
									}
                                    if (tempdatejson.has("last")){
                                        tempMCData.lastdata = tempdatejson.getString("last");
                                    }
                                    if (tempdatejson.has("current")){
                                        tempMCData.currentdata = tempdatejson.getString("current");
                                    }
                                    if (tempdatejson.has("trend")){
                                        tempMCData.trend = tempdatejson.getDouble("trend");
                                    }

                                    mcdatas.add(tempMCData);
								}
								
								// A repeated date_type replaces the earlier list.
								dataMap.put(date_type, mcdatas);
							}
						}
					}
					
					result = true;
				}else{
					if (jsonObject.has("message")){
						errorMsg = jsonObject.getString("message");
					}
					// A code other than "1" still counts as a successful parse.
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
