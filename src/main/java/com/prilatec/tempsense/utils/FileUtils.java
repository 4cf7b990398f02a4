/*
 * Builds the app's folder paths under external storage, creating each folder on first use, and
 * reads, writes and deletes bitmap files there. Every path getter goes through mkdirs, so asking
 * for a subfolder also creates the root.
 */
package com.prilatec.tempsense.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's folders on external storage (created on use), and bitmap files in them.
 */
public class FileUtils {

    /**
     * Returns the path string whatever mkdirs returns; a caller only sees a problem when it uses
     * the folder.
     */
    private static String mkdirs(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    /**
     * 应用根目录：外部存储/TempSense
     */
    public static String getBootPath() {
        return mkdirs(new File(Environment.getExternalStorageDirectory(), "TempSense"));
    }

    /**
     * 头像目录
     */
    public static String getPhotoSavePath() {
        return mkdirs(new File(getBootPath(), "photo"));
    }

    /**
     * 温度图目录
     */
    public static String getGraphSavePath() {
        return mkdirs(new File(getBootPath(), "graph"));
    }

    /**
     * 裁剪缓存目录
     */
    public static String getPhotoCropperCachePath() {
        return mkdirs(new File(getBootPath(), "cropper_cache"));
    }

    /**
     * null when the file is absent or no image.
     */
    public static Bitmap getDiskBitmap(String path) {
        // isFile is false both for a folder and for a missing path, so both give null without
        // decoding.
        if (!new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the bitmap as PNG to dir/name; true when written.
     */
    public static boolean saveFile(Bitmap bitmap, String dir, String name) {
        File file = new File(mkdirs(new File(dir)), name);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // compress reports whether it wrote the image; a stream that cannot be opened throws
            // an IOException, which gives false.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            // Closed in finally, so the stream is released whether compress succeeds, fails or
            // throws.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean delFile(String path) {
        File file = new File(path);
        // A folder or a missing file gives false without any delete being tried.
        return file.isFile() && file.delete();
    }
}
