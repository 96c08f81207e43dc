/*
 * Accepts a location report reply without reading it: parserResponse returns true for any body.
 */
package com.wellavan.lightapp.tracker.http;

public class TrackerRspReportLoc extends TrackerRspEvent {

   public TrackerRspReportLoc() {
      super(TRACKER_RSP_REPORT_LOCATION);
   }
	
   @Override
   public boolean parserResponse(String jsonstr) {
      return true;
   }
}
