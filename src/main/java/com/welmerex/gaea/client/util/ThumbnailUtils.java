package com.welmerex.gaea.client.util;

import android.graphics.Bitmap;

/**
 * Thumbnail helper of the framework; the platform class does the work.
 */
public class ThumbnailUtils {

    /** Scales and centre-crops the source to exactly width x height. */
    public static Bitmap extractThumbnail(Bitmap source, int width, int height) {
        return android.media.ThumbnailUtils.extractThumbnail(source, width, height);
    }
}
