/*
 * Decodes each image file into a bitmap once and keeps it in one shared map keyed by path, through
 * soft references. The garbage collector may reclaim those bitmaps under memory pressure, and
 * loadDrawable then simply decodes the file again.
 */
package com.welmerex.custom.login.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * 按文件路径缓存菜单图标，内存紧张时可回收
 */
public class ImageCacheManager {

	private static ImageCacheManager instance;

	private HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	public static synchronized ImageCacheManager getInstance() {
		if (instance == null) {
			instance = new ImageCacheManager();
		}
		return instance;
	}

	/**
	 * 图片文件的位图，文件不存在或无法解码时为 null
	 */
	public synchronized Bitmap loadDrawable(String path) {
		SoftReference<Bitmap> ref = cache.get(path);
		Bitmap bitmap = ref != null ? ref.get() : null;
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeFile(path);
			// A failed decode is not stored, so the next call for that path tries again.
			if (bitmap != null) {
				cache.put(path, new SoftReference<Bitmap>(bitmap));
			}
		}
		return bitmap;
	}
}
