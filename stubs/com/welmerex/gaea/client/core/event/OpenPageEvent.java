package com.welmerex.gaea.client.core.event;

/** Stand-in for the gaea page engine's open-page request. */
public class OpenPageEvent extends EventObj {
	public String appId;
	public String xhtml_;
	public int target_;
	public boolean isNewWindow_;
}
