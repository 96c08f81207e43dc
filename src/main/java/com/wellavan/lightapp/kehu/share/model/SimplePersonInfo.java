/*
 * Serializable record of one chosen person: id, department id and name. Each field is filled
 * through its own setter.
 */
package com.wellavan.lightapp.kehu.share.model;

import java.io.Serializable;

//人员（选择结果）
public class SimplePersonInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String dept_id;
	private String name;

	public void setId(String id) {
		this.id = id;
	}

	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
