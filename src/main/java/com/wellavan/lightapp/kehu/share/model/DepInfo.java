/*
 * Models one node of an organisation tree that is either a department or an employee, holding
 * profile fields plus a parent link and a child list. Depth, root, leaf and whether any ancestor
 * is collapsed are not stored; they are worked out on each call by following parent links or
 * checking the child list, so they follow any change to those links. Check-box state is kept in
 * three flags: whether a box is shown, whether it can be changed, and whether it is ticked.
 */
package com.wellavan.lightapp.kehu.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 组织树节点：部门（isMan 为 false）或员工（isMan 为 true）。
 * 层级、根、叶子及父节点是否收起均由 parent / children 推出。
 */
public class DepInfo {
	private String id;
	private String name;
	private String code;
	private String mobile;
	private String tel;
	private String sex;
	private String dept_id;
	private String superior_id;
	private String job;
	private String emp_position;
	private String email;
	private String pic_url;
	private String is_self;
	private String imuser_flag;
	/**
	 * Starts false, so a node counts as a department until setMan(true) is called.
	 */
	private boolean man = false;

	private DepInfo parent;
	/**
	 * Starts empty, so isLeaf is true until add is called.
	 */
	private List<DepInfo> children = new ArrayList<DepInfo>();
	private boolean expanded = false;
	/**
	 * By default the check box is shown, changeable and unticked.
	 */
	private boolean checkBox = true;
	private boolean checkable = true;
	private boolean checked = false;

	public String getId() { return id; }
	public void setId(String id) { this.id = id; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public void setCode(String code) { this.code = code; }
	public String getMobile() { return mobile; }
	public void setMobile(String mobile) { this.mobile = mobile; }
	public String getTel() { return tel; }
	public void setTel(String tel) { this.tel = tel; }
	public void setSex(String sex) { this.sex = sex; }
	public String getDept_id() { return dept_id; }
	public void setDept_id(String dept_id) { this.dept_id = dept_id; }
	public void setSuperior_id(String superior_id) { this.superior_id = superior_id; }
	public String getJob() { return job; }
	public void setJob(String job) { this.job = job; }
	public String getEmp_position() { return emp_position; }
	public void setEmp_position(String emp_position) { this.emp_position = emp_position; }
	public void setEmail(String email) { this.email = email; }
	public String getPic_url() { return pic_url; }
	public void setPic_url(String pic_url) { this.pic_url = pic_url; }
	public void setIs_self(String is_self) { this.is_self = is_self; }
	public String getImuser_flag() { return imuser_flag; }
	public void setImuser_flag(String imuser_flag) { this.imuser_flag = imuser_flag; }
	public boolean isMan() { return man; }
	public void setMan(boolean man) { this.man = man; }

	public DepInfo getParent() { return parent; }
	public void setParent(DepInfo parent) { this.parent = parent; }
	public List<DepInfo> getChildren() { return children; }

	// 追加子节点
	public void add(DepInfo child) {
		// Only the child list changes; the child's parent link stays as it was, so setParent must
		// also be called for getLevel, isRoot and isParentCollapsed to see the link.
		children.add(child);
	}

	// 根节点为 0 级
	public int getLevel() {
		// Counts parent links recursively, e.g. a node under a department under the root gives 2;
		// a cycle in the parent links would recurse until the stack overflows.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		// isMan is not checked, so a department without children is also a leaf.
		return children.size() == 0;
	}

	public boolean isExpanded() { return expanded; }
	public void setExpanded(boolean expanded) { this.expanded = expanded; }

	// 任一祖先收起时为 true
	public boolean isParentCollapsed() {
		if (parent == null) {
			return false;
		}
		// Walks up to the root; e.g. with the parent expanded but the grandparent collapsed the
		// result is still true, so it is false only when every ancestor is expanded.
		return !parent.isExpanded() || parent.isParentCollapsed();
	}

	public boolean hasCheckBox() { return checkBox; }
	public void setCheckBox(boolean checkBox) { this.checkBox = checkBox; }
	public boolean isCheckable() { return checkable; }
	public void setCheckable(boolean checkable) { this.checkable = checkable; }
	public boolean isChecked() { return checked; }
	public void setChecked(boolean checked) { this.checked = checked; }
}
