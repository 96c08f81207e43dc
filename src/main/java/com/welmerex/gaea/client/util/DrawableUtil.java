package com.welmerex.gaea.client.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Saves and scales bitmaps. The file format follows the target's extension: ".png" is written
 * as PNG, anything else as JPEG.
 */
public class DrawableUtil {

    /** Saves bitmap to path with the given quality (0-100); false when it cannot be written. */
    public static boolean saveBitmap(Bitmap bitmap, int quality, String path) {
        Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        OutputStream out = null;
        try {
            out = new FileOutputStream(FileUtil.createFile(path));
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            Log.e("DrawableUtil saveBitmap " + path + ": " + e.getMessage());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Scales bitmap to width x height and saves it. A height of 0 keeps the aspect ratio (and so
     * does a width of 0).
     */
    public static boolean scaleAndSaveBitmap(Bitmap bitmap, String path, int width, int height, int quality) {
        int w = width;
        int h = height;
        if (h <= 0) {
            h = Math.max(1, Math.round((float) bitmap.getHeight() * w / bitmap.getWidth()));
        } else if (w <= 0) {
            w = Math.max(1, Math.round((float) bitmap.getWidth() * h / bitmap.getHeight()));
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, w, h, true);
        boolean ok = saveBitmap(scaled, quality, path);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return ok;
    }

    /**
     * Decodes the image at srcPath, scales it to width (aspect ratio kept) and saves it at dstPath
     * with quality 85. With onlyShrink true an image that is not wider than width is not written
     * and false is returned, so the caller can copy the original instead. False too when the
     * source cannot be decoded.
     */
    public static boolean scaleAndSaveBitmapByWidth(String srcPath, int width, String dstPath, boolean onlyShrink) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, opts);
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return false;
        }
        if (onlyShrink && opts.outWidth <= width) {
            return false;
        }
        // Decode at the largest power-of-two reduction that stays at least width wide.
        int sample = 1;
        while (opts.outWidth / (sample * 2) >= width) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, opts);
        if (bitmap == null) {
            return false;
        }
        boolean ok = scaleAndSaveBitmap(bitmap, dstPath, width, 0, 85);
        bitmap.recycle();
        return ok;
    }
}
