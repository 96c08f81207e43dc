package com.welmerex.gaea.client.html.model;

import java.util.HashMap;

/** Stand-in for the gaea page engine's element attributes: a name to value map. */
public class AttributeSet {

	public HashMap<String, String> map_ = new HashMap<String, String>();

	public String getAttribute_Str(String name, String def) {
		String value = map_.get(name);
		return value == null ? def : value;
	}

	public int getAttribute_Int(String name, int def) {
		String value = map_.get(name);
		try {
			return value == null ? def : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
