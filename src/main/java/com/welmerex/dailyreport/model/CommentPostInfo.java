/*
 * Fields of a comment to be posted; every field starts null, not empty.
 */
package com.welmerex.dailyreport.model;

/**
 * 提交评论的内容；score 只在评分时设置。
 */
public class CommentPostInfo
{
    public String commented_info_id;
    public String commented_content;
    public String terminal_type;
    public String commented_info_type;
    public String score;
}
