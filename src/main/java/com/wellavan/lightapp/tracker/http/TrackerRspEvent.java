/*
 * Base of the tracker reply events, carrying the reply type code, the caller tag copied from the
 * request, a validity flag and a flag for host-lookup failure. Subclasses override parserResponse,
 * and this base version always returns false.
 */
package com.wellavan.lightapp.tracker.http;

public class TrackerRspEvent {
    /**
     * Starts true; every path in doPostEvent that builds an event overwrites it.
     */
    protected boolean isValid = true;
    /**
     * Codes 101 to 107 pair with request types 1 to 7.
     */
    public static final int TRACKER_RSP_LIST =101;    // 人员列表查询
    public static final int TRACKER_RSP_LOC =102;     // 实时位置信息
    public static final int TRACKER_RSP_HIS =103;     // 历史位置信息
    public static final int TRACKER_RSP_ALL = 104;    // 人员列表+实时位置信息
    public static final int TRACKER_RSP_LOCATION=105; // app查询位置信息
    public static final int TRACKER_RSP_SECOND_LOCATION = 106;
    public static final int TRACKER_RSP_REPORT_LOCATION = 107;
    protected int cmdTag=0;
    /**
     * Set by doPostEvent only when the host lookup fails; TrackerHttpThread reads it to choose the
     * retry path.
     */
    protected boolean isUnknownHost=false;
    private int type;

    public TrackerRspEvent(int type) {
        this.type = type;
    }

    public boolean parserResponse(String jsonStr) {
        return false;
    }

    public boolean isValidResult() {
        return isValid;
    }

    public void setisValid(boolean isValid_) {
        isValid = isValid_;
    }

    public int getType() {
        return type;
    }

    public void setCmdTag(int value) {
        cmdTag = value;
    }

    public int getCmdTag() {
        return cmdTag;
    }
}
