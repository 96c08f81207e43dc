/*
 * Parses the combined staff list and live location reply into a list of LocListItem built from
 * data.nodes. buildRspEvent creates it empty for TRACKER_REQ_ALL, and parserResponse fills it
 * once. doPostEvent stores parserResponse's return value as the event's validity.
 */
package com.wellavan.lightapp.tracker.http;

import com.wellavan.lightapp.tracker.model.LocListItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackerRspDayAll extends TrackerRspEvent {

    private String errorMsg = "";
    private int total = 0;
    private String code= "0";
    private ArrayList<LocListItem> items=new ArrayList<LocListItem>();
    public TrackerRspDayAll() {
        super(TRACKER_RSP_ALL);
    }

    @Override
    public boolean parserResponse(String jsonstr) {
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonstr);
            // Without a "code" key, or when the text is not a JSON object, the result stays false
            // and the event is invalid.
            if (jsonObject.has("code")) {
                code = jsonObject.getString("code");
                // A code of "1" means success. Any other value is a server-side error that still
                // returns true, and errorMsg is set only if "message" is present.
                if ("1".equalsIgnoreCase(code)) {
                    JSONObject tobject = null;
                    if (jsonObject.has("data")) {
                        tobject = jsonObject.getJSONObject("data");
                    }
                    // A success without data.nodes returns false; for example,
                    // {"code":"1","data":{"nodes":[]}} gives true with an empty list.
                    if (tobject != null && tobject.has("nodes")) {
                        items.clear();

                        JSONArray array = tobject.getJSONArray("nodes");
                        int sz = array.length();
                        for (int i = 0; i < sz; i++) {
                            JSONObject point = array.getJSONObject(i);
                            LocListItem item = LocListItem
                                    .parseFromJson(point);
                            // Nodes that LocListItem.parseFromJson returns as null are skipped, so
                            // the list can be shorter than the array.
                            if (item != null) {
                                items.add(item);
                            }
                        }

                        result = true;
                    }
                } else {
                    if (jsonObject.has("message")) {
                        errorMsg = jsonObject.getString("message");
                    }
                    result = true;

                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public ArrayList<LocListItem> getAllItems() {
        return items;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
    public int getTotalCount() {
        return total;
    }
}
