/*
 * Parses the position-list reply, a top-level JSON array, into PositionType objects tagged with
 * the advanced-search result key. The raw text is kept for toString.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.AdvancedSearchDailyReportActivity;
import com.welmerex.dailyreport.model.PositionType;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RspGetPositionListEvt extends RspDailyReportEvent {

    private String content;
    private ArrayList<PositionType> positionList;
      
    public RspGetPositionListEvt(){

    	super(RSP_GETPOSITIONLIST_EVENT);
    }
    
    public ArrayList<PositionType> getPositionList(){
    	return this.positionList;
    }
    
	@Override
	public boolean parserResponse(String jsonstr) {
		
		boolean isOK = false;
		try {
			
			// The raw text is stored before parsing, so toString returns it even when parsing
			// fails.
			content = jsonstr;
			JSONArray depArray = new JSONArray(jsonstr);
			positionList = new ArrayList<PositionType>(depArray.length());
			for(int i = 0; i < depArray.length(); i++){
				JSONObject depHolder = depArray.getJSONObject(i);
				PositionType positionType = new PositionType();
				// String.valueOf accepts numbers or strings, so an id of 7 becomes "7". A missing
				// key makes get throw, which ends parsing with false and leaves positionList
				// holding only the earlier entries.
				positionType.positionTypeId = String.valueOf(depHolder.get("id"));
				positionType.positionTypeName = String.valueOf(depHolder.get("name"));
				positionType.positionTypeCode = String.valueOf(depHolder.get("code"));
				positionType.resultKey = AdvancedSearchDailyReportActivity.SELECT_POSITION_TYPE;
				positionList.add(positionType);
			}
			isOK = true;
		} catch (Exception e) {
		}
		return isOK;
	}
	

	@Override
	public String toString() {
		
		return content==null?"":content;
	}
	
}
