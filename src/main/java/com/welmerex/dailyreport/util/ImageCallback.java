/*
 * Callback for an asynchronous image load, receiving the loaded drawable and the URL it came from.
 */
package com.welmerex.dailyreport.util;

import android.graphics.drawable.Drawable;

/**
 * 图片异步加载完成后的回调
 */
public interface ImageCallback {

	public void imageLoaded(Drawable imageDrawable, String imageUrl);
}
