package com.welmerex.gaea.client.html.model;

/** Stand-in for the gaea page engine's link model. */
public class AttributeLink {
}
