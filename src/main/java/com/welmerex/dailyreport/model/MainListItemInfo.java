/*
 * One info in the main, personal and statistics lists, filled by
 * RspGetMainListUpdateEvt.parseMainInfo. Every string starts empty, so optional keys missing from
 * a response read as "". Equality and hashCode depend only on id, and because hashCode is the id
 * string's hash, an item and its id string share a hash.
 */
package com.welmerex.dailyreport.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 日报/分享/拜访主列表的一项。equals 也接受与 id 相同的字符串，
 * 这样 list.removeAll(ids) 能按 id 删除。
 */
public class MainListItemInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String id = "";
    public String promulgator = "";
    public String promu_name = "";
    public String promu_pic_path = "";
    public String small_promu_pic_path = "";
    public String promu_pic_upd_time = "";
    /** yyyy-MM-dd HH:mm:ss */
    public String published_time = "";
    /** 1 iPhone, 2 Android, 3 Web */
    public String terminal_type = "";
    public String content = "";
    /** 1 日报, 2 分享, 4 拜访 */
    public String info_type = "";
    public String location_a = "";
    public String comment_times = "";
    public String score = "";
    /** 发布人上级的用户id */
    public String super_code = "";
    public ArrayList<PictureGetInfo> pictureinfoList = new ArrayList<PictureGetInfo>();

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof String)
        {
            return o.equals(id);
        }
        if (o instanceof MainListItemInfo)
        {
            // With a null id the item equals nothing, itself included.
            return id != null && id.equals(((MainListItemInfo) o).id);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return id == null ? 0 : id.hashCode();
    }
}
