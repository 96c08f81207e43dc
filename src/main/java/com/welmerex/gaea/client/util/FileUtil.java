package com.welmerex.gaea.client.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.welmerex.gaea.client.os.Global;

/**
 * File helpers. readTxtFile/writeTxtFile take paths relative to Global.getFileRootPath(); the
 * other methods take absolute paths. Text is UTF-8.
 */
public class FileUtil {

    private static final String CHARSET = "UTF-8";

    /** Creates the file and its missing parent folders; an existing file is returned as it is. */
    public static File createFile(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        if (!file.exists()) {
            file.createNewFile();
        }
        return file;
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void DeleteFile(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            deleteFolder(file);
        } else {
            file.delete();
        }
    }

    /** Deletes the folder with everything in it. */
    public static void deleteFolder(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    deleteFolder(child);
                } else {
                    child.delete();
                }
            }
        }
        folder.delete();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
    }

    /** Copies src to dst, creating dst's folders; dst is overwritten. */
    public static void copyFile(String src, String dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(createFile(dst));
            copy(in, out);
        } catch (IOException e) {
            Log.e("FileUtil copyFile " + src + " -> " + dst + ": " + e.getMessage());
        } finally {
            close(in);
            close(out);
        }
    }

    /** Copies everything inside the folder src into the folder dst, merging with what is there. */
    public static void copyAllDirectory(String src, String dst, Context context) {
        File from = new File(src);
        File[] children = from.listFiles();
        if (children == null) {
            return;
        }
        new File(dst).mkdirs();
        for (File child : children) {
            String target = new File(dst, child.getName()).getPath();
            if (child.isDirectory()) {
                copyAllDirectory(child.getPath(), target, context);
            } else {
                copyFile(child.getPath(), target);
            }
        }
    }

    /** Writes the stream to path (folders created, file overwritten). The stream is not closed. */
    public static boolean writeFileInputStream(InputStream in, String path) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(createFile(path));
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.e("FileUtil writeFileInputStream " + path + ": " + e.getMessage());
            return false;
        } finally {
            close(out);
        }
    }

    /** Replaces the content of the file at the absolute path by content. */
    public static void writeFile(String path, String content) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(createFile(path));
            out.write(content.getBytes(CHARSET));
        } catch (IOException e) {
            Log.e("FileUtil writeFile " + path + ": " + e.getMessage());
        } finally {
            close(out);
        }
    }

    /** Writes content to the file at path relative to the file root. */
    public static void writeTxtFile(String path, String content) {
        writeFile(Global.getGlobal().getFileRootPath() + path, content);
    }

    /** Reads the file at path relative to the file root; "" when it is missing or unreadable. */
    public static String readTxtFile(String path, Context context) {
        File file = new File(Global.getGlobal().getFileRootPath() + path);
        if (!file.exists()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readAll(in);
        } catch (IOException e) {
            Log.e("FileUtil readTxtFile " + path + ": " + e.getMessage());
            return "";
        } finally {
            close(in);
        }
    }

    /**
     * Reads a text file given by absolute path or, when no such file exists, the asset of that
     * name (e.g. "preload/app/config.xml"). Null when neither can be read.
     */
    public static String getFileInputString(String name, Context context) {
        InputStream in = null;
        try {
            File file = new File(name);
            if (file.exists()) {
                in = new FileInputStream(file);
            } else {
                in = context.getAssets().open(name);
            }
            return readAll(in);
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        copy(in, bos);
        return new String(bos.toByteArray(), CHARSET);
    }

    /** The image file at path as a drawable, null when it cannot be decoded. */
    public static Drawable getDrawable(String path, Context context) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** The lower-case extension of a file name without the dot, "" when it has none. */
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0 || dot == fileName.length() - 1) {
            return "";
        }
        return fileName.substring(dot + 1).toLowerCase();
    }

    /** The entry name inside folder dir, null when it does not exist. */
    public static File getFile(String dir, String name) {
        File file = new File(dir, name);
        return file.exists() ? file : null;
    }

    /** Opens the file with an app registered for its type. */
    public static void openFileByPath(Context context, String path) {
        File file = new File(path);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getExtension(file.getName()));
        if (type == null) {
            type = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(file), type);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
