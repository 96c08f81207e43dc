/*
 * Upload parameters parsed by RspPostNewInfoEvt, where only url is required; the rest default to
 * empty.
 */
package com.welmerex.dailyreport.model;

/**
 * 新建信息成功后返回的图片上传参数
 */
public class UploadInfo
{
    public String url = "";
    public String tenantId = "";
    public String uploadHandler = "";
    public String uploadDir = "";
}
