/*
 * One user's weekly row; weeklist holds the per-day entries in response order.
 */
package com.welmerex.dailyreport.model;

import java.util.ArrayList;

/**
 * 一个人一周的日报统计
 */
public class StatisticsInfo
{
    public String user_id = "";
    public String username = "";
    public String total = "0";
    public ArrayList<WeekInfo> weeklist = new ArrayList<WeekInfo>();
}
