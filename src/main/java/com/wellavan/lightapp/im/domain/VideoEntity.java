package com.wellavan.lightapp.im.domain;

/**
 * Public-field data holder for one video. Nothing checks the values.
 */
public class VideoEntity {
	/** 视屏id */
	public int ID;
	/** 标题 */
	public String title;
	/** 大小 */
	public int size;
	/** 时间 */
	public int duration;
	/** 路径 */
	public String filePath;
}
