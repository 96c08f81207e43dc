package com.welmerex.gaea.client.util;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.provider.MediaStore;

/**
 * Photo helpers: the sample size for decoding large images, and the images of the media store.
 */
public class PhotoUpUtils {

    /**
     * The inSampleSize for decoding an image whose bounds are in options so that its shorter side
     * stays at least minSideLength and it holds at most maxNumOfPixels pixels (-1: no limit).
     * Up to 8 the result is a power of two, above that a multiple of 8.
     */
    public static int computeSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
        int initial = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
        if (initial <= 8) {
            int size = 1;
            while (size < initial) {
                size <<= 1;
            }
            return size;
        }
        return (initial + 7) / 8 * 8;
    }

    private static int computeInitialSampleSize(Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        int lower = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upper = minSideLength == -1 ? 128
                : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
        if (upper < lower) {
            return lower;
        }
        if (maxNumOfPixels == -1 && minSideLength == -1) {
            return 1;
        }
        if (minSideLength == -1) {
            return lower;
        }
        return upper;
    }

    /** Decodes the image at path reduced to about width x height pixels; null if it fails. */
    public static Bitmap getBitmapByPath(String path, int width, int height) {
        Options opts = new Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = computeSampleSize(opts, Math.min(width, height), width * height);
        opts.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeFile(path, opts);
        } catch (OutOfMemoryError e) {
            Log.e("PhotoUpUtils getBitmapByPath out of memory: " + path);
            return null;
        }
    }

    /**
     * All images of the external media store, newest first, as rows with keys "image_id" and
     * "path".
     */
    public static ArrayList<HashMap<String, String>> getColumnData(Context context) {
        ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c == null) {
            return list;
        }
        try {
            while (c.moveToNext()) {
                HashMap<String, String> row = new HashMap<String, String>();
                row.put("image_id", c.getString(0));
                row.put("path", c.getString(1));
                list.add(row);
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The file path of the media-store image with that id, null when there is none. */
    public static String getPhotoPathById(Context context, String imageId) {
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media.DATA }, MediaStore.Images.Media._ID + "=?",
                new String[] { imageId }, null);
        if (c == null) {
            return null;
        }
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
