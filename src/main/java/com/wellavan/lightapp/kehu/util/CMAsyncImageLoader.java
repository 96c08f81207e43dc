/*
 * Customer-management image loader that adds nothing of its own; its constructor only passes the
 * context to TrackerAsyncImageLoader.
 */
package com.wellavan.lightapp.kehu.util;

import android.content.Context;

import com.wellavan.lightapp.tracker.util.TrackerAsyncImageLoader;

/**
 * 客户管理使用的异步图片加载（本地路径或 http 地址），与 TrackerAsyncImageLoader 相同。
 */
public class CMAsyncImageLoader extends TrackerAsyncImageLoader {

	public CMAsyncImageLoader(Context context) {
		super(context);
	}
}
