/*
 * Holds one shared set of Universal Image Loader display options for full-size photos. It uses no
 * placeholder images, caches on disk but not in memory, downsamples by powers of two, honours EXIF
 * orientation and decodes to ARGB_8888 bitmaps.
 */
package com.wellavan.lightapp.view.photopreview;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

public class PhotoDisplayImageOptions {
    // 显示正常图片用的DisplayImageOptions设置
    public static DisplayImageOptions image_display_options = new DisplayImageOptions.Builder()
            .showImageOnLoading(null).showImageForEmptyUri(null).showImageOnFail(null).cacheInMemory(false)
            .cacheOnDisc(true).resetViewBeforeLoading(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888).build();
}
