/*
 * Loads images as Drawables for a caller-supplied callback and keeps a per-instance in-memory
 * cache of soft references keyed by the path or URL string. loadDrawable answers at once from the
 * cache when the cached drawable is still alive. Otherwise it returns null, decodes on a new
 * thread through loadImageFromUrl, stores the result and posts it back through a Handler.
 * loadImageFromUrl downloads http URLs into a temporary file named by the MD5 of the URL, then
 * decodes a downsampled bitmap from the local file.
 */
package com.wellavan.lightapp.tracker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.welmerex.custom.login.http.CustomLoginHttpManager;
import com.welmerex.dailyreport.util.ImageCallback;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.gaea.client.util.Utils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class TrackerAsyncImageLoader {

	/**
	 * Guarded by synchronizing on the map itself, since both the calling thread and each worker
	 * thread touch it. Soft references let the runtime reclaim drawables under memory pressure,
	 * and the next call then reloads them.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache;
	private Context mContext;

	public TrackerAsyncImageLoader(Context context) {
		mContext = context;
		imageCache = new HashMap<String, SoftReference<Drawable>>();
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				Drawable drawable1 = softReference.get();
				if (drawable1 != null) {
					return drawable1;
				}
			}
		}
		// 创建一个匿名的消息处理对象
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				synchronized (imageCache) {
					// The result is stored even when it is null, so a failed load leaves an entry
					// whose get() returns null and a later call loads again.
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				// 发送消息
				Message message = handler.obtainMessage(0, drawable);
				// 发送消息到Handler
				handler.sendMessage(message);
			}
		}.start();

		// A null return means the image is not cached yet; the drawable arrives later through
		// imageCallback.
		return null;
	}

	public Drawable loadImageFromUrl(String path) {
		String desPath;
		// Only plain http URLs are downloaded; any other string, including an https URL, is opened
		// as a local file path.
		if (path.startsWith("http://")) {
			desPath = EventObj.SYSTEM_DIRECTORY_DATA_TMP + "/" + Utils.md5(path);
			File dstFile = new File(desPath);
			// An existing temp file is reused, so a URL is fetched at most once while its file
			// stays on disk.
			if (!dstFile.exists()) {
				boolean issuccess = CustomLoginHttpManager.getImageFromUrl(path, desPath);
				if (!issuccess) {
					return null;
				}
			}
		} else {
			desPath = path;
		}

		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		// This first pass reads only the dimensions into opts; the sample size is then chosen so
		// the decoded image holds about getRealPixel(50) squared pixels.
		BitmapFactory.decodeFile(desPath, opts);
		opts.inSampleSize = PhotoUpUtils.computeSampleSize(opts, -1, Utils.getRealPixel(50) * Utils.getRealPixel(50));
		opts.inJustDecodeBounds = false;
		try {
			bitmap = BitmapFactory.decodeFile(desPath, opts);

		} catch (OutOfMemoryError ex) {
			// pic's size is too large
			try {
				// On out of memory the decode is retried once with the sample size raised by 2. If
				// that also fails, the bitmap stays null and null is returned.
				opts.inSampleSize = opts.inSampleSize + 2; // zoom out
				bitmap = BitmapFactory.decodeFile(desPath, opts);
			} catch (OutOfMemoryError ex2) {
				Log.e("内存溢出!");
			}
		}

		if (bitmap == null) {
			if (path.startsWith("http://")) {
				// Deleting the downloaded file makes the next load fetch it again instead of
				// failing on the same file.
				new File(desPath).delete();
			}
			return null;
		}
		return new BitmapDrawable(bitmap);
	}
}
