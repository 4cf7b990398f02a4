/*
 * Encodes a bitmap as lossless PNG bytes in memory, and recycles the bitmap afterwards when asked.
 */
package com.prilatec.tempsense.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap to bytes (PNG), e.g. for the WeChat thumbnail.
 */
public class ImgUtils {

    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycled only after compress has read it; the caller must not draw it again.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
