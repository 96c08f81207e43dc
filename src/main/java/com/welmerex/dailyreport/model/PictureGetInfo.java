/*
 * One picture of an info; parseMainInfo requires id and info_id and leaves both paths empty when
 * they are omitted.
 */
package com.welmerex.dailyreport.model;

import java.io.Serializable;

/**
 * 信息附带的图片
 */
public class PictureGetInfo implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String id = "";
    public String info_id = "";
    public String picture_path = "";
    public String small_picture_path = "";
}
