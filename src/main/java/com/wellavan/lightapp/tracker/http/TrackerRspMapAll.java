/*
 * Parses a reply whose "data" object holds a whole day of location detail and hands that object to
 * LocDayDetail.parseFromJson. Unlike the single-location reply, the result starts false and
 * becomes true only on the paths below.
 */
package com.wellavan.lightapp.tracker.http;

import com.wellavan.lightapp.tracker.model.LocDayDetail;

import org.json.JSONObject;

public class TrackerRspMapAll extends TrackerRspEvent {
   private String errorMsg = "";
   private String code = "0";
   private LocDayDetail daydetail;
   public TrackerRspMapAll() {
      super(TRACKER_RSP_LOC);
   }
	
   @Override
   public boolean parserResponse(String jsonstr) {
      // True for code "1" with a "data" object, or for any other code. A missing "code", a missing
      // "data" on success, or an exception all return false.
      boolean rc = false;
      try {
         JSONObject jsonObject = new JSONObject(jsonstr);
         if(jsonObject.has("code")) {
            code = jsonObject.getString("code");
            if("1".equalsIgnoreCase(code)) {
			       JSONObject tobject = null;
   			   if(jsonObject.has("data")) {
   			      tobject = jsonObject.getJSONObject("data");
   			   }
               if(tobject != null)
               {
                  // parseFromJson returns null when its own parsing fails, so daydetail can be
                  // null even though rc is set true.
                  daydetail = LocDayDetail.parseFromJson(tobject);
                  rc = true;
               }
            } else {
               if (jsonObject.has("message")) {
                  errorMsg = jsonObject.getString("message");
               } 
               rc = true;
            }
         }
      } catch (Exception e) {
      }
	  
      return rc;
   }
	
   public LocDayDetail getLocDayDetail() {
      return daydetail;
   }

   public String getErrorMsg() {
      return this.errorMsg;
   }
}
