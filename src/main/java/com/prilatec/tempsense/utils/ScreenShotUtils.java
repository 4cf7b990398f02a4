package com.prilatec.tempsense.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;

/**
 * Draws a screen's window into a bitmap cut to a rectangle, and saves bitmaps as PNG.
 */
public class ScreenShotUtils {

    /**
     * The window drawn into a bitmap and cut to the rectangle; the rectangle is kept inside the
     * window.
     */
    public static Bitmap takeScreenShotClip(Activity activity, int x, int y, int width, int height) {
        View view = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        width = Math.min(width, screen.getWidth() - x);
        height = Math.min(height, screen.getHeight() - y);
        Bitmap clip = Bitmap.createBitmap(screen, x, y, width, height);
        if (clip != screen) {
            screen.recycle();
        }
        return clip;
    }

    /**
     * Writes the bitmap as PNG to the path, through FileUtils.saveFile; true when written.
     */
    public static boolean savePic(Activity activity, Bitmap bitmap, String path) {
        File file = new File(path);
        return FileUtils.saveFile(bitmap, file.getParent(), file.getName());
    }
}
