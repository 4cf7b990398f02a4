package com.prilatec.tempsense.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * The system's brightness mode and level, and the brightness of one screen's window.
 */
public class ScreenBrightnessUtils {

    /**
     * Settings.System.SCREEN_BRIGHTNESS_MODE: 0 manual, 1 automatic.
     */
    public static int getScreenMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /**
     * The system brightness as a fraction: 0 to 1 (the setting runs 0 to 255).
     */
    public static float getScreenBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
    }

    /**
     * Sets this screen's window brightness; brightness runs 0 to 255.
     */
    public static void setScreenBrightness(Activity activity, float brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
