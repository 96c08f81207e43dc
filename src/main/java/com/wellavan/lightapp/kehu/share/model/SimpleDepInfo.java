/*
 * Serializable holder for one chosen department's id and display name, read and written through
 * plain getters and setters.
 */
package com.wellavan.lightapp.kehu.share.model;

import java.io.Serializable;

//部门（选择结果）
public class SimpleDepInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
