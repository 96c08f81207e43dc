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
		super(101);
	}

	@Override
	public boolean parserResponse(String jsonstr) {
		boolean result = false;
		try {
			
			JSONObject jsonObject = new JSONObject("{ code: \"1\", message: \"\",  data: {tip: \"您能看到全部数据\",  grid: [{ date_type: 1,  date_data: [{ type: 1,  title: \"客户拜访数\",  last: \"昨日:429\",  current: 780,  trend: 9.8 },{ type: 2,  title: \"客户拜访完成数\",  last: \"昨日:1789\",  current: 1290,  trend: -9.8 },{ type: 3,  title: \"新开客户数\",  last: \"昨日：1420\",  current: 1210,  trend: -3.8 },{ type: 4,  title: \"客户总数\",  last: \"昨日:690\",  current: 820,  trend: 1.5 },{ type: 5,  title: \"微博日报上报数\",  last: \"昨日:2290\",  current: 2290,  trend: 0 },{ type: 6,  title: \"员工里程数(公里)\",  last: \"昨日:1121\",  current: 1247,  trend: 9.8 }   ]  }  ]  }\t}");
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
								int date_type = tempJsonobj.getInt("date_type");
								
								JSONArray dateJsonarray = tempJsonobj.getJSONArray("date_data");
								ArrayList<MCData> mcdatas = new ArrayList<MCData>();
								
								for(int j = 0; j < dateJsonarray.length(); j++){
									JSONObject tempdatejson = dateJsonarray.getJSONObject(j);
									MCData tempMCData = new MCData();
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
								
								dataMap.put(date_type, mcdatas);
							}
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
