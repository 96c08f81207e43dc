/*
 * Parses the history location reply into a list of LocHistoryItem from data.rows, together with
 * the server's total. buildRspEvent makes it for TRACKER_REQ_HIS, and doPostEvent stores the
 * boolean from parserResponse as the event's validity. That validity decides whether
 * TrackerHttpThread retries.
 */
package com.wellavan.lightapp.tracker.http;

import com.wellavan.lightapp.tracker.model.LocHistoryItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackerRspHistoryLocEvt extends  TrackerRspEvent {

    private String errorMsg = "";
    private int total = 0;
    private String code= "0";
    private ArrayList<LocHistoryItem>items=new ArrayList<LocHistoryItem>();
    public TrackerRspHistoryLocEvt() {
        super(TRACKER_RSP_HIS);
    }

    @Override
    public boolean parserResponse(String jsonstr) {
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonstr);
            // A missing "code", malformed JSON, a "data" value that is not an object, or a
            // non-integer "total" all give false.
            if (jsonObject.has("code")) {
                code = jsonObject.getString("code");
                // Any code other than "1" counts as a valid reply that carries only errorMsg, when
                // "message" is present.
                if ("1".equalsIgnoreCase(code)) {
                    JSONObject tobject = null;
                    if (jsonObject.has("data")) {
                        tobject = jsonObject.getJSONObject("data");
                    }
                    // Success needs data.total; for example, {"code":"1","data":{"total":0}}
                    // returns true with an empty list and no rows read.
                    if (tobject != null && tobject.has("total")) {
                        total = tobject.getInt("total");
                        if (total > 0) {
                            items.clear();
                            if (tobject.has("rows")) {
                                JSONArray array = tobject.getJSONArray("rows");
                                int sz = array.length();
                                for (int i = 0; i < sz; i++) {
                                    JSONObject point = array.getJSONObject(i);
                                    LocHistoryItem item = LocHistoryItem
                                            .parseFromJson(point);
                                    // Rows that parse to null are skipped, and the rest keep array
                                    // order.
                                    if (item != null) {
                                        items.add(item);
                                    }
                                }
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

    public ArrayList<LocHistoryItem> getAllItems() {
        return items;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
    public int getTotalCount() {
        // This is the server's number and can differ from getAllItems().size() when rows are
        // missing or rejected.
        return total;
    }
}
