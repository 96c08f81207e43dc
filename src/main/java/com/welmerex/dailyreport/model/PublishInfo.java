/*
 * Carries the fields of one post to publish as public strings, each set to an empty string, so an
 * unset field reads as empty rather than null.
 */
package com.welmerex.dailyreport.model;

public class PublishInfo
{
    /**
     * 发布内容
     */
    public String content = "";

    /**
     * 来源终端类型
     */
    public String terminal_type = "";

    /**
     * 经度
     */
    public String location = "";

    /**
     * 纬度
     */
    public String location_a = "";

    /**
     * 定位类型（GPS等）
     */
    public String locate_type = "";

    /**
     * 特殊发送类型
     */
    public String info_type= "";

    /**
     * @人
     */
    public String copyto = "";

}
