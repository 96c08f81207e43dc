/*
 * Holds one tracked entry's location data as strings, filled by parseFromJson or copied from
 * another item. The parser fills only id, locll, status, addr, loctime and pic, so name, pinyin,
 * depart, phone and sortLetters stay "" after parsing.
 */
package com.wellavan.lightapp.tracker.model;

import org.json.JSONObject;

public class LocInfoItem {
   public String id            = ""; 
   public String name          = ""; 
   public String pinyin  = "";
   public String depart  = "";
   
   public String phone   = "";
   public String status  = "";
   public String loctime = "";
   
   public String locll   = "";
   public String addr    = "";
   public String pic     = "";
   public String sortLetters = "";
   public LocInfoItem() {
   }
   
   /**
    * Copies every field except sortLetters, which stays "" in the new item.
    */
   public LocInfoItem(LocInfoItem other) {
      id         = other.id;
      name       = other.name;
      pinyin     = other.pinyin;
      depart     = other.depart;
      phone      = other.phone;
      status     = other.status;
      loctime    = other.loctime;
      locll      = other.locll;
      addr       = other.addr;
      pic        = other.pic;
   }
   
   /**
    * Any exception makes this return null. Keys that are absent leave their field at "".
    */
   public static LocInfoItem parseFromJson(JSONObject jsonObject) {
      LocInfoItem  locInfoItem = null;
      try {
    	  locInfoItem = new LocInfoItem();
	      if(jsonObject.has("id")) {
	          locInfoItem.id = jsonObject.getString("id");
	      }
	  
	      // The "map_latlon" text goes into locll unchanged; no numbers are parsed here.
	      if(jsonObject.has("map_latlon")) {
                 locInfoItem.locll = jsonObject.getString("map_latlon");
	      }
		 
	      // status is filled from the "interval" key, not a key named "status".
	      if(jsonObject.has("interval")) {
                 locInfoItem.status = jsonObject.getString("interval");
	      }
		
	      if(jsonObject.has("address")) {
                 locInfoItem.addr = jsonObject.getString("address");
	      }
	      
	      if(jsonObject.has("location_time")) {
                 locInfoItem.loctime = jsonObject.getString("location_time");
	      }
			  
	      if(jsonObject.has("pic")) {
                  locInfoItem.pic = jsonObject.getString("pic");
	      }	 
      } catch (Exception e) {
         locInfoItem = null;
       }
      
      return locInfoItem;
   }
}
