/*
 * Holds one day of location history as strings, built from JSON by parseFromJson or copied from
 * another item. The history adapter shows dstr and distance from it.
 */
package com.wellavan.lightapp.tracker.model;

import org.json.JSONObject;

public class LocHistoryItem {
   public String distance            = ""; 
   public String dstr                = ""; 
   public String location_status            = "";
   public String data_date                = "";

   public LocHistoryItem() {
   }
   
   /**
    * Copies all four fields one by one.
    */
   public LocHistoryItem(LocHistoryItem other) {
	   distance = other.distance;
	   dstr     = other.dstr;
	   location_status = other.location_status;
	   data_date = other.data_date;
   }
   
   /**
    * Keys that are absent keep "". Any exception makes the result null instead of a partial item.
    */
   public static LocHistoryItem parseFromJson(JSONObject jsonObject) {
      LocHistoryItem  rdhItem = null;
      try {
          rdhItem = new LocHistoryItem();
	      if(jsonObject.has("distance")) {
	    	  rdhItem.distance = jsonObject.getString("distance");
	      }
	      if(jsonObject.has("dstr")) {
	    	  rdhItem.dstr = jsonObject.getString("dstr");
	      }
		  
	      if(jsonObject.has("location_status")) {
	    	  rdhItem.location_status = jsonObject.getString("location_status");
	      }
		  
	      if(jsonObject.has("data_date")) {
	    	  rdhItem.data_date = jsonObject.getString("data_date");
	      }
      } catch (Exception e) {
         rdhItem = null;
       }
      
      return rdhItem;
   }
}
