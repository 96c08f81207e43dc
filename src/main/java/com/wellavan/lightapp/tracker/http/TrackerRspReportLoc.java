package com.wellavan.lightapp.tracker.http;

public class TrackerRspReportLoc extends TrackerRspEvent {

   public TrackerRspReportLoc() {
      super(107);
   }
	
   @Override
   public boolean parserResponse(String jsonstr) {
      return true;
   }
}
