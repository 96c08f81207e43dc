/*
 * Holds one picker entry; compareTo orders entries by mText alone using String.compareTo, so
 * sorting is case-sensitive and a null mText throws.
 */
package com.wellavan.lightapp.im.adapter;

import android.graphics.drawable.Drawable;

/**
 * 文件选择列表中的一项：名称、图标、是否为文件（可选）
 */
public class ImFileSelectItem implements Comparable<ImFileSelectItem> {
	public String mText;
	public Drawable mIcon;
	public boolean mFileable;

	public ImFileSelectItem(String text, Drawable icon) {
		mText = text;
		mIcon = icon;
	}

	@Override
	public int compareTo(ImFileSelectItem other) {
		return mText.compareTo(other.mText);
	}
}
