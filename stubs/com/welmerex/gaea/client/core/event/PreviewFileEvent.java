package com.welmerex.gaea.client.core.event;

/** Stand-in for the gaea page engine's document preview request. */
public class PreviewFileEvent extends EventObj {
	public String appid_;
	public String htmlPageUniqueIdentifier_;
	public boolean isBackGroundPreview_;
	public boolean isShowNCView_;
	public String pageNum_;
	public String pushidentifier_;
	public int target_;
	public String type_;
	public String url_;
}
