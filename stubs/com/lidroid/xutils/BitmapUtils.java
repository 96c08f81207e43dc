/*
 * Each display call records the uri the view now wants and serves a memory-cache hit at once.
 * Otherwise it loads on a pool of three threads and posts the result to the main thread, where
 * finish drops it if the view has since asked for another uri. Decoding halves the image size
 * until it fits the screen size read in the constructor.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for xUtils' BitmapUtils: shows an image from a local file path or an http(s) URL in a
 * view. Loading runs on a background thread; downloads are kept in the disk cache directory (file
 * name = md5 of the URL) and decoded bitmaps in a shared memory cache.
 */
public class BitmapUtils {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	private static final LruCache<String, Bitmap> MEMORY_CACHE =
			new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
				@Override
				protected int sizeOf(String key, Bitmap value) {
					return value.getRowBytes() * value.getHeight();
				}
			};

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** The uri each view waits for; a view reused for another uri drops the older result. */
	private final Map<View, String> pending = new WeakHashMap<View, String>();
	private final File diskCacheDir;
	private final int maxWidth;
	private final int maxHeight;
	private BitmapDisplayConfig defaultConfig = new BitmapDisplayConfig();

	public BitmapUtils(Context context, String diskCachePath) {
		diskCacheDir = new File(diskCachePath);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		maxWidth = Math.max(1, dm.widthPixels);
		maxHeight = Math.max(1, dm.heightPixels);
	}

	public void configDefaultDisplayConfig(BitmapDisplayConfig config) {
		defaultConfig = config;
	}

	/** Shows the loading drawable, then the image, or the failed drawable when it cannot be had. */
	public <T extends View> void display(T container, String uri) {
		display(container, uri, null);
	}

	/** Like display(container, uri), but the callback gets the result instead of the view. */
	public <T extends View> void display(final T container, final String uri, final BitmapLoadCallBack<T> callBack) {
		final BitmapDisplayConfig config = defaultConfig;
		pending.put(container, uri);
		if (callBack != null) {
			callBack.onPreLoad(container, uri, config);
		}
		Bitmap cached = MEMORY_CACHE.get(uri);
		if (cached != null) {
			finish(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE, callBack);
			return;
		}
		if (config.getLoadingDrawable() != null) {
			setDrawable(container, config.getLoadingDrawable());
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				BitmapLoadFrom from = BitmapLoadFrom.URI;
				try {
					File file;
					if (uri.startsWith("http://") || uri.startsWith("https://")) {
						// Cached files stay here with no size limit or eviction, unlike xUtils'
						// own disk cache, which is an LRU cache with a maximum size.
						file = new File(diskCacheDir, md5(uri));
						if (file.exists()) {
							from = BitmapLoadFrom.DISK_CACHE;
						} else {
							download(container, uri, file, config, callBack);
						}
					} else {
						file = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
					}
					bitmap = decode(file, config.getBitmapConfig());
				} catch (IOException e) {
					bitmap = null;
				}
				final Bitmap result = bitmap;
				final BitmapLoadFrom resultFrom = from;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						finish(container, uri, result, config, resultFrom, callBack);
					}
				});
			}
		});
	}

	private <T extends View> void finish(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
		if (!uri.equals(pending.get(container))) {
			return;
		}
		pending.remove(container);
		if (bitmap != null) {
			MEMORY_CACHE.put(uri, bitmap);
			if (callBack != null) {
				callBack.onLoadCompleted(container, uri, bitmap, config, from);
			} else if (container instanceof ImageView) {
				((ImageView) container).setImageBitmap(bitmap);
			} else {
				container.setBackgroundDrawable(new android.graphics.drawable.BitmapDrawable(
						container.getResources(), bitmap));
			}
		} else if (callBack != null) {
			callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
		} else if (config.getLoadFailedDrawable() != null) {
			setDrawable(container, config.getLoadFailedDrawable());
		}
	}

	private static void setDrawable(View container, Drawable drawable) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackgroundDrawable(drawable);
		}
	}

	/** Downloads into the cache file (through a temporary file), reporting progress on the main thread. */
	private <T extends View> void download(final T container, final String uri, File file,
			final BitmapDisplayConfig config, final BitmapLoadCallBack<T> callBack) throws IOException {
		diskCacheDir.mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		File tmp = new File(file.getPath() + ".tmp");
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " for " + uri);
			}
			final long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			try {
				byte[] buf = new byte[8192];
				long current = 0;
				long lastReport = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					current += n;
					long now = System.currentTimeMillis();
					if (callBack != null && now - lastReport > 100) {
						lastReport = now;
						final long done = current;
						mainHandler.post(new Runnable() {
							@Override
							public void run() {
								callBack.onLoading(container, uri, config, total, done);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
			}
			if (!tmp.renameTo(file)) {
				throw new IOException("cannot write " + file);
			}
		} finally {
			tmp.delete();
			conn.disconnect();
		}
	}

	/** Decodes the file scaled down by powers of two until it fits the screen; null if it is no image. */
	private Bitmap decode(File file, Bitmap.Config bitmapConfig) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		int sample = 1;
		while (opts.outWidth / (sample * 2) >= maxWidth || opts.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		opts.inPreferredConfig = bitmapConfig;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
