/*
 * Result of an info-detail parse; both lists start empty, and maininfo stays null when the
 * response carries none.
 */
package com.welmerex.dailyreport.model;

import java.util.ArrayList;

/**
 * 信息详情：status 为 "0" 表示已被删除。
 */
public class DetailInfo
{
    public String status = "";
    public MainListItemInfo maininfo;
    public ArrayList<String> delCommentidList = new ArrayList<String>();
    public ArrayList<CommentGetInfo> commentGetlist = new ArrayList<CommentGetInfo>();
}
