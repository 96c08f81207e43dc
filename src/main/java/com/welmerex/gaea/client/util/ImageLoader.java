/*
 * Builds one shared xUtils BitmapUtils that caches images under the EventObj.IMG_CACHEDIR
 * directory and shows placeholder drawables while loading and on failure. getInstance creates the
 * loader lazily on its first call and returns the same BitmapUtils on every later call.
 */
package com.welmerex.gaea.client.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.welmerex.gaea.client.core.event.EventObj;
import com.welmerex.imobii.client.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public class ImageLoader {

    private BitmapUtils mBitmapUtils;
    private static ImageLoader mImageLoader;

    public ImageLoader(Context context) {

        mBitmapUtils = new BitmapUtils(context, EventObj.IMG_CACHEDIR);
        BitmapDisplayConfig displayConfig = new BitmapDisplayConfig();
        // ARGB_8888 keeps alpha and full colour depth for each pixel.
        displayConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
        displayConfig.setLoadingDrawable(new BitmapDrawable(
                context.getResources(), BitmapFactory.decodeResource(
                        context.getResources(), R.drawable.image_loading)));
        displayConfig.setLoadFailedDrawable(new BitmapDrawable(context
                .getResources(), BitmapFactory.decodeResource(
                context.getResources(), R.drawable.image_failed)));
        // Registered as the default, so display calls without their own config get these
        // drawables.
        mBitmapUtils.configDefaultDisplayConfig(displayConfig);

    }

    public static BitmapUtils getInstance(Context context) {

        if (mImageLoader == null) {
            // The application context is used so that the static instance does not hold on to an
            // Activity.
            mImageLoader = new ImageLoader(context.getApplicationContext());
        }

        return mImageLoader.mBitmapUtils;

    }

}
