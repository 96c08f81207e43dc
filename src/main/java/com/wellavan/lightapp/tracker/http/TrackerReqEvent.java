/*
 * Holds one tracker request: its command type, the action path appended to the server URL, form
 * parameters, extra headers, and a caller tag that doPostEvent copies onto the response.
 */
package com.wellavan.lightapp.tracker.http;

import java.util.HashMap;

public class TrackerReqEvent {
    /**
     * Values 1 to 7 are the cases buildRspEvent maps to response classes; any other type gets no
     * response object.
     */
    public static final int TRACKER_REQ_LIST =1;   // 人员列表查询
    public static final int TRACKER_REQ_LOC =2;    // 实时位置信息
    public static final int TRACKER_REQ_HIS =3;    // 历史位置信息查询
    public static final int TRACKER_REQ_ALL = 4;    // 人员列表+实时位置信息
    public static final int TRACKER_REQ_LOCATION =5;  // 地址定位
    public static final int TRACKER_REQ_SECOND_LOCATION = 6;//第二套定位
    public static final int TRACKER_REQ_UPLOAD_LOCATION = 7 ; //定位上传

    protected int cmdType=0;
    protected String cmdAction;
    protected HashMap<String, String> cmdHashMap = new HashMap<String, String>();
    protected HashMap<String,String> headHashMap=new HashMap<String, String>();
    protected int cmdTag;
    public TrackerReqEvent(int type) {
        cmdType = type;
        // Empty by default, so the request goes to the bare server address unless cmdAction is
        // set.
        cmdAction = "";
    }

    public int getCmdType() {
        return cmdType;
    }

    public String getCmdAction() {
        return cmdAction;
    }

    /**
     * Returns the live map, so callers add parameters by putting entries into it.
     */
    public HashMap<String, String> getCmdHashMap() {
        return cmdHashMap;
    }
    public HashMap<String,String> getHeadHashMap(){
        return headHashMap;
    }
    public void setCmdTag(int value) {
        cmdTag = value;
    }
    public int getCmdTag() {
        return cmdTag;
    }

}
