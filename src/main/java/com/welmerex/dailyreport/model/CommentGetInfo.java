/*
 * Holds one comment as filled by RspGetCommentInfoEvt.parseComment, with every field starting as
 * an empty string. Identity rests on id alone: equals matches another comment or a bare String by
 * id, and hashCode is the id's own hash, so a comment hashes like its id string.
 */
package com.welmerex.dailyreport.model;

import java.io.Serializable;

/**
 * 一条评论。equals 也接受与 id 相同的字符串，这样 list.removeAll(commentIds) 能按 id 删除。
 */
public class CommentGetInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String id = "";
    /** 被评论的日报/分享id */
    public String info_id = "";
    /** 评论人id */
    public String commentators = "";
    public String commentators_name = "";
    public String small_commentators_pic_path = "";
    public String commentators_pic_upd_time = "";
    public String commented_name = "";
    /** 1 日报, 2 分享, 3 评论, 4 拜访 */
    public String commented_info_type = "";
    public String commented_content = "";
    public String comment_content = "";
    /** yyyy-MM-dd HH:mm:ss */
    public String comment_time = "";
    public String terminal_type = "";

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof String)
        {
            return o.equals(id);
        }
        if (o instanceof CommentGetInfo)
        {
            // A comment whose id is null equals nothing, itself included.
            return id != null && id.equals(((CommentGetInfo) o).id);
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        return id == null ? 0 : id.hashCode();
    }
}
