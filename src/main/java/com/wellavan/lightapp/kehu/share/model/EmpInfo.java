/*
 * Serializable record for one person, with every field a string. The adapters here group and order
 * rows by sortLetters, pick check icons from checkable and check, and fill depart lazily from a
 * department lookup.
 */
package com.wellavan.lightapp.kehu.share.model;

import java.io.Serializable;

public class EmpInfo implements Serializable {
	private static final long serialVersionUID = -2792252232893065035L;
	public String id;
	public String name;
	public String job;
	public String dept_id;
	public String superior_id;
	public String emp_position;
	public String tel;
	public String mobile;
	public String email;
	public String sex;
	public String code;
	public String pic_url;
	public String is_self;
	public String imuser_flag;
	public String sortLetters;
	public String checkable = "1";
	public String check;
	public String depart = "";
}
