/*
 * Name and time of a picture sent with a new info; both start null.
 */
package com.welmerex.dailyreport.model;

/**
 * 新建信息时提交的图片
 */
public class PicturePostInfo
{
    public String picture_name;
    public String picture_time;
}
