/*
 * Turns a server reply about one location into public fields. parserResponse reads the top-level
 * "code": for "1" it copies id, coordinate text, address, "before" and time from the "data"
 * object, and for any other code it keeps "message" as the error text. getLat later splits the
 * coordinate text into lat and lgt.
 */
package com.wellavan.lightapp.tracker.http;

import com.welmerex.gaea.client.util.Utils;

import org.json.JSONObject;

public class TrackerRspLocation extends TrackerRspEvent {
   private String errorMsg = "";
   private String code = "0";

   private String address =  "";
   public double lat = 0.0;
   public double lgt = 0.0;
   public String id = ""; 
   public String loctime = "";
   public String before = ""; 

   public String latlnt = ""; 
   public TrackerRspLocation() {
      super(TRACKER_RSP_LOCATION);
   }
	
   @Override
   public boolean parserResponse(String jsonstr) {
      // The result is false only when "code" is missing or parsing throws. A reply with a code
      // other than "1" still returns true, and only getErrorMsg shows the failure.
      boolean rc = true;
      try {
         JSONObject jsonObject = new JSONObject(jsonstr);
         if(jsonObject.has("code")) {
            code = jsonObject.getString("code");
            if("1".equalsIgnoreCase(code)) {
               
               JSONObject tobject = null;
			   if(jsonObject.has("data")) {
			      tobject = jsonObject.getJSONObject("data");
			   }
               // Without a "data" object every field keeps its default "" and the method still
               // returns true.
               if(tobject != null)
               {
                  if(tobject.has("id")){
                     id = tobject.getString("id");
                  }
                  if(tobject.has("map_latlon")){
                     latlnt = tobject.getString("map_latlon");
   				  }
   				  if(tobject.has("address")){
   				     address = tobject.getString("address");
   				  }
   				  
   				  if(tobject.has("before")){
                     before = tobject.getString("before");
   				  }
   				  
                  if(tobject.has("location_time")){
                     loctime = tobject.getString("location_time");
   				  }
               }
            } else {
            	
		   	   if (jsonObject.has("message")) {
		         errorMsg = jsonObject.getString("message");
		   	   }	
            }
         } else {
            rc = false;
         }
      } catch (Exception e) {
         rc = false;
      }
	  
      return rc;
   }
   
   public double getLat() {
      // Example: latlnt "31.23,121.47" sets lat to 31.23 and lgt to 121.47. Text without a comma
      // leaves both at their earlier values, 0.0 before any split.
      if( latlnt != null && latlnt.length() > 0 && latlnt.contains(",")  ){
         String[] lats = latlnt.split(",");
         lat = Utils.parseToFloat(lats[0], 0f);
         lgt = Utils.parseToFloat(lats[1], 0f);
      }
	  
      return lat;
   }
	
   /**
    * lgt is written only inside getLat, so call getLat first or this returns 0.0 or an older
    * value.
    */
   public double getLgt() {
      return lgt;
   }

   public String getAddress() {
      return address;
   }
   
   public String getErrorMsg() {
      return this.errorMsg;
   }
}
