/*
 * Holds the criteria of one post search as public strings: keyword; department, position and
 * publisher filters with ids and display names side by side; info types; a date range with its
 * type; and latest_time. Every field starts null, and the class is Serializable.
 */
package com.welmerex.dailyreport.model;

import java.io.Serializable;

public class SearchBlog implements Serializable
{

    private static final long serialVersionUID = -3889630845890767478L;

    /**
     * 关键字
     */
    public String keyWord;

    /**
     * 部门id
     */
    public String deptIds;

    /**
     * 部门名称
     */
    public String deptNames;

    /**
     * 岗位id
     */
    public String positionIds;

    /**
     * 岗位名称
     */
    public String positionNames;

    /**
     * 发布人id
     */
    public String promulgatorIds;

    /**
     * 发布人名称
     */
    public String promulgatorNames;

    /**
     * 信息类型
     */
    public String infoTypes;

    /**
     * 发布时段类型
     */
    public String dateType;

    /**
     * 发布时段开始日期
     */
    public String startDate;

    /**
     * 发布时段结束日期
     */
    public String endDate;

    public String latest_time;
}
