/*
 * Parses a search reply, a JSON array of posts, into MainListItemInfo objects, each with its own
 * list of PictureGetInfo. The reqtype given to the constructor is kept unchanged in a public
 * field, and the raw text is kept for toString. getMainInfoList returns null until parserResponse
 * has run.
 */
package com.welmerex.dailyreport.http.event;

import com.welmerex.dailyreport.model.MainListItemInfo;
import com.welmerex.dailyreport.model.PictureGetInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RspSearchBlogEvt extends RspDailyReportEvent {

    public int reqtype;
    private String content;
    private ArrayList<MainListItemInfo> maininfoList;
    
    public RspSearchBlogEvt(int reqtype){
    	super(RSP_SEARCH_BLOG_EVENT);
    	this.reqtype = reqtype;
    }

	@Override
	public boolean parserResponse(String jsonstr) {
		
		boolean isOK = false;
		try {
			
			content = jsonstr;
			JSONArray jsonArray = new JSONArray(jsonstr);
			// Capacity 1 is only a starting size, and the list grows as posts are added; an empty
			// array gives an empty list and returns true.
			maininfoList = new ArrayList<MainListItemInfo>(1);
	            for (int i = 0; i < jsonArray.length(); i++) {
	 	            JSONObject maininfoJson = jsonArray.getJSONObject(i);
	 	            MainListItemInfo mainInfo = new MainListItemInfo();
	 	      
	 	            // These keys are required: getString throws when one is absent, the catch
	 	            // below turns that into false, and maininfoList keeps only the posts finished
	 	            // before the failing one.
	 	            mainInfo.id = maininfoJson.getString("id");
	 	            mainInfo.promulgator = maininfoJson.getString("promulgator");
	 	            mainInfo.promu_name = maininfoJson.getString("promu_name");
	 	            mainInfo.promu_pic_path = maininfoJson.getString("promu_pic_path");
	 	            mainInfo.small_promu_pic_path = maininfoJson.getString("small_promu_pic_path");
	 	            mainInfo.promu_pic_upd_time = maininfoJson.getString("promu_pic_upd_time");
 	                mainInfo.published_time = maininfoJson.getString("published_time");
 	                mainInfo.terminal_type = maininfoJson.getString("terminal_type");
 	                mainInfo.content = maininfoJson.getString("content");
 	                mainInfo.info_type = maininfoJson.getString("info_type");
 	                
 	                // location_a, score and super_code are optional and keep the model's defaults
 	                // when absent.
 	                if(maininfoJson.has("location_a")){
 	                	mainInfo.location_a = maininfoJson.getString("location_a");
 	                }
 	  
 	                mainInfo.comment_times = maininfoJson.getString("comment_times");
 	                if(maininfoJson.has("score")){
 	                	mainInfo.score = maininfoJson.getString("score");
 	                }
 	                if(maininfoJson.has("super_code"))
 	                	mainInfo.super_code = maininfoJson.getString("super_code");
 	                
 	                ArrayList<PictureGetInfo> picinfoList = new ArrayList<PictureGetInfo>();
	 		        // pictures is required even when empty; a post without it fails the whole
	 		        // parse.
	 		        JSONArray picArray = maininfoJson.getJSONArray("pictures");
	 		        for(int j = 0; j < picArray.length(); j++){
	 		        	JSONObject picgetinfoJson = picArray.getJSONObject(j);
	 		        	PictureGetInfo picinfo = new PictureGetInfo();
	 	      
	 			        // Picture id and info_id are required, while each of the two paths is
	 			        // optional per picture.
	 			        picinfo.id = picgetinfoJson.getString("id");
	 			        picinfo.info_id = picgetinfoJson.getString("info_id");
	 			        if(picgetinfoJson.has("picture_path")){
	 			        	picinfo.picture_path = picgetinfoJson.getString("picture_path");
	 			        }
	 			       if(picgetinfoJson.has("small_picture_path")){
	 			    	   picinfo.small_picture_path = picgetinfoJson.getString("small_picture_path");
	 			       }
	    	           
	 			    	picinfoList.add(picinfo);
	 		        }
	 		        mainInfo.pictureinfoList = picinfoList;
	 		        maininfoList.add(mainInfo);
			}
			 // Reached only when every post and every picture parsed.
			 isOK = true;
		} catch (Exception e) {
		}
		return isOK;
	}
	
	public ArrayList<MainListItemInfo> getMainInfoList(){
		return this.maininfoList;
	}
	
	@Override
	public String toString() {
		
		return content==null?"":content;
	}
}
