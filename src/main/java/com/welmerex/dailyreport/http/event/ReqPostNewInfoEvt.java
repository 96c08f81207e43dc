/*
 * Builds the body for publishing a new entry from a PublishInfo and a picture list. The
 * PublishInfo supplies the text, terminal type, two location fields, locate type, info type and
 * copy-to list, and the picture list becomes a pictures array. The constructor only stores
 * references to both objects, which are read each time getEventJsonStr runs.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.PicturePostInfo;
import com.welmerex.dailyreport.model.PublishInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqPostNewInfoEvt extends DailyReportEvent {

	private PublishInfo publishInfo = null;
	private ArrayList<PicturePostInfo> pictureList = null;
	
	public ReqPostNewInfoEvt(PublishInfo publishinfo, ArrayList<PicturePostInfo> picturelist) {
		super(POSTNEWINFO_EVENT);
		this.publishInfo = publishinfo;
		this.pictureList = picturelist;
	}

	@Override
	public String getEventJsonStr() {
		String reqJsonStr = "";
		
		try {
			JSONObject infoHolder = new JSONObject();
			infoHolder.put("content", publishInfo.content);
			infoHolder.put("terminal_type", publishInfo.terminal_type);
			infoHolder.put("location_a",publishInfo.location_a);
			infoHolder.put("location",publishInfo.location);
			infoHolder.put("locate_type", publishInfo.locate_type);
			infoHolder.put("info_type",publishInfo.info_type);
			
			infoHolder.put("copyto",publishInfo.copyto);
			// Each picture becomes an object with picture_name and picture_time, kept in list
			// order; an empty list still sends "pictures": [].
			JSONArray picArray = new JSONArray();
			for(int i = 0; i < pictureList.size(); i++){
				JSONObject picholder = new JSONObject();
				picholder.put("picture_name", pictureList.get(i).picture_name);
				picholder.put("picture_time", pictureList.get(i).picture_time);
				picArray.put(picholder);
				
			}
			infoHolder.put("pictures", picArray);
			reqJsonStr = infoHolder.toString();
		} catch (JSONException exception) {

		}
		
		return reqJsonStr;
	}

}
