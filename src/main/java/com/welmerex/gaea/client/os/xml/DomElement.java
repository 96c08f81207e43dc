/*
 * A mutable XML element that DomParser builds through package-private setters and callers read
 * through public getters.
 */
package com.welmerex.gaea.client.os.xml;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * XML 元素：名字、属性、文本和子元素。
 */
public class DomElement {

	private String name_;
	private HashMap<String, String> attributes_ = new HashMap<String, String>();
	/**
	 * Text accumulates across every text event inside the element, including text between
	 * children, so getText returns all of it joined.
	 */
	private StringBuilder text_ = new StringBuilder();
	private ArrayList<DomElement> children_ = new ArrayList<DomElement>();

	DomElement(String name) {
		name_ = name;
	}

	void setAttribute(String name, String value) {
		attributes_.put(name, value);
	}

	void appendText(String text) {
		text_.append(text);
	}

	void addChild(DomElement child) {
		children_.add(child);
	}

	public String getName() {
		return name_;
	}

	/** 属性值，没有时为 null */
	public String getAttribute(String name) {
		return attributes_.get(name);
	}

	/** 元素自身的文本（去掉首尾空白） */
	public String getText() {
		return text_.toString().trim();
	}

	/** 第一个叫 name 的子元素，没有时为 null */
	public DomElement getChild(String name) {
		for (DomElement child : children_) {
			if (child.name_.equals(name)) {
				return child;
			}
		}
		return null;
	}

	public ArrayList<DomElement> getChildren() {
		return children_;
	}

	/** 释放整棵树 */
	public void release() {
		// Clears the whole subtree recursively. The element remains usable but is empty
		// afterwards.
		for (DomElement child : children_) {
			child.release();
		}
		children_.clear();
		attributes_.clear();
		text_.setLength(0);
	}
}
