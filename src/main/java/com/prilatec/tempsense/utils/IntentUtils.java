package com.prilatec.tempsense.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens a screen for a result with a bundle as extras, and leaves a screen with a result.
 */
public class IntentUtils {
    private static final int REQUEST_CODE = 0;

    public static void in(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void out(Activity activity, int resultCode, Intent data) {
        activity.setResult(resultCode, data);
        activity.finish();
    }
}
