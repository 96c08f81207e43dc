package com.welmerex.gaea.client.html.model;

/** Stand-in for the gaea page engine's XHTML element: just its attributes. */
public class Element {
	public AttributeSet attributes_ = new AttributeSet();
}
