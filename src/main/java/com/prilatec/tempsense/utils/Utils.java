package com.prilatec.tempsense.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Toast;

/**
 * Toasts with the application context handed in by App, plus network, installed-package and
 * repeated-click checks.
 */
public class Utils {
    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;
    private static Context mContext;

    /**
     * Called where the app starts; the start also forgets the last click.
     */
    public static void init(Context context) {
        mContext = context.getApplicationContext();
        lastClickTime = -MIN_CLICK_DELAY_TIME;
    }

    public static void showS(String text) {
        showS(text, Toast.LENGTH_SHORT);
    }

    /**
     * Toasts at once on the main thread; from another thread the toast is posted to it.
     */
    public static void showS(final String text, final int length) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(mContext, text, length).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, text, length).show();
                }
            });
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 是否安装了该应用
     */
    public static boolean isAvailable(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * True when the click is to be handled, false for a repeat within a second of the last
     * handled one.
     */
    public static boolean isFastClick() {
        long time = SystemClock.elapsedRealtime();
        if (time - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = time;
            return true;
        }
        return false;
    }
}
