/*
 * Loads images as Drawables and keeps them in a per-instance memory cache keyed by URL, held
 * through soft references so the garbage collector may reclaim them. loadDrawable returns a cached
 * drawable at once; otherwise it starts a background thread that calls loadImageFromUrl, stores
 * the result in the cache and posts it through a Handler. The callback then runs on the thread
 * that called loadDrawable. loadImageFromUrl turns an http URL into a "_small" variant, downloads
 * it once to a temp file and decodes it downsampled.
 */
package com.wellavan.lightapp.im.utils;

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

/**
 * 处理IM图片缓存与显示的类
 *
 */
public class IMAsyncImageLoader {

	/**
	 * Every access is synchronized on this map because loader threads write to it while callers
	 * read it.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache;
	private Context mContext;
	
	public IMAsyncImageLoader(Context mContext) {
		this.mContext = mContext;
		imageCache = new HashMap<String, SoftReference<Drawable>>();
	}

	/**
	 * Returns null when a load was started; the drawable then arrives later through imageCallback.
	 */
	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback imageCallback) {
		synchronized (imageCache) {
			if (imageCache.containsKey(imageUrl)) {
				SoftReference<Drawable> softReference = imageCache.get(imageUrl);
				Drawable drawable = softReference.get();
				if (drawable != null) {
					return drawable;
				}
			}
		}
		// Created on the calling thread, so that thread needs a Looper, and imageLoaded runs there
		// rather than on the loader thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};

		new Thread() {
			@Override
			public void run() {
				Drawable drawable = loadImageFromUrl(imageUrl);
				synchronized (imageCache) {
					// A failed load stores a reference whose get() is null, so the next request
					// for the same URL loads again.
					imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		}.start();
		return null;
	}
	
	//生成位图
	public Drawable loadImageFromUrl(String url){
		// Non-http values are treated as local file paths and decoded directly.
		String desPath=url;
		if (url.startsWith("http://")){
			int pos = url.lastIndexOf('.');
	    	StringBuffer sb = new StringBuffer(url);
			sb.insert( pos , "_small" );
			url = sb.toString();
			desPath = EventObj.SYSTEM_DIRECTORY_DATA_TMP+"/"+Utils.md5(url);
			File dstFile = new File( desPath );
			if( !dstFile.exists( ) )					
			{	
				boolean issuccess = CustomLoginHttpManager.getImageFromUrl( url, desPath );
				if( !issuccess )
					return null;
			}
		}
		
		Drawable d = null;
	    BitmapFactory.Options opts = new BitmapFactory.Options( );
	    // The first pass reads only the dimensions, so a sample size can be picked before any
	    // pixels are allocated.
	    opts.inJustDecodeBounds = true;
	    BitmapFactory.decodeFile(desPath,opts);
	    opts.inSampleSize = PhotoUpUtils.computeSampleSize( opts, -1 ,Utils.getRealPixel(50) * Utils.getRealPixel(50));
	    opts.inJustDecodeBounds = false;
	    Bitmap bitmap = null;		
		try {
			bitmap = BitmapFactory.decodeFile(desPath,opts);
		} catch (OutOfMemoryError error) {					
			try {
				// On out-of-memory the decode is retried once with a coarser sample size; a second
				// failure returns null.
				opts.inSampleSize +=2;
				bitmap = BitmapFactory.decodeFile(desPath,opts);
			} catch (OutOfMemoryError error2){
				Log.e("内存溢出!");
				return null;
			} 
		}
		
		d = new BitmapDrawable(bitmap);
		
		return d;
	}

}
