/*
 * ViewPager subclass with only the XML-inflation constructor, so it can be declared in layouts but
 * adds no behavior of its own.
 */
package com.wellavan.lightapp.view.photopreview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 照片预览的翻页控件
 */
public class PhotoPreviewViewPager extends ViewPager {
	public PhotoPreviewViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
