/*
 * Parses the staff list reply into a map of LocInfoItem keyed by each item's id, taken from
 * data.rows, plus the total count the server reports. buildRspEvent creates it for
 * TRACKER_REQ_LIST, and doPostEvent uses parserResponse's return value as the event's validity.
 */
package com.wellavan.lightapp.tracker.http;

import com.wellavan.lightapp.tracker.model.LocInfoItem;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackerRspEmpLocListEvt extends  TrackerRspEvent {

    private String errorMsg = "";
    private int total = 0;
    private String code= "0";
    private HashMap<String, LocInfoItem> locInfoMap = new HashMap<String, LocInfoItem>();
    public TrackerRspEmpLocListEvt() {
        super(TRACKER_RSP_LIST);
    }

    @Override
    public boolean parserResponse(String jsonstr) {
        boolean result = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonstr);
            // A missing "code" gives false, and so does text that is not a JSON object, a "data"
            // value that is not an object, or a non-integer "total", since each of these throws
            // into the empty catch.
            if (jsonObject.has("code")) {
                code = jsonObject.getString("code");
                if ("1".equalsIgnoreCase(code)) {
                    JSONObject tobject = null;
                    if (jsonObject.has("data")) {
                        tobject = jsonObject.getJSONObject("data");
                    }
                    // Success needs data.total; without it the result is false.
                    if (tobject != null && tobject.has("total")) {
                        total = tobject.getInt("total");
                        // With total 0 the map is neither cleared nor filled, yet the reply still
                        // counts as valid. Rows are read only when total is positive, and a
                        // missing rows array leaves the cleared map empty.
                        if (total > 0) {
                            locInfoMap.clear();
                            if (tobject.has("rows")) {
                                JSONArray array = tobject.getJSONArray("rows");
                                int sz = array.length();
                                for (int i = 0; i < sz; i++) {
                                    JSONObject point = array.getJSONObject(i);
                                    LocInfoItem item = LocInfoItem
                                            .parseFromJson(point);
                                    if (item != null) {
                                        // Rows with the same id overwrite each other, so the last
                                        // one wins; ids a, b, a give a map of two entries.
                                        locInfoMap.put(item.id, item);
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
                    // A non-"1" code is still a valid reply; errorMsg holds the server message if
                    // one was sent.
                    result = true;

                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    public HashMap<String, LocInfoItem> getLocInfoMap() {
        return locInfoMap;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
    public int getTotalCount() {
        // This is the server's number and can differ from the map size when rows are missing,
        // rejected or share an id.
        return total;
    }
}
