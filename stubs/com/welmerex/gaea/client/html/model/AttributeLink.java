package com.welmerex.gaea.client.html.model;

/** Stand-in for the gaea page engine's link model: where a link opens and its action. */
public class AttributeLink {
	public String target_;
	public String onclick_;
}
