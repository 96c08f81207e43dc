/*
 * Abstract base for the custom customer fields. It keeps the field code and the required flag,
 * fixes vertical orientation, and leaves value, label, edit mode and visibility to subclasses.
 * Subclasses with a single value inherit getDisplayValue, which returns getValue, and may rely on
 * the empty setMaxlen and setDisplayValue.
 */
package com.wellavan.lightapp.kehu.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 客户自定义字段控件基类。子类把自己的布局填充到本控件中，并实现取值、标签、编辑与隐藏。
 */
public abstract class CMCustomView extends LinearLayout {
	private String code = "";//字段编码
	private boolean mustinput = false;//是否必填

	public CMCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * "1" 为必填。子类覆盖时须调用 super。
	 */
	public void setMustinput(String m) {
		// Anything other than exactly "1", including null, makes the field optional.
		mustinput = "1".equals(m);
	}

	public boolean getMustinput() {
		return mustinput;
	}

	public abstract void setValue(String v);

	public abstract String getValue();

	public abstract void setLabel(String label);

	public abstract String getLabel();

	public abstract void setEdit(boolean isedit);

	public abstract boolean getEdit();

	public abstract void setViewIgnore(boolean viewignore);

	/**
	 * 无长度限制的控件不处理。
	 */
	public void setMaxlen(String len) {
	}

	/**
	 * 显示值与值相同的控件不单独保存显示值。
	 */
	public void setDisplayValue(String v) {
	}

	public String getDisplayValue() {
		return getValue();
	}
}
