/*
 * Personal contact details filled by RspGetPersionalDetailEvt; every field starts empty, so absent
 * optional keys read as "".
 */
package com.welmerex.dailyreport.model;

import java.io.Serializable;

/**
 * 个人详细资料
 */
public class PersionalDetail implements Serializable
{
    private static final long serialVersionUID = 1L;

    public String username = "";
    public String dept_name = "";
    public String position_name = "";
    public String mobile = "";
    public String tel = "";
}
