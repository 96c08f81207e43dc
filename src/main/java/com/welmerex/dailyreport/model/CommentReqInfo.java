/*
 * Names one info whose new comments are requested; every field starts null.
 */
package com.welmerex.dailyreport.model;

/**
 * 查询某条信息的新评论：latest_time 为本地已有的最新评论时间（无则为空）。
 */
public class CommentReqInfo
{
    public String info_id;
    public String score;
    public String info_type;
    public String latest_time;
}
