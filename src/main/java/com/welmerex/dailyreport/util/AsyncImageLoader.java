/*
 * Loads images for URLs in the background, keeping results in a memory cache of soft references
 * and in files on disk. loadDrawable returns a cached drawable at once, or returns null and starts
 * a thread that runs loadImageFromUrl. The result goes through a Handler on the calling thread to
 * the caller's callback and to any callbacks queued for the same URL meanwhile. requestList marks
 * URLs being fetched, so a second request for one is queued in imageCallBackMap instead of fetched
 * again.
 */
package com.welmerex.dailyreport.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.welmerex.dailyreport.http.DailyReportHttpManager;
import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.gaea.client.util.Log;
import com.welmerex.gaea.client.util.PhotoUpUtils;
import com.welmerex.gaea.client.util.Utils;
import com.welmerex.imobii.client.R;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class AsyncImageLoader {

    /**
     * Callbacks waiting on a fetch, keyed by URL; only loadDrawable and the handler touch it,
     * never the fetch threads. As a WeakHashMap, an entry can vanish once its key string is no
     * longer strongly referenced.
     */
    private WeakHashMap<String, HashSet<ImageCallback>> imageCallBackMap = null;
    // Fetch threads update these while the UI thread reads them, so every access is synchronized.
    private Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Drawable>>());
    /**
     * URLs with a fetch in progress; key and value are both the URL, so it works as a set.
     * loadDrawable adds entries and the fetch thread removes them once the image is cached.
     */
    private Map<String,String> requestList = Collections.synchronizedMap(new HashMap<String,String>());
    private Context mContext = null;

    /**
     * The context is kept only to load the placeholder drawable when a download fails.
     */
    public AsyncImageLoader(Context context) {
        imageCallBackMap = new WeakHashMap<String, HashSet<ImageCallback>>();
        this.mContext = context;
    }

    /**
     * 
     * @param imageUrl
     *            图像url地址
     * @param imageCallback
     *            回调接口
     * @return 返回内存中缓存的图像，第一次从网络获取
     */
    public Drawable loadDrawable(final String imageUrl,
            final ImageCallback imageCallback) {
        // Delegates with isReload false, so the cache and in-flight checks apply.
        return loadDrawable(imageUrl, imageCallback, false);
    }

    /**
     * Empties the memory cache and the in-flight set only; files on disk and queued callbacks
     * stay, so a later request for a URL still being fetched starts a second fetch.
     */
    public void clearImageCache(){
    	imageCache.clear();
    	requestList.clear();
    }
    
    /**
     * 如果需要重新加载，则将cache里面的图片删除并在后台线程中重新加载；如果cache里面有可用的图片则直接返回；
     * 如果同一图片正在加载中，则登记回调并返回null，加载完成后统一通知
     * 
     * @param imageUrl
     * @param imageCallback
     * @param isReload
     * @return
     */
    public Drawable loadDrawable(final String imageUrl,
            final ImageCallback imageCallback, boolean isReload) {
        // A reload drops the memory entry and skips the in-flight check, so it always starts a
        // fresh fetch without adding the URL to requestList.
        if (isReload) {
            imageCache.remove(imageUrl);
        } else {
            // 如果缓存过就从缓存中取出数据
            if (imageCache.containsKey(imageUrl)) {
                SoftReference<Drawable> softReference = imageCache.get(imageUrl);
                // The soft reference may have been cleared under memory pressure, or the fetch
                // stored null; either way the entry is removed and a new fetch starts below.
                Drawable drawable = softReference.get();
                if (drawable != null) {
                    return drawable;
                } else {
                    imageCache.remove(imageUrl);
                }
            } else {
                // A fetch for this URL is already running: queue the callback and return null, and
                // that fetch's handler will call it.
                if (requestList.containsKey(imageUrl)) {
                    putImageCallBack(imageUrl, imageCallback);
                    return null;
                }else{
                    requestList.put(imageUrl, imageUrl);
                }
            }
        }
        // Created here so messages are handled on the calling thread; the no-argument Handler
        // binds to that thread's Looper, so loadDrawable must run on a thread that has one, such
        // as the UI thread.
        final Handler handler = new Handler() {
            public void handleMessage(Message message) {
                // The requesting callback runs first, then each queued one; the queue is then
                // dropped so later loads don't call them again.
                imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
                if (hasImageCallBack(imageUrl)) {
                    HashSet<ImageCallback> hashSet = getImageCallBack(imageUrl);
                    Iterator<ImageCallback> iterator = hashSet.iterator();
                    while (iterator.hasNext()) {
                        ImageCallback imgCallBack = iterator.next();
                        imgCallBack.imageLoaded((Drawable) message.obj,
                                imageUrl);
                    }
                    clearImageCallBack(imageUrl);
                }
            }
        };
        new Thread() {
            @Override
            public void run() {
                // Disk and network work runs off the calling thread. The result, even null or the
                // placeholder, is cached before the URL leaves requestList, so a request arriving
                // in between finds it in the cache instead of starting another fetch.
                Drawable drawable = loadImageFromUrl(imageUrl, isReload);
                imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                requestList.remove(imageUrl);
                // The what code 0 is never read by handleMessage; only message.obj carries the
                // drawable.
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        // Null tells the caller the image will arrive through the callback.
        return null;
    }

    /**
     * 
     * @param value
     *            图像的URL地址
     * @return Drawable 从网络上获取的图像
     */
    public Drawable loadImageFromUrl(String value,boolean isreload) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The disk file is named by Utils.md5 of the URL inside the image cache directory, so each
        // URL maps to one file and repeat loads skip the network.
        String path = EventObj.IMG_CACHEDIR;
        String keyurl = Utils.md5(value);
        path += keyurl;
        File dstFile = new File(path);
        
        // A reload deletes the file so the download below runs again.
        if(isreload && dstFile.exists()){
            dstFile.delete();
        }

        // 下载图片到本地
        if(!dstFile.exists()){
            // On a failed download the placeholder is returned without decoding, and loadDrawable
            // caches it like any other image.
            boolean issuccess = DailyReportHttpManager.getImageFromUrl(value,keyurl,path);
            if(!issuccess){
            	//图片加载失败，设为默认图片显示
            	return mContext.getResources().getDrawable(R.drawable.daily_nopicture);
            }
        }

        try {
            // The first pass reads only the image dimensions into opts, allocating no pixels, so
            // the sample size can be chosen before the real decode.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, opts);

			// Passes -1 and 150 × 150 = 22,500 as the size limits; the returned factor becomes
			// inSampleSize for the real decode.
			final int REQUIRED_SIZE = 150;  
			int scale = PhotoUpUtils.computeSampleSize(opts, -1, REQUIRED_SIZE*REQUIRED_SIZE);  	  
			opts.inSampleSize = scale;
            opts.inJustDecodeBounds = false;

            // The stream is closed in finally even when decoding fails.
            FileInputStream is = new FileInputStream(dstFile);
            try {
                bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null, opts);
            } finally {
                is.close();
            }
            return new BitmapDrawable(bitmap);
        } catch (OutOfMemoryError e) {
            
            try {
                // 内存不足时加大采样率重试
                opts.inSampleSize += 2;
                
                // One retry only: a factor of 2 becomes 4, and if that also runs out of memory,
                // the method falls through to return null.
                FileInputStream is = new FileInputStream(dstFile);
                try {
                    bitmap = BitmapFactory.decodeFileDescriptor(is.getFD(), null, opts);
                } finally {
                    is.close();
                }
                return new BitmapDrawable(bitmap);
            } catch (OutOfMemoryError e1) {
            } catch (Exception e1) {
                Log.e("listview loadImageFromUrl failue =" + e.getMessage());
            }
            
        } catch (Exception e) {
            Log.e("listview loadImageFromUrl failue =" + e.getMessage());
        }

        // loadDrawable caches this null, so the next request for the URL finds an empty reference
        // and fetches again.
        return null;
    }

    /**
     * Adds to the URL's set, creating it if needed; a callback already queued for that URL is not
     * added twice.
     */
    public void putImageCallBack(String key, ImageCallback imageCallBack) {
        getImageCallBack(key).add(imageCallBack);
    }

    /**
     * Creates an empty set on first use, so it never returns null; hasImageCallBack then reports
     * true for that key even if nothing was added.
     */
    public HashSet<ImageCallback> getImageCallBack(String key) {
        if (imageCallBackMap.get(key) == null) {
            imageCallBackMap.put(key, new HashSet<ImageCallback>());
        }
        return imageCallBackMap.get(key);
    }

    /**
     * True when any set is stored, empty or not; clearImageCallBack stores null, which makes this
     * false.
     */
    public boolean hasImageCallBack(String key) {
        return imageCallBackMap.get(key) != null;
    }

    /**
     * Stores null instead of removing the key, so the queued callbacks are released and
     * hasImageCallBack returns false until a callback is queued again.
     */
    public void clearImageCallBack(String key) {
        HashSet<ImageCallback> value = imageCallBackMap
                .get(key);
        value = null;
        imageCallBackMap.put(key, value);
    }
}
