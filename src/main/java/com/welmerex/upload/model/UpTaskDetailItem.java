package com.welmerex.upload.model;

/**
 * 上传队列中的一个文件（上传库 uptask 表的一行）。
 */
public class UpTaskDetailItem {
	public int id; // 行号，入库时生成
	public String filename; // 文件名
	public String filepath; // 文件绝对路径
	public long filesize; // 文件大小（字节）
	public String taskaddtime; // 入队时间 yyyy-MM-dd HH:mm:ss SSS
	public String params; // 随文件提交的参数（JSON 对象字符串，可为空）
}
