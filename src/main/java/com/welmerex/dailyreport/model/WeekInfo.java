package com.welmerex.dailyreport.model;

/**
 * 一天的日报数：week "1".."6" 为周一到周六，"0" 为周日；date 为 yyyy-MM-dd。
 */
public class WeekInfo
{
    public String week = "";
    public String date = "";
    public String total = "0";
}
