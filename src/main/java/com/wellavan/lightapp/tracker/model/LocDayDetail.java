/*
 * Builds a tree of plain objects from one day-detail JSON object: top-level id and error, summary
 * values under "params", and the "steps" and "works" arrays. Each nested class has its own static
 * parser, and parents call them down the tree. Steps go through StepDetail, whose "mark" and
 * "line" entries go through MarkDetail, which uses LocInfo for "info" and FuncDetail for "funcs".
 * Every parser catches any exception, logs it and returns null, so one bad value discards the
 * object at that level.
 */
package com.wellavan.lightapp.tracker.model;

import com.welmerex.gaea.client.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocDayDetail {
   public String id           = ""; 
   public String distance     = ""; 
   public String location_status   = "";
   public String status_desc  = "";
   public String latlng       = "";
   public String error        = "";

   /**
    * Both lists start empty and stay empty when the matching array key is absent.
    */
   public ArrayList<StepDetail> steps = new ArrayList<StepDetail>( 5 );
   public ArrayList<MarkDetail> works = new ArrayList<MarkDetail>( 5 );
   public LocDayDetail() {
   }
   public LocDayDetail(LocDayDetail other) {
   }
   /**
    * Returns null instead of a partial object when any read throws, including an array element
    * that is not a JSON object.
    */
   public static LocDayDetail parseFromJson(JSONObject jobject) {
      LocDayDetail locDetail = null;
      try {
          locDetail = new LocDayDetail();
	      if(jobject.has("id")) {
	          locDetail.id = jobject.getString("id");
	      }
	      if(jobject.has("error")) {
              locDetail.error = jobject.getString("error");
	      }
	      
	      // "params" must be an object. Its "map_center" is stored under latlng, and missing keys
	      // leave "".
	      if(jobject.has("params")) {
		      JSONObject pobject = jobject.getJSONObject("params");
		      if(pobject.has("distance")) {
                 locDetail.distance = pobject.getString("distance");
		      }
		      if(pobject.has("location_status")) {
                  locDetail.location_status = pobject.getString("location_status");
		      }
		      if(pobject.has("status_desc")) {
                  locDetail.status_desc = pobject.getString("status_desc");
		      }
		      if(pobject.has("map_center")) {
                  locDetail.latlng = pobject.getString("map_center");
		      }
	      }
	      
	      // A step whose own parse fails comes back null and is skipped, so steps may be shorter
	      // than the array. An element that is not an object throws here and nulls the whole day.
	      if(jobject.has("steps")) {
	          JSONArray jsonArray = jobject.getJSONArray("steps");
		  for(int i=0; i<jsonArray.length(); i++){
		     StepDetail stepDetail = null;
		     JSONObject jsonobj = jsonArray.getJSONObject(i);
		     stepDetail = StepDetail.parseFromJsonObject( jsonobj );
		     if(stepDetail != null){
                locDetail.steps.add(stepDetail);
		     }
		  }
	      }
	      
	      // Same rule as steps: null entries are skipped, and non-object elements fail the whole
	      // parse.
	      if(jobject.has("works")) {
	          JSONArray jsonArray = jobject.getJSONArray("works");
	          for(int i=0; i<jsonArray.length(); i++){
	             MarkDetail markDetail = null;
	             JSONObject jsonobj = jsonArray.getJSONObject(i);
	             markDetail = MarkDetail.parseFromJsonObject( jsonobj );
	             if(markDetail != null){
	                locDetail.works.add(markDetail);
	             }
	          }
	      }
      } catch (Exception e) {
         // Logs only the exception text, then drops the partly filled object.
         Log.i(e.toString());
         locDetail = null;
       }
      return locDetail;
   }
   
   /**
    * Unlike the outer class, the string fields here stay null, not "", when their key is absent.
    */
   public static class StepDetail {
      public String id; 
      public String step; 
      public String type;
      public String status;
      public String arrive;
      public String hold;
      public String func;
      public String stamp;

      public MarkDetail mdetail;
      public ArrayList<MarkDetail> lines = new ArrayList<MarkDetail>( 2 );
      
      public static StepDetail parseFromJsonObject(JSONObject jobject) {
         StepDetail stepDetail = null;
         try {
        	 stepDetail = new StepDetail();
		     if(jobject.has("id")) {
              stepDetail.id = jobject.getString("id");
		     }
             if(jobject.has("step")) {
                stepDetail.step = jobject.getString("step");
             }	
		     if(jobject.has("type")) {
              stepDetail.type = jobject.getString("type");
		     }
		     if(jobject.has("status")) {
                stepDetail.status = jobject.getString("status");
		     }
		  
		     if(jobject.has("arrive")) {
                 stepDetail.arrive = jobject.getString("arrive");
		     }
		     if(jobject.has("hold")) {
                stepDetail.hold = jobject.getString("hold");
		     }	
			  
		     if(jobject.has("func")) {
                stepDetail.func = jobject.getString("func");
		     }
		     
		     if(jobject.has("stamp")) {
                stepDetail.stamp = jobject.getString("stamp");
		     }
		  
		     // mdetail is stored without a null check, so a "mark" that fails to parse leaves it
		     // null while the step itself survives.
		     if(jobject.has("mark")) {
                MarkDetail md = MarkDetail.parseFromJsonObject(jobject.getJSONObject("mark"));
                stepDetail.mdetail = md;
		     }
		
		     // Each "line" entry becomes a MarkDetail in lines. Failed entries are skipped, and
		     // the list keeps the array order.
		     if(jobject.has("line")) {
                 JSONArray jsonArray = jobject.getJSONArray("line");
		         for(int i=0; i<jsonArray.length(); i++){
	                MarkDetail markDetail = null;
		            JSONObject jsonobj = jsonArray.getJSONObject(i);
		            markDetail = MarkDetail.parseFromJsonObject( jsonobj );
		            if(markDetail != null){
                    stepDetail.lines.add(markDetail);
			  }
		      }
	      }
         } catch (Exception e) {
           Log.i(e.toString());
           stepDetail = null;
         }
         return stepDetail;
      }	  
   }
   
   /**
    * One marked point with its contact, position and function entries. Fields for missing keys
    * stay null.
    */
   public static class MarkDetail {
      public String id; 
      public String uid; 
      public String name;
      public String mobile;
      public String latlon;
      public String accuracy;
      public String addr; 
      public LocInfo locinfo;

      public String func;
      public ArrayList<FuncDetail> funcs = new ArrayList<FuncDetail>( 2 );
      public static MarkDetail parseFromJsonObject(JSONObject jobject) {
         MarkDetail markDetail = null;
         try {
	     markDetail = new MarkDetail();
	     if(jobject.has("id")) {
             markDetail.id = jobject.getString("id");
	     }	  
	     if(jobject.has("uid")) {
            markDetail.uid = jobject.getString("uid");
	     }
		 
	     if(jobject.has("name")) {
            markDetail.name = jobject.getString("name");
	     }
		 
	     if(jobject.has("mobile")) {
             markDetail.mobile= jobject.getString("mobile");
	     }
		
	     if(jobject.has("latlon")) {
            markDetail.latlon= jobject.getString("latlon");
	     }
			  
	     if(jobject.has("accuracy")) {
            markDetail.accuracy= jobject.getString("accuracy");
	     }
		 
	     if(jobject.has("addr")) {
            markDetail.addr = jobject.getString("addr");
	     }
			  
	     // locinfo is null both when "info" is absent and when its parse fails.
	     if(jobject.has("info")) {
            LocInfo li = LocInfo.parseFromJsonObject(jobject.getJSONObject("info"));
            markDetail.locinfo = li;
	     }
		
	     // Entries whose parse fails are left out, so funcs can hold fewer items than the array.
	     if(jobject.has("funcs")) {
              JSONArray jsonArray = jobject.getJSONArray("funcs");
              for(int i=0; i<jsonArray.length(); i++){
                 FuncDetail  fdetail = null;
		     JSONObject jsonobj = jsonArray.getJSONObject(i);
		     fdetail = FuncDetail.parseFromJsonObject(jsonobj);
		     if(fdetail != null){
                 markDetail.funcs.add(fdetail);
		     }
		  }
	     }
		
           // The single "func" string is kept apart from the "funcs" list, and both can be
           // present.
           if(jobject.has("func")) {
                markDetail.func = jobject.getString("func");
	     }	 
      } catch (Exception e) {
         Log.i(e.toString());
         markDetail = null;
       }
      return markDetail;
   }	 
      
   }
   /**
    * The keys read here are Chinese labels, mapped onto when, what and where. Each field keeps ""
    * when its key is absent.
    */
   public static class LocInfo {
      public String when = "";//时间
      public String what = ""; //事件
      public String where = "";
     
      public static LocInfo parseFromJsonObject(JSONObject jobject){
         LocInfo locInfo = null;
         try {
        	 locInfo = new LocInfo();
		     if(jobject.has("时间")) {
              locInfo.when = jobject.getString("时间");
		     }	  
		     if(jobject.has("事件")) {
                locInfo.what = jobject.getString("事件");
		     }
			 
		     if(jobject.has("位置")) {
                locInfo.where = jobject.getString("位置");
		     }
         } catch (Exception e) {
           Log.i(e.toString());
           locInfo = null;
        }
         return locInfo;
       }
   }
   /**
    * A stamp and func pair from a "funcs" array. Both default to "" when their key is missing.
    */
   public static class FuncDetail {
      public String stamp = ""; 
      public String func = ""; 
      public static FuncDetail parseFromJsonObject(JSONObject jobject){
         FuncDetail funcDetail = null;
	  try {
	     funcDetail = new FuncDetail();
	     if(jobject.has("stamp")) {
              funcDetail.stamp = jobject.getString("stamp");
	     }	  
	     if(jobject.has("func")) {
              funcDetail.func = jobject.getString("func");
	     }	 
         } catch (Exception e) {
           Log.i(e.toString());
           funcDetail = null;
        }
        return funcDetail;
      }
   }

}
