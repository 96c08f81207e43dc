package com.wellavan.lightapp.im.gallery.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

/**
 * 
 * @ClassName: Constants
 * @Description: 静态常量类
 * 
 */

public final class Constants {

    /**
     * 读写用的ImageLoader
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * 配置参数类
     */
    public static class Config {

        // 开发者模式
        public final static boolean DEVELOPER_MODE = false;

    }
    
    /**
     * DisplayImageOptions 常用显示参数
     */
    public static DisplayImageOptions image_display_options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .resetViewBeforeLoading(false)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.ARGB_8888)
            .build();
}
