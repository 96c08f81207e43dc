/*
 * Every flag starts at "0" until a parsed response overwrites it.
 */
package com.welmerex.dailyreport.model;

/**
 * 消息状态："1" 表示有新内容
 */
public class UpdateStatus
{
    public String home = "0";
    public String mention = "0";
    public String comment = "0";
}
